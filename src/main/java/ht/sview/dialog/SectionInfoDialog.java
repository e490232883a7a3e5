/*
 * Shows a draggable popup listing section measurement rows and lets the user save the current
 * section's values. Rows are held in sectionInfos, which the inner adapter reads by index, and the
 * first three rows are drawn in grey. The save button opens an input dialog prefilled from rows 3
 * to 5. On confirm it builds a SectionSaveInfoListItem with the position from row 0, keeps it in
 * savedItems and inserts it through MeasureLogDao. The title bar drag stores dragX and dragY,
 * which applyPosition reapplies when the popup is highlighted.
 */
package ht.sview.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ht.svbase.views.SView;
import ht.sview.ASViewActivity;
import ht.sview.R;
import ht.sview.bean.SectionInfo;
import ht.sview.bean.SectionSaveInfoListItem;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.util.MeasureLogDao;
import ht.sview.util.ModelFileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 剖切信息列表,动态获取展示
 */

public class SectionInfoDialog extends PopupBase {
    private String sectionName;
    private Button saveButton;

    /**
     * Last dragged position. y starts at the activity's top offset and x at the left edge.
     */
    private int dragX = 0;
    private int dragY = ASViewActivity.instance.getTopOffset();

    private ListView propertyList = null;
    private TextView titleText = null;
    private View titleBar = null;
    private List<SectionInfo> sectionInfos = new ArrayList<SectionInfo>();
    private List<SectionSaveInfoListItem> savedItems = new ArrayList<SectionSaveInfoListItem>();
    private SectionInfoAdapter infoAdapter = new SectionInfoAdapter();
    private SView sview;


    /**
     * Adds entries one by one through addInfo, so null entries are skipped, and each non-null one
     * notifies the adapter and re-measures.
     */
    public void addInfos(List<SectionInfo> infos) {
        for (SectionInfo si : infos)
            addInfo(si);
    }

    public void addInfo(SectionInfo info) {
        if (info != null) {
            sectionInfos.add(info);
            infoAdapter.notifyDataSetChanged();
            measureContent();
        }
    }

    /**
     * Unlike addInfo, this always adds a row, built from a key and two values.
     */
    public void addInfoValues(String key, String value1, String value2)
    {
        sectionInfos.add(new SectionInfo(key, value1, value2));
        infoAdapter.notifyDataSetChanged();
        measureContent();
    }


    /**
     * Empties the rows and redraws the list without re-measuring.
     */
    public void clearInfos() {
        sectionInfos.clear();
        infoAdapter.notifyDataSetChanged();
    }

    public SectionInfoDialog(View parent, SView sview, SViewFrame frame) {
        super(parent, R.layout.sview_dialog_sectioninfo, frame);
        bindContentLayout(R.id.sview_dialog_sectioninfo);

        this.sview = sview;
        this.frame = frame;

        onInit();
    }

    @Override
    protected void restoreBackground() {
        super.restoreBackground();
    }

    @Override
    protected void highlightBackground() {
        super.highlightBackground();
        applyPosition();
    }

    public void refreshList() {
        infoAdapter.notifyDataSetChanged();
    }

    public void moveTo(int x, int y) {
        // -1 for width and height tells PopupWindow.update to keep the current size.
        getPopup().update(x, y, -1, -1);
    }

    public void setTitle2(String title) {
        // A null title falls back to a string resource. Nothing is shown while titleText is unset.
        if (title == null)
            title = sview.getContext().getString(R.string.Measure_property);

        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void applyPosition() {
        // Skipped when either coordinate is negative, leaving the popup where it is.
        if (dragX >= 0 && dragY >= 0) {
            getPopup().update(dragX, dragY, -1, -1);
        }
    }

    @Override
    protected void onInit() {
        titleBar = contentView.findViewById(R.id.sview_dialog_property_title);

        titleBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_MOVE:
                        // No grab offset is stored. The bar's horizontal center follows the
                        // finger, and y subtracts the bar's top inside the popup. Example: raw
                        // (500, 400) with a 300 px wide bar at top 0 gives dragX 350 and dragY
                        // 400.
                        dragX = (int) (event.getRawX() - titleBar.getWidth() / 2);
                        dragY = (int) (event.getRawY() - titleBar.getTop());
                        moveTo(dragX, dragY);
                        break;

                }
                // Consuming every event keeps the move events coming to this listener.
                return true;
            }
        });


        titleText = (TextView) contentView.findViewById(R.id.sview_dialog_property_title_text);

        propertyList = (ListView) contentView.findViewById(R.id.sview_dialog_property_listview);
        propertyList.setAdapter(infoAdapter);

        saveButton = (Button) contentView.findViewById(R.id.sview_sectioninfo_save);
        saveButton.setOnClickListener(saveClickListener);
    }

    View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The listener is attached only to the save button, and any other id does nothing.
            switch (v.getId()) {
                case R.id.sview_sectioninfo_save://点击储存按钮
                    showSaveDialog();
                    break;
            }
        }
    };

    /**
     * 显示保存框
     */
    private void showSaveDialog() {
        // Needs at least six rows. Rows 3, 4 and 5 prefill the circumference, length and width
        // fields, and row 0 supplies the position on save.
        final LayoutInflater factory = LayoutInflater.from(frame.getContext());
        final View textEntryView = factory.inflate(R.layout.sview_section_savesectioninfo_dialog, null);
        final EditText etname = (EditText) textEntryView.findViewById(R.id.etname);            //剖切名称
        final EditText etcircumference = (EditText) textEntryView.findViewById(R.id.etcircumference); //周长
        final EditText etlength = (EditText) textEntryView.findViewById(R.id.etlength);          //长
        final EditText etwidth = (EditText) textEntryView.findViewById(R.id.etwidth);          //宽
        etcircumference.setText(sectionInfos.get(3).getValue());
        etlength.setText(sectionInfos.get(4).getValue());
        etwidth.setText(sectionInfos.get(5).getValue());
        // Not cancelable, so only the save or cancel button closes it. Cancel does nothing else.
        AlertDialog alertDialog = new AlertDialog.Builder(frame.getContext()).setTitle(getContext2().getResources().getString(R.string.savefile)).setView(textEntryView).setPositiveButton(getContext2().getResources().getString(R.string.savefile),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // A random UUID with its hyphens removed, 32 hex characters, identifies
                        // the saved record.
                        final String id = UUID.randomUUID().toString().replace("-", "");
                        final String name = etname.getText().toString().trim();
                        final String circumference = etcircumference.getText().toString().trim();
                        final String length = etlength.getText().toString().trim();
                        final String width = etwidth.getText().toString().trim();
                        final String position = sectionInfos.get(0).getPosition();

                        // The model file name ties the record to the open model. The constructor
                        // receives width before length.
                        SectionSaveInfoListItem item = new SectionSaveInfoListItem(ModelFileUtil.getFileName(sview.getModelFile()),
                                id, name, circumference, width, length, position);
                        /** 往列表中添加一条保存信息*/
                        savedItems.add(item);
                        /**将测量结果存入数据库*/
                        MeasureLogDao.getInstance().insertItem(item);

                        // When the person dialog's saved-info list is on screen,
                        // getSaveInfoListDialog is called on it after the insert.
                        if(ASViewActivity.instance.getCommandBar().getPersonDialog().isSaveInfoListShown()){
                            ASViewActivity.instance.getCommandBar().getPersonDialog().getSaveInfoListDialog();
                        }
                    }
                }).setNegativeButton(getContext2().getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setCancelable(false)
                .create();
           alertDialog.show();



    }




    /**
     * 剖切信息列表适配器
     */
    public class SectionInfoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sectionInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return sectionInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SectionInfoHolder infoHolder;
            // Inflates a row only when no recycled view is passed. The holder kept in the tag
            // caches the two TextViews.
            if (view == null) {
                LayoutInflater lif = LayoutInflater.from(sview.getContext());
                view = lif.inflate(R.layout.sview_view_sectioninfo_item, null);
                infoHolder = new SectionInfoHolder();

                infoHolder.keyView = (TextView) view.findViewById(R.id.text_title);
                infoHolder.valueView = (TextView) view.findViewById(R.id.text_value);
                view.setTag(infoHolder);
            }
            else {
                infoHolder = (SectionInfoHolder) view.getTag();
            }


            SectionInfo item = sectionInfos.get(i);

            // Rows 0 to 2 get grey key and value text.
            if (i < 3) {
                infoHolder.keyView.setTextColor(Color.GRAY);
                infoHolder.valueView.setTextColor(Color.GRAY);
            }

            infoHolder.keyView.setText(item.getKey());
            infoHolder.valueView.setText(item.getValue());

            return view;
        }
    }

    /**
     * 剖切信息列表项
     */
    public class SectionInfoHolder {
        TextView keyView;
        TextView valueView;
    }

    /**
     * Returns the live list that save confirmations append to.
     */
    public List<SectionSaveInfoListItem> getSavedItems() {
        return savedItems;
    }

    /**
     * Replaces that list, so later saves append to the list given here.
     */
    public void setSavedItems(List<SectionSaveInfoListItem> savedItems) {
        this.savedItems = savedItems;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
}
