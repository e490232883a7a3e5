/*
 * Draws repair-tree nodes as list rows on top of TreeListAdapter, which supplies the nodes list,
 * expansion and counts. Each row shows an arrow for nodes with children, a type icon picked from
 * the node's group and kind, the title indented by group, and a dark tint on the selected row.
 * insertNode adds a checkable node and then, depth-first, its checkable children with group below
 * 5, at a moving insertPosition that the caller sets beforehand.
 */
package ht.sview.dialog.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.svbase.repair.bean.SHotSpot;
import ht.svbase.repair.bean.SHotSpotAction;
import ht.svbase.repair.bean.SRelationImage;
import ht.svbase.views.SView;
import ht.sview.frame.SviewResources;
import ht.sview.repair.TreeNode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RepairTreeAdapter extends TreeListAdapter {
    private LayoutInflater inflater;
    /**
     * The next index insertNode writes to; it goes up by one for each inserted node and is never
     * reset here.
     */
    public int insertPosition = 0;
    int selectedPosition = -1;// 选中的项的位置
    private SView sView;

    /**
     * Unlike setItems, this also refreshes the list.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public RepairTreeAdapter(Context context, SView sView) {
        super(context);
        this.sView = sView;
        // Starts with an empty list so that insertNode can add to it.
        nodes = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public RepairTreeAdapter(List<TreeNode> list, Context context, SView sView) {
        super(list, context);
        this.sView = sView;
        inflater = LayoutInflater.from(context);
        nodes = list;
    }

    /**
     * Replaces the list without refreshing; callers must notify afterwards.
     */
    public void setItems(List<TreeNode> items) {
        nodes = items;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int i) {
        return super.getItem(i);
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RepairViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, SviewResources.LayoutResources.itemview, null);
            holder = new RepairViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RepairViewHolder) convertView.getTag();
        }
        // A new listener is made on each bind and captures this row's position, so a recycled row
        // expands the node it now shows. The tap also makes that row the selected one.
        holder.arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpand(position);
                selectedPosition = position;
            }
        });


        TreeNode node = nodes.get(position);
        if (node.hasChildren()) {
            holder.arrowIcon.setVisibility(View.VISIBLE);
            // With children present, a checkable node gets the action arrow and a non-checkable
            // one gets the closed arrow.
            if (node.isCheckable()) {
                holder.arrowIcon.setImageResource(SviewResources.DrawableResources.svbase_tree_action);
            } else {
                holder.arrowIcon.setImageResource(SviewResources.DrawableResources.svbase_tree_not_open);
            }
        } else {
            holder.arrowIcon.setVisibility(View.GONE);
        }
        // Group 0 always gets the part icon. In the other groups, a kind not listed here leaves
        // the recycled row's previous icon.
        if (node.getGroup() == 0) {
            holder.typeIcon.setImageResource(SviewResources.DrawableResources.sview_repari_part);
        } else if (node.getGroup() == 1) {
            if (node.kind == 9) {
                holder.typeIcon.setImageResource(SviewResources.DrawableResources.sview_repari_hots);
            } else if (node.kind == 2) {
                holder.typeIcon.setImageResource(SviewResources.DrawableResources.sview_repari_code);
            }
        } else {
            if (node.kind == 5) {
                holder.typeIcon.setImageResource(SviewResources.DrawableResources.sview_repari_parts);
            } else if (node.kind == 6) {
                holder.typeIcon.setImageResource(SviewResources.DrawableResources.sview_repari_anims);
            } else if (node.kind == 7) {
                holder.typeIcon.setImageResource(SviewResources.DrawableResources.sview_repari_img);
            } else if (node.kind == 3) {
                holder.typeIcon.setImageResource(SviewResources.DrawableResources.sview_repari_relat_anim);
            } else if (node.kind == 4) {
                holder.typeIcon.setImageResource(SviewResources.DrawableResources.sview_repari_rela_part);
            } else if (node.kind == 8) {
                String fileName = ((SRelationImage) node.data).getImagePath();
                // The image sits in a folder named after the model file without its extension,
                // plus _manual; for example, model /d/m.svl and image a.png give
                // /d/m_manual/a.png.
                String path = sView.getModelFile().substring(0, sView.getModelFile().lastIndexOf("."))
                        + "_manual/" + fileName;
                holder.typeIcon.setImageBitmap(decodeSampledBitmap(path));

            } else if (node.kind == 10) {
                List<SHotSpotAction> actionList = ((SHotSpot) node.data).getActionList();
                // Only the first action picks the icon; an empty action list or an unknown type
                // keeps the recycled image.
                String typeString = actionList.isEmpty() ? "" : actionList.get(0).getType();
                if (typeString.equals("OpenFile")) {
                    holder.typeIcon.setImageResource(SviewResources.DrawableResources.sview_repair_hotspot_img);
                } else if (typeString.equals("PlayAnimation")) {
                    holder.typeIcon.setImageResource(SviewResources.DrawableResources.sview_repair_hotspot_ani);
                } else if (typeString.equals("ShowDescription")) {
                    holder.typeIcon.setImageResource(SviewResources.DrawableResources.sview_repair_hotspot_text);
                }
            }
        }
        holder.titleText.setText(node.getTitle());
        int group = node.getGroup();
        // Indent is 20 px per group plus 8; for example, group 2 pads 48 px.
        holder.indentLayout.setPadding(group * 20 + 8, 8, 8, 8);
        // The background is reset first so a recycled row loses an old highlight; only the
        // selected row is tinted below.
        convertView.setBackgroundColor(context.getResources().getColor(SviewResources.ColorResources.transparent));

        if (selectedPosition >= 0 && selectedPosition < nodes.size() && selectedPosition == position) {
            convertView.setBackgroundColor(Color.parseColor("#22000000"));
        }

        return convertView;
    }

    @Override
    public void toggleExpand(int pos) {
        super.toggleExpand(pos);
    }

    public void insertNode(TreeNode node) {
        // A non-checkable node is skipped together with its whole subtree. The node goes in at
        // insertPosition before its children, and the children are walked from last to first. For
        // example, starting at 3 with checkable children A then B, N goes to 3, B's subtree
        // follows from 4, and A comes after it. The list is not refreshed here.
        if (node.isCheckable()) {
            node.setIndex(insertPosition);
            this.nodes.add(insertPosition, node);
            // A group-4 node of kind -2 is still inserted but is then marked not checkable, which
            // also switches the arrow getView draws for it to the closed one.
            if (node.getGroup() == 4 && node.getKind() == -2) {
                node.setCheckable(false);
            }
            insertPosition++;
            LinkedList<TreeNode> children = node.getChildren();
            if (children != null) {
                for (int i = children.size() - 1; i >= 0; i--) {
                    TreeNode child = children.get(i);
                    if (child.isCheckable() && child.getGroup() < 5) {
                        insertNode(child);
                    }
                }
            }
        }
    }

    private static Bitmap decodeSampledBitmap(String pathName) {

        // 设置采样率
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 20 decodes at a fraction of full size. The decoder rounds it down to a
        // power of two, 16, so a 1600 px side becomes 100 px. A missing file gives null, which
        // clears the icon.
        options.inSampleSize = 20;
        return BitmapFactory.decodeFile(pathName, options);
    }


    class RepairViewHolder {
        ImageView arrowIcon;
        ImageView typeIcon;
        TextView titleText;
        LinearLayout indentLayout;

        /**
         * Looks up the four row views once per inflated layout.
         */
        public RepairViewHolder(View view) {
            arrowIcon = (ImageView) view.findViewById(SviewResources.IdResources.ic_img);
            typeIcon = (ImageView) view.findViewById(SviewResources.IdResources.image_snap);
            titleText = (TextView) view.findViewById(SviewResources.IdResources.title_tv);
            indentLayout = (LinearLayout) view.findViewById(SviewResources.IdResources.container);
        }
    }
}
