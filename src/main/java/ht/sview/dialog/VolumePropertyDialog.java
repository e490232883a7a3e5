/*
 * Shows a floating popup with a title/value pair plus an optional list of further title/value
 * rows; it can be dragged by its title bar and collapsed. Dragging stores the new top-left corner
 * in popupX and popupY, and show2 and highlightBackground reapply it, so the popup stays where it
 * was last dropped. A long press on the value copies it to the clipboard. PropertyAdapter renders
 * items, which addItem and clearItems change before notifying it.
 */
package ht.sview.dialog;

import android.content.ClipboardManager;
import android.content.Context;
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
import ht.sview.frame.SviewResources.DrawableResources;
import ht.sview.frame.SviewResources.IdResources;
import ht.sview.frame.SviewResources.LayoutResources;
import ht.sview.frame.SviewResources.StringResources;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;

import java.util.ArrayList;
import java.util.List;

public class VolumePropertyDialog extends PopupBase {
    /**
     * Finger offset inside the title bar at touch-down, subtracted while dragging so the grabbed
     * point stays under the finger.
     */
    int touchStartX;
    //记录手指按下时y坐标
    int touchStartY;
    /**
     * Stored top-left of the popup in screen pixels; updatePopupPosition applies it only when both
     * values are non-negative.
     */
    private int popupX = 10;
    private int popupY = 0;
    private ListView listView = null;
    private LinearLayout listLayout = null;
    private TextView titleText = null;
    private LinearLayout toggleLayout = null;
    private ImageView toggleImage = null;
    private View titleBar = null;
    /**
     * True while the list is visible; the toggle icon starts as the down image to match.
     */
    private boolean expanded = true;
    private SView sview;
    /**
     * The popup's own title and value views, separate from the per-row views held in
     * VolumeViewHolder.
     */
    private final TextView titleView;
    private final TextView valueView;

    public VolumePropertyDialog(View parent, SView view, SViewFrame viewFrame) {
        super(parent, LayoutResources.sview_dialog_volume, viewFrame);
        bindContentLayout(IdResources.sview_dialog_property);

        this.sview = view;
        this.frame = viewFrame;

        // The initial y sits below the status bar by 50 dp, converted to pixels through UIHelper.
        this.popupY = UIHelper.getStatusBarHight()
                + UIHelper.dip2px(getContext2(), 50);

        titleView = contentView.findViewById(IdResources.text_title);
        valueView = contentView.findViewById(IdResources.text_value);
        valueView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                // Shows the copy message, then copies the trimmed value text; returning false
                // reports the long press as not consumed.
                UIHelper.showMessage(sview.getContext().getString(StringResources.copyok));
                ClipboardManager clipboardManager=(ClipboardManager) sview.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(valueView.getText().toString().trim());
                return false;
            }
        });
    }

    public void addItems(List<PropertyItem> items) {
        for (PropertyItem item : items) {
            addItem(item);
        }
    }

    public void addItem(PropertyItem item) {
        if (item != null) {
            this.items.add(item);
            this.adapter.notifyDataSetChanged();
            measureContent();
        }
    }

    /**
     * Re-measures after setting text, but measureContent below only fills width and height while
     * they are still zero.
     */
    public void setValues(String title, String value) {
        titleView.setText(title);
        valueView.setText(value);
        measureContent();
    }

    public void clearItems() {
        this.items.clear();
        this.adapter.notifyDataSetChanged();
    }

    public static class PropertyItem {
        private String title;
        private String value;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public PropertyItem(String title, String value) {
            this.title = title;
            this.value = value;
        }
    }

    public class VolumeViewHolder {
        TextView titleView;
        TextView valueView;
    }

    public class PropertyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final VolumeViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(sview.getContext()).inflate(
                        LayoutResources.sview_view_property_volume_item, null);
                holder = new VolumeViewHolder();

                holder.titleView = view.findViewById(IdResources.text_title);
                holder.valueView = view.findViewById(IdResources.text_value);

                view.setTag(holder);
            } else {
                holder = (VolumeViewHolder) view.getTag();
            }

            PropertyItem item = items.get(position);
            holder.titleView.setText(item.title);
            holder.valueView.setText(item.value);

            return view;
        }

    }

    private List<PropertyItem> items = new ArrayList<PropertyItem>();
    private PropertyAdapter adapter = new PropertyAdapter();

    /**
     * Measures with UNSPECIFIED specs and records width and height only while they are 0, so the
     * first non-zero measurement sticks: if the first pass gives 300 px and later content needs
     * 400, width stays 300.
     */
    @Override
    public void measureContent() {
        if (this.contentView != null) {
            this.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            if (this.width == 0) {
                this.width = this.contentView.getMeasuredWidth();
            }
            if (this.height == 0) {
                this.height = this.contentView.getMeasuredHeight();
            }
        }
    }

    @Override
    protected void restoreBackground() {
        super.restoreBackground();

    }

    @Override
    protected void highlightBackground() {
        super.highlightBackground();
        updatePopupPosition();
    }

    @Override
    public void show2() {
        super.show2();
        updatePopupPosition();
    }

    public void updatePosition(int x, int y) {
        // Passing -1 for width and height makes PopupWindow.update keep the current size and only
        // move the popup.
        this.getPopup().update(x, y, -1, -1);
    }

    public void setTitle(String title) {
        if (title == null) {
            title = sview.getContext().getString(StringResources.Measure_property);
        }
        if (this.titleText != null) {
            this.titleText.setText(title);
        }
    }

    public void updatePopupPosition() {
        // A negative x, possible after dragging past the left edge, means the stored position is
        // not reapplied here.
        if (this.popupX >= 0 && this.popupY >= 0) {
            getPopup().update(this.popupX, this.popupY, -1, -1);
        }
    }

    @Override
    protected void onInit() {
        this.titleBar = this.contentView.findViewById(IdResources.sview_dialog_property_title);
        this.titleBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every action keeps the title bar receiving the whole drag
                // gesture.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = (int) event.getX();
                        touchStartY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // getX and getY are relative to the title bar, while getRawX and getRawY
                        // are screen coordinates; their difference is the new corner. Grabbing at
                        // (20, 10) and moving to raw (220, 40) gives (200, 30), and y is then
                        // raised to 50.
                        popupX = (int) (event.getRawX() - touchStartX);
                        popupY = (int) (event.getRawY() - touchStartY);
                        // y is held at 50 or more so the title bar cannot go above that line; x
                        // has no limit.
                        if (popupY <= 50) {
                            popupY = 50;
                        }
                        updatePosition(popupX, popupY);
                        break;
                    default:
                        break;
                }

                return true;
            }

        });
        this.titleText = this.contentView
                .findViewById(IdResources.sview_dialog_property_title_text);
        this.listLayout = this.contentView
                .findViewById(IdResources.sview_dialog_property_listview_lay);
        this.listView = this.contentView
                .findViewById(IdResources.sview_dialog_property_listview);
        this.listView.setAdapter(this.adapter);
        this.toggleLayout = this.contentView
                .findViewById(IdResources.detail_model_upordown);
        this.toggleImage = this.contentView
                .findViewById(IdResources.detail_model_upordown_img);
        this.toggleImage
                .setBackgroundResource(DrawableResources.button_property_display_down);
        this.toggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides or shows the list and swaps the icon, then show2 reapplies the stored
                // position; the flag flips last so it describes the new state.
                if (expanded) {
                    listLayout.setVisibility(View.GONE);
                    toggleImage
                            .setBackgroundResource(DrawableResources.button_property_display_up);
                } else {
                    listLayout.setVisibility(View.VISIBLE);
                    toggleImage
                            .setBackgroundResource(DrawableResources.button_property_display_down);
                }
                show2();
                adapter.notifyDataSetChanged();
                expanded = !expanded;
            }
        });
    }

    public List<PropertyItem> getItems() {
        return items;
    }

    /**
     * The adapter reads this field on every call, so the new list is shown at the next
     * notifyDataSetChanged.
     */
    public void setItems(List<PropertyItem> items) {
        this.items = items;
    }

}
