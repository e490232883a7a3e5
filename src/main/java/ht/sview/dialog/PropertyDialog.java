/*
 * Shows a draggable, collapsible popup that lists name and value pairs. Items are kept in one list
 * that the inner PropertyAdapter reads directly, so adding, clearing or replacing items calls
 * notifyDataSetChanged to redraw the ListView. onInit runs from the constructor after the layout
 * is bound. It wires the title bar drag, which stores the position in posX and posY, and the
 * toggle that hides or shows the list. When the popup is shown again or highlighted,
 * reapplyPosition moves it back to the last dragged position.
 */
package ht.sview.dialog;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;

import java.util.ArrayList;
import java.util.List;

public class PropertyDialog extends PopupBase {

    private int posX = 0;
    private int posY = 0;
    private ListView propertyList = null;
    private LinearLayout listContainer = null;
    private TextView titleText = null;
    private LinearLayout toggleLayout = null;
    private ImageView toggleImage = null;
    private View titleBar = null;
    /**
     * Offset of the finger inside the title bar at ACTION_DOWN. It is subtracted on each move so
     * the bar keeps the same grab point instead of jumping to put its corner under the finger.
     */
    int dragOffsetX;
    int dragOffsetY;
    /**
     * True while the list is visible. The toggle click reads it before flipping it.
     */
    private boolean expanded = true;

    private List<PropertyItem> items = new ArrayList<PropertyItem>();
    private PropertyAdapter adapter = new PropertyAdapter();
    private SView sview;

    public void addItems(List<PropertyItem> items)
    {
        for (PropertyItem pi: items)
        {
            addItem(pi);
        }
    }

    /**
     * Null items are skipped. Each added item re-measures the content, but measureContent fills
     * width and height only while they are still zero.
     */
    public void addItem(PropertyItem item)
    {
        if(item != null)
        {
            this.items.add(item);
            adapter.notifyDataSetChanged();
            measureContent();
        }
    }

    public void addProperty(String name, String value)
    {
        items.add(new PropertyItem(name, value));
        adapter.notifyDataSetChanged();
        measureContent();
    }


    public void clearItems()
    {
        items.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Measures with UNSPECIFIED specs so the content takes its natural size, then records that
     * size only once. After width and height are non-zero, later items no longer change them. Does
     * nothing before contentView exists.
     */
    @Override
    public void measureContent()
    {
        if(contentView == null)
            return;
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        if (width == 0)
        {
            width = contentView.getMeasuredWidth();
        }
        if (height == 0)
        {
            height = contentView.getMeasuredHeight();
        }
    }

    public PropertyDialog(View parent, SView sview, SViewFrame frame)
    {
        super(parent, SviewResources.LayoutResources.sview_dialog_property, frame);
        bindContentLayout(SviewResources.IdResources.sview_dialog_property);

        this.sview = sview;
        this.frame = frame;

        // The starting vertical position puts the popup 50 dp below the status bar. posX starts at
        // 0, the left edge.
        posY = UIHelper.getStatusBarHight() + UIHelper.dip2px(getContext2(), 50.f);

        onInit();
    }

    @Override
    protected void restoreBackground()
    {
        super.restoreBackground();
    }

    @Override
    protected void highlightBackground()
    {
        super.highlightBackground();
        reapplyPosition();
    }


    @Override
    public void show2() {
        super.show2();
        reapplyPosition();
    }

    public void moveTo(int x, int y)
    {
        // PopupWindow.update treats -1 for width and height as keep the current size, so only the
        // position changes.
        getPopup().update(x, y, -1, -1);
    }

    public void setTitle(String title)
    {
        // A null title falls back to the string resource. Nothing is shown while titleText is
        // still unset.
        if(title == null)
            title = sview.getContext().getString(SviewResources.StringResources.Measure_property);

        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void reapplyPosition()
    {
        // A negative coordinate, as from dragging past the left edge, leaves the popup where it is
        // instead of moving it.
        if (posX >= 0 && posY >= 0)
        {
            getPopup().update(posX, posY, -1, -1);
        }
    }

    @Override
    protected void onInit()
    {
        titleBar = contentView.findViewById(SviewResources.IdResources.sview_dialog_property_title);
        titleBar.setOnTouchListener(new View.OnTouchListener() {
                          public boolean onTouch(View view, MotionEvent me) {
                              switch (me.getAction()) {

                                  case MotionEvent.ACTION_DOWN:
                                  {

                                      // getX and getY are relative to the title bar, so they give
                                      // the grab point inside it.
                                      dragOffsetX = (int) me.getX();
                                      dragOffsetY = (int) me.getY();
                                  }
                                      break;


                                  case MotionEvent.ACTION_MOVE:
                                  {
                                      // Example: grabbed at (20, 10), with the finger at raw (300,
                                      // 40), gives posX 280 and posY 30. The next line raises posY
                                      // to 50, so the bar cannot be dragged above that line.
                                      posX = (int) (me.getRawX() - dragOffsetX);
                                      posY = (int) (me.getRawY() - dragOffsetY);
                                      posY = (posY <= 50) ? 50 : posY; // 顶端边界限定
                                      moveTo(posX, posY);
                                  }
                                      break;


                              }
                              // Returning true keeps the title bar receiving the rest of the
                              // gesture, so ACTION_MOVE events arrive.
                              return true;
                          }
                      });

        titleText = (TextView) contentView.findViewById(SviewResources.IdResources.sview_dialog_property_title_text);

        listContainer = (LinearLayout) contentView.findViewById(SviewResources.IdResources.sview_dialog_property_listview_lay);

        propertyList = (ListView) contentView.findViewById(SviewResources.IdResources.sview_dialog_property_listview);
        propertyList.setAdapter(adapter);

        toggleLayout = (LinearLayout) contentView.findViewById(SviewResources.IdResources.detail_model_upordown);

        toggleImage = (ImageView)contentView.findViewById(SviewResources.IdResources.detail_model_upordown_img);
        toggleImage.setBackgroundResource(SviewResources.DrawableResources.button_property_display_down);

        toggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                // Branches on the state before the flip below. An expanded list collapses and
                // shows the up image; a collapsed one expands and shows the down image.
                if(expanded) {

                    listContainer.setVisibility(View.GONE);
                    toggleImage.setBackgroundResource(SviewResources.DrawableResources.button_property_display_up);

                }
                else
                {
                    listContainer.setVisibility(View.VISIBLE);
                    toggleImage.setBackgroundResource(SviewResources.DrawableResources.button_property_display_down);

                }

                // show2 is called again so that reapplyPosition returns the popup to its dragged
                // position after the visibility change.
                show2();
                adapter.notifyDataSetChanged();
                expanded = !expanded;

            }
        });

    }

    /**
     * Returns the live list the adapter reads, not a copy. Changes made through it show only after
     * a notifyDataSetChanged.
     */
    public List<PropertyItem> getItems() {
        return items;
    }

    /**
     * Replaces the list the adapter reads from and notifies the adapter, so the list shows the new
     * data.
     */
    public void setItems(List<PropertyItem> items) {
        // The adapter reads the items field on every call, so swapping the reference is enough for
        // it to follow the new list.
        this.items = items;
        adapter.notifyDataSetChanged();
    }

    public class PropertyItemHolder
    {
        TextView labelView;
        TextView valueView;
    }

    public class PropertyAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            PropertyItemHolder itemHolder;
            // Inflates a row and caches its two TextViews in a holder only when no recycled view
            // is passed. Otherwise it reuses the holder from the tag.
            if(view == null)
            {
                LayoutInflater lif = LayoutInflater.from(sview.getContext());
                view = lif.inflate(SviewResources.LayoutResources.sview_view_property_item, null);

                itemHolder = new PropertyItemHolder();
                itemHolder.labelView = (TextView) view.findViewById(SviewResources.IdResources.text_title);
                itemHolder.valueView = (TextView) view.findViewById(SviewResources.IdResources.text_value);

                view.setTag(itemHolder);
            }
            else
            {
                itemHolder = (PropertyItemHolder) view.getTag();
            }


            PropertyItem item = items.get(i);
            itemHolder.labelView.setText(item.getKey());
            itemHolder.valueView.setText(item.getValue());

            return view;
        }
    }

    /**
     * Holds one key and value pair. The key fills the label column of a row and the value fills
     * the value column.
     */
    public static class PropertyItem
    {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public PropertyItem(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
