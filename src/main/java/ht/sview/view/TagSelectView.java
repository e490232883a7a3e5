/*
 * A tag picker that fetches label groups from the server and builds one titled group of toggleable
 * tag chips per label. The constructor inflates the layout, applies optional title and confirm
 * text, seeds the selection list, fixes the scroll area's height and then starts loadLabels.
 * renderLabels runs only from the fetch's success callback. Chip clicks add or remove tags in
 * selectedTags, and the confirm and cancel buttons hand a list to the TagSelectListener.
 */
package ht.sview.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.bean.LabelBean;
import ht.sview.widget.AutoNewLineLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.json.JSONObject;

public class TagSelectView extends LinearLayout {

    /**
     * 回调
     */
    TagSelectListener listener;
    private Context context;
    /**
     * Null until the fetch succeeds; renderLabels reads it only after that.
     */
    private ArrayList<LabelBean> labels;
    private LinearLayout tagsRoot;
    private ScrollView scrollView;
    private TextView sureText;
    private ImageView cancelIcon;
    /**
     * With restoreSelection and a non-null list this is the caller's own list object, so toggling
     * chips changes that list directly.
     */
    public ArrayList<LabelBean.TagsBean> selectedTags;
    /**
     * A shallow copy of the starting selection when restoring; otherwise the very same list object
     * as selectedTags.
     */
    public ArrayList<LabelBean.TagsBean> initialTags;
    private boolean restoreSelection;
    private int tagMarginH;
    private int tagMarginV;
    private int tagPaddingH;
    private int tagPaddingV;
    private int tagHeight;
    private int layoutMargin;
    private LinearLayout.LayoutParams groupParams;
    private LinearLayout.LayoutParams tagParams;
    private LinearLayout contentRoot;
    private TextView titleText;

    /**
     * This constructor inflates nothing and loads no labels; only the fuller constructor builds
     * the picker.
     */
    public TagSelectView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 注册点击事件回调
     *
     * @param listener
     */
    public void setOnTagViewClickListener(TagSelectListener listener) {
        this.listener = listener;
    }

    public TagSelectView(Context context, TagSelectListener listener,
                         boolean restoreSelection, ArrayList<LabelBean.TagsBean> selectedTagsList,String title, String confirm) {

        super(context);
        this.context = context;
        contentRoot = (LinearLayout) inflate(context, R.layout.edit_tags_view, this);
        tagsRoot = (LinearLayout) contentRoot.findViewById(R.id.tags_ll_root);
        scrollView = (ScrollView) contentRoot.findViewById(R.id.sv_root);
        sureText = (TextView) contentRoot.findViewById(R.id.tags_tv_sure);
        cancelIcon = (ImageView) contentRoot.findViewById(R.id.tags_tv_cancel);
        titleText = (TextView) contentRoot.findViewById(R.id.tv_edit_tags_title);
        if (UIHelper.notNull(title)){
            titleText.setText(title);
        }
        if (UIHelper.notNull(confirm)){
            sureText.setText(confirm);
        }
        // Restoring keeps the caller's list as the live selection and copies it into initialTags,
        // so cancel can still report the starting picks.
        if (restoreSelection && UIHelper.notNull(selectedTagsList)) {
            this.selectedTags = selectedTagsList;
            this.initialTags = new ArrayList<>(selectedTagsList);
        } else {
            // Both fields point to one new empty list, so in this mode cancel and confirm report
            // the same list object.
            this.selectedTags = this.initialTags = new ArrayList<LabelBean.TagsBean>();
        }
        this.restoreSelection = restoreSelection;

        tagMarginH = UIHelper.dip2px(context, 5);
        tagMarginV = UIHelper.dip2px(context, 3);
        tagPaddingH = UIHelper.dip2px(context, 6);
        tagPaddingV = UIHelper.dip2px(context, 0);
        tagHeight = UIHelper.dip2px(context, 30);
        layoutMargin = UIHelper.dip2px(context, 10);
        groupParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tagParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置预期高度
        int exceptHeight = UIHelper.GetScreenHeight((Activity) context) / (UIHelper.isPad(context) ? 4 : 3);
        // The context must be an Activity for the screen-height cast. exceptHeight is a third of
        // the screen height on phones and a quarter on pads, so a 1920 px screen gives 640 or 480.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, exceptHeight));
        // The fetch is asynchronous, so the chips appear later; the buttons are bound and usable
        // before any labels arrive.
        loadLabels();
        bindButtons();
        setOnTagViewClickListener(listener);
    }

    private void bindButtons() {
        cancelIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live selection is emptied first. Without restoreSelection, onCancel
                // therefore receives an empty list, while with it initialTags still holds the
                // starting picks.
                selectedTags.clear();
                if (UIHelper.notNull(listener)) {

                    listener.onCancel(restoreSelection ? initialTags : selectedTags);
                }
            }
        });

        sureText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("mSelectedTags.size()-> ", selectedTags.size());

                if (UIHelper.notNull(listener)) {

                    // Passes the live list itself, not a copy.
                    listener.onConfirm(selectedTags);
                }

            }
        });
    }

    private void loadLabels() {
        SviewApi.fetchDefaultModels(new BaseResultListener() {
            @Override
            public void onSuccess(Object result) {
                // result is cast to JSONObject. Its "list" field is a JSON array string that Gson
                // turns into LabelBean objects, using a TypeToken to keep the generic list type.
                JSONObject jsonObject = (JSONObject) result;
                if (UIHelper.notNull(jsonObject.optString("list"))) {
                    Type type = new TypeToken<List<LabelBean>>() {
                    }.getType();
                    labels = new Gson().fromJson(jsonObject.optString("list"), type);
                    renderLabels();
                }
            }
        });
    }

    /**
     * 渲染标签
     */
    private void renderLabels() {
        for (int i = 0; i < labels.size(); i++) {
            LabelBean labelBean = labels.get(i);
            // Entries that notNull rejects are skipped and get no group.
            if (!UIHelper.notNull(labelBean))
                continue;
            LinearLayout group = new LinearLayout(context);
            // groupParams and tagParams are single shared instances reused for every group and
            // chip, with the same margins set on each pass.
            groupParams.setMargins(layoutMargin, layoutMargin, layoutMargin, layoutMargin);
            groupParams.weight = 1;
            group.setLayoutParams(groupParams);
            group.setOrientation(LinearLayout.VERTICAL);
            final ArrayList<LabelBean.TagsBean> tags = labelBean.getTags();
            // 设置标题
            TextView groupTitle = new TextView(context);
            groupTitle.setTextSize(14);
            groupTitle.setTextColor(0xff000000);
            // The title is the label name with " :" appended, or empty text when notNull rejects
            // the name.
            groupTitle.setText(UIHelper.notNull(labelBean.getName()) ? labelBean.getName() + " :" : "");
            group.addView(groupTitle);
            // Labels with no tags keep only their title.
            if (tags.size() > 0) {
                AutoNewLineLayout tagLayout = new AutoNewLineLayout(context);
                tagLayout.verticalSpace = UIHelper.dip2px(context, 10);
                for (final LabelBean.TagsBean tag : tags) {
                    final TextView tagView = new TextView(context);
                    tagView.setHeight(tagHeight);
                    tagView.setTextSize(14);
                    tagView.setTextColor(getResources().getColor(R.color.text_gray));
                    tagView.setBackgroundResource(R.drawable.bg_tags_selector);
                    tagView.setText(UIHelper.notNull(tag.getName()) ? tag.getName() : "");
                    tagView.setGravity(Gravity.CENTER);
                    tagView.setPadding(tagPaddingH, tagPaddingV, tagPaddingH, tagPaddingV);
                    // When restoring, a chip starts selected if selectedTags holds an equal tag;
                    // ArrayList.contains compares through TagsBean's equals.
                    if (selectedTags.size() > 0 && restoreSelection)
                        tagView.setSelected(selectedTags.contains(tag));
                    tagView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The view's selected state is flipped first and then mirrored in the
                            // list. The contains checks keep each tag in the list at most once.
                            // Selected chips turn blue and deselected ones turn gray.
                            v.setSelected(!v.isSelected());
                            if (v.isSelected()) {
                                if (!selectedTags.contains(tag)) {
                                    selectedTags.add(tag);
                                }
                                tagView.setTextColor(getResources().getColor(R.color.text_blue));
                            } else {
                                if (selectedTags.contains(tag)) {
                                    selectedTags.remove(tag);
                                }
                                tagView.setTextColor(getResources().getColor(R.color.text_gray));
                            }
                        }
                    });
                    tagParams.setMargins(tagMarginH, tagMarginV, tagMarginH, tagMarginV);
                    tagView.setLayoutParams(tagParams);
                    tagLayout.addView(tagView);
                }
                group.addView(tagLayout);
            }
            tagsRoot.addView(group);
        }
    }

    public interface TagSelectListener {

        void onConfirm(ArrayList<LabelBean.TagsBean> selected);

        void onCancel(ArrayList<LabelBean.TagsBean> selected);
    }

}
