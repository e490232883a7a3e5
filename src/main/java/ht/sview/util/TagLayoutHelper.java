/*
 * Fills a container with small tag labels that fold to a fixed count and expand to show all, and
 * opens a dialog for picking tags. fillTags clears the container and adds the folded views from
 * buildTagViews. The toggle icon's click rebuilds the views in the opposite state and replaces the
 * container's children. OnCollapseListener is called only when the user folds the list. The helper
 * stores no state; folded or expanded mode lives only in which icon the container currently shows.
 */
package ht.sview.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.bean.LabelBean;
import ht.sview.view.TagSelectView;

import java.util.ArrayList;

/**
 * Description 填充可收起\展开多个标签布局工具
 */
public class TagLayoutHelper {

    /**
     * 填充标签
     *
     * @param context
     * @param tagViewsContainer  标签view
     * @param singleCollapsedCount 单独收起状态显示几个标签
     * @param list                 标签
     * @param collapseListener     当点击收起时回调
     */
    public static void fillTags(Context context, final ViewGroup tagViewsContainer,
                                final int singleCollapsedCount, final ArrayList<LabelBean.TagsBean> list,
                                final OnCollapseListener collapseListener) {
        // Clearing first makes repeated calls replace the tags rather than append to them.
        tagViewsContainer.removeAllViews();
        // A null or empty list hides the container entirely.
        if (!UIHelper.notNull(list) || list.size() == 0) {
            tagViewsContainer.setVisibility(View.GONE);
        } else {
            tagViewsContainer.setVisibility(View.VISIBLE);
            if (list.size() > 0) {
                // Always starts folded, whatever state an earlier fill or click left.
                ArrayList<View> collapsedTagViews = buildTagViews(context, true, singleCollapsedCount,
                        tagViewsContainer, list, collapseListener); // 先构造收起的标签
                for (View v : collapsedTagViews) {
                    tagViewsContainer.addView(v, tagViewsContainer.getChildCount());
                }
            }
        }
    }

    /**
     * 创建标签view数组
     *
     * @param context
     * @param isCollapsed          是否在收起模式
     * @param singleCollapsedCount 单独收起状态显示几个标签
     * @param tagViewsContainer    标签view
     * @param list                 标签
     * @param collapseListener     当点击收起时回调
     * @return 返回构造后的标签view
     */
    private static ArrayList<View> buildTagViews(final Context context,
                                                 final boolean isCollapsed, final int singleCollapsedCount, final ViewGroup tagViewsContainer,
                                                 final ArrayList<LabelBean.TagsBean> list, final OnCollapseListener collapseListener) {
        final ArrayList<View> views = new ArrayList<View>();
        // A count of zero or less yields no views, leaving a visible but empty container.
        if (list.size() > 0 && singleCollapsedCount > 0) {
            for (int i = 0; i < list.size(); i++) {
                TextView tagView = createTagView(context, list.get(i).getName());
                views.add(tagView);
                // Folded mode stops after the tag at index count-1 and adds the icon only if more
                // tags remain. Example: count 3 with 5 tags gives tags 0–2 plus the icon, while
                // exactly 3 tags show all three and no icon.
                if (i == singleCollapsedCount - 1 && isCollapsed && list.size() > singleCollapsedCount) {
                    ImageView toggleIcon = createToggleIcon(context, true, singleCollapsedCount, tagViewsContainer, list, collapseListener);
                    views.add(toggleIcon);
                    break;
                }
                // Expanded mode adds the icon after the last tag, only when the list is longer
                // than count. Example: count 3 with 5 tags gives all five plus the icon; with 3
                // tags, i never exceeds 2, so no icon is added.
                if (i >singleCollapsedCount - 1 && !isCollapsed && i == list.size() - 1) {
                    ImageView toggleIcon = createToggleIcon(context, false, singleCollapsedCount, tagViewsContainer, list, collapseListener);
                    views.add(toggleIcon);
                }
            }
        }
        return views;
    }

    /**
     * 创建标签View
     *
     * @param context 上下文
     * @param text    文字内容
     * @return 返回构造后的标签View
     */
    private static TextView createTagView(final Context context, final String text) {
        // Vertical margin and horizontal padding are both 3dp; the left margin is 5dp.
        int padding = UIHelper.dip2px(context,3);
        int margin = UIHelper.dip2px(context,5);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, padding, 0, padding);

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.bg_tags_item);
        // setTextSize takes sp by default; one line with an end ellipsis keeps long names from
        // wrapping.
        textView.setTextSize(10f);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(1);
        textView.setTextColor(Color.parseColor("#373A3E"));
        textView.setLayoutParams(lp);
        textView.setPadding(padding,0,padding,0);
        // When UIHelper.notNull rejects the text, an empty label is shown.
        textView.setText(!UIHelper.notNull(text) ? "" : text);
        return textView;
    }

    /**
     * 构造收起或展开图标view
     *
     * @param context              上下文
     * @param isCollapsed          是否在收起模式
     * @param singleCollapsedCount 单独收起状态显示几个标签
     * @param tagViewsContainer    标签view
     * @param list                 标签
     * @param collapseListener     当点击收起时回调
     * @return 构造好的view
     */
    private static ImageView createToggleIcon(Context context, boolean isCollapsed, final int singleCollapsedCount, final ViewGroup tagViewsContainer, final ArrayList<LabelBean.TagsBean> list, final OnCollapseListener collapseListener) {
        int padding = UIHelper.dip2px(context,3);
        int margin = UIHelper.dip2px(context,5);

        ImageView toggleIcon = new ImageView(context);
        // The icon is a 20dp square, centred vertically, with 5dp side margins and 3dp top and
        // bottom margins.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(UIHelper.dip2px(context,20), UIHelper.dip2px(context,20));
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        iconParams.setMargins(margin, padding, margin, padding);
        toggleIcon.setLayoutParams(iconParams);
        // The drawable marks the current state: closed_tag while folded, opened_tag while
        // expanded.
        toggleIcon.setBackgroundResource(isCollapsed ? R.drawable.controller_closed_tag : R.drawable.controller_opened_tag);
        toggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds from the same list in the opposite state, then swaps out all current
                // children, so each click flips the view.
                ArrayList<View> tagViews = buildTagViews(context, !isCollapsed, singleCollapsedCount, tagViewsContainer, list, collapseListener);
                tagViewsContainer.removeAllViews();
                for (View tagView : tagViews) {
                    tagViewsContainer.addView(tagView, tagViewsContainer.getChildCount());
                }
                // Only an expanded-to-folded click notifies the listener.
                if (!isCollapsed && UIHelper.notNull(collapseListener))
                    collapseListener.onCollapsed();
            }
        });
        return toggleIcon;
    }

    /**
     * 点击收起之后回调
     */
    public interface OnCollapseListener {
        /**
         * Called after the container already shows the folded tags.
         */
        void onCollapsed();
    }


    /**
     * 创建标签选择弹窗（只负责创建和展示，对选中之后的views处理无关，请实现接口tagSelectListener）
     *
     * @param context           上下文
     * @param isMulSelMode      是否多选模式
     * @param title             标题
     * @param selBtnTxt         选择按钮文字
     * @param tags              标签数组
     * @param tagSelectListener 选择监听器
     * @return 创建好的弹窗
     */
    public static AlertDialog createTagsDialog(Context context, boolean isMulSelMode, String title, String selBtnTxt,
                                               ArrayList<LabelBean.TagsBean> tags, TagSelectView.TagSelectListener tagSelectListener) {
        TagSelectView tagSelectView = new TagSelectView(context, tagSelectListener, isMulSelMode, tags, title, selBtnTxt);
        AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).create();
        // Outside touches do not dismiss the dialog; closing is left to its content or the back
        // key.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // setContentView after show replaces the default alert layout that show installs with the
        // tag selector.
        alertDialog.setContentView(tagSelectView);
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // context must be an Activity, because it is cast here; the dialog width becomes the full
        // screen width in pixels.
        params.width = ScreenUtil.getDisplayMetrics((Activity) context).widthPixels;
        params.horizontalMargin = UIHelper.dip2px(context,35f);
        alertDialog.getWindow().setAttributes(params);
        return alertDialog;
    }
}
