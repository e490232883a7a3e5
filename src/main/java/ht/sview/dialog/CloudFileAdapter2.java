/*
 * Shows cloud model files in a RecyclerView as list rows or grid cards, keeping only files whose
 * path ends in a supported extension. The constructor, setCloudFiles and replaceCloudFiles all
 * filter their input into one private list, which the adapter indexes by position. View types
 * separate files without a preview image from those with one. createItemView records the parent's
 * layout manager, which bindItem then uses to size icons and to decide grid behaviour. bindItem
 * looks up the download database by file ID to choose a status icon, loads remote previews, fills
 * tags, and forwards row clicks to the registered listener.
 */
package ht.sview.dialog;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.bean.CloudFile;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.db.DownloadDao;
import ht.sview.util.ImageLoader2;
import ht.sview.util.TagLayoutHelper;
import ht.sview.widget.AutoNewLineLayout;
import ht.sview.widget.PullableRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络文件适配器
 */
public class CloudFileAdapter2 extends RecyclerView.Adapter {

    public static final int NONE_ID = -1000;

    /**
     * Extensions are matched against the lowercased text after the last dot in the file path, so
     * entries here must be lowercase.
     */
    public List<String> supportedExtensions = new ArrayList<String>(){
        private static final long serialVersionUID = 5477912499739998876L;

        {
            add("svl");add("svlx");add("svl2");add("stl");add("dwg");add("dxf");add("svp");
        }
    };
    /**
     * Download records keyed by cloud file ID, read in bindItem to decide whether a local copy of
     * the file exists.
     */
    private DownloadDao downloadDatabase;
    /**
     * Always holds only the filtered subset of what callers pass in, and adapter positions index
     * this list.
     */
    private List<CloudFile> cloudFiles = new ArrayList<>();

    //Context
    private Context context;
    /**
     * Assigned in createItemView from the parent view. bindItem reads it, and the RecyclerView
     * creates a holder before binding it.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Set only when an image-type holder is created; file-type holders leave it unchanged. The tag
     * count and the collapse handler in bindItem read it.
     */
    private boolean isGrid;

    public CloudFileAdapter2(Context context, List<CloudFile> cloudFiles) {
        this.context = context;
        downloadDatabase = DownloadDao.getInstance(context);
        this.cloudFiles.clear();
        for(CloudFile cf : cloudFiles) {
            // Without a dot, lastIndexOf gives -1 and the whole path becomes the extension. For
            // example, "a/b.SVLX" yields "svlx", which passes the filter.
            String extension = cf.getSvlfilepathX().substring(cf.getSvlfilepathX().lastIndexOf(".") + 1).toLowerCase();
            if (supportedExtensions.contains(extension))
                this.cloudFiles.add(cf);
        }
    }


    //Item
    final int VIEW_TYPE_FILE = 0;
    final int VIEW_TYPE_IMAGE = 1;


    //Returns the view type of an item
    @Override
    public int getItemViewType(int position) {

        CloudFile cloudFile = cloudFiles.get(position);
        // An empty image string selects the plain file layout; any non-empty value selects a list
        // or grid card.
        return cloudFile.getImage().length() == 0? VIEW_TYPE_FILE : VIEW_TYPE_IMAGE;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    //Returns a new holder instance
    public CloudFileViewHolder createItemView(ViewGroup parent, int viewType) {

        // The cast requires the adapter to be attached to a PullableRecyclerView; any other parent
        // throws ClassCastException.
        layoutManager = ((PullableRecyclerView) parent).getLayoutManager();


        CloudFileViewHolder holder;
        View itemView = null;


        //Image and no image type
        if (viewType == VIEW_TYPE_FILE)
            itemView = LayoutInflater.from(context).inflate(R.layout.sview_view_file_item, null);
            //Grid Views
        else if (!(layoutManager instanceof GridLayoutManager)) {
            // Image items use the list card unless the layout manager is a GridLayoutManager.
            itemView = LayoutInflater.from(context).inflate(R.layout.sview_netfragment_list_item, null);
            isGrid = false;
        }
        else if (layoutManager instanceof GridLayoutManager) {
            itemView = LayoutInflater.from(context).inflate(R.layout.sview_netfragment_grid_item, null);
            isGrid = true;
        }

        holder = new CloudFileViewHolder(itemView);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CloudFileViewHolder) holder, position);
    }

    //Main method for drawing your views
    public void bindItem(final CloudFileViewHolder holder, final int position){

        //Initialize your data
        final CloudFile cloudFile = cloudFiles.get(position);
        // Holders are recycled, so tags are cleared first to avoid keeping a previously bound
        // file's tags.
        holder.tagsLayout.removeAllViews();

        //Grid Views
        if (layoutManager instanceof GridLayoutManager){
            // Grid icons are 7/16 of the screen width wide and 5/16 high. On a 1080 px screen,
            // integer division gives 472 x 337 px.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.iconView.getLayoutParams();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            lp.width = 7*screenWidth/16;
            lp.height = 5*screenWidth/16;
            holder.iconView.setLayoutParams(lp);

        }
        else {
            // List icons are a square one third of the screen width, for example 360 x 360 px on a
            // 1080 px screen.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.iconView.getLayoutParams();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            lp.width = 1*screenWidth/3;
            lp.height = 1*screenWidth/3;
            holder.iconView.setLayoutParams(lp);
        }

        /**
         * Set Listeners
         */

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; clicks do nothing until setItemClickListener has been
                // called.
                if (itemClickListener!=null)
                    itemClickListener.onCloudFileClick(cloudFile);
            }
        });

        /**
         * Bind data to views
         */

        holder.nameView.setText(cloudFile.getName());
        holder.sizeView.setText(cloudFile.getSvlSize());
        holder.dateView.setText(cloudFile.getCreatetime());

        holder.statusView.setVisibility(View.VISIBLE);
        // A record with an empty file path, or whose file no longer exists, is shown the same as
        // having no record: the not-downloaded icon.
        DownLoadModelBean dmb = downloadDatabase.getByUuid(cloudFile.getID());

        if (dmb != null && !TextUtils.isEmpty(dmb.file_path)) {
            File f = new File(dmb.file_path);
            if (f.exists()) {
                holder.statusView.setImageResource(R.drawable.sview_file_download);
            } else {
                holder.statusView.setImageResource(R.drawable.sview_file_undownload);
                holder.statusView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.statusView.setImageResource(R.drawable.sview_file_undownload);
            holder.statusView.setVisibility(View.VISIBLE);
        }


        // Same empty-image test as getItemViewType, so file-layout items get a default icon chosen
        // by type. svl and svl2 share the svl icon.
        if (cloudFile.getImage().length() == 0) {
            // 当模型没图时显示默认图片
            if (cloudFile.getType().equals("svl"))
                holder.iconView.setBackgroundResource(R.drawable.sview_svl_icon);
            else if (cloudFile.getType().equals("stl"))
                holder.iconView.setBackgroundResource(R.drawable.sview_stl_icon);
            else if (cloudFile.getType().equals("svl2"))
                holder.iconView.setBackgroundResource(R.drawable.sview_svl_icon);
            else
                holder.iconView.setBackgroundResource(R.drawable.sview_cloudfile_file);
        } else {
            //Remote Image
            String imagePath = cloudFile.getImage();
            // Only images whose path starts with "http" (case-insensitive) are loaded; other
            // non-empty values set no icon here.
            if (imagePath.toLowerCase().startsWith("http")) {
                // The image loads into the icon view, with the same drawable passed for both
                // resource arguments.
                ImageLoader2.getInstance(context).displayImage(holder.iconView, imagePath,
                        R.drawable.file_type_svl,
                        R.drawable.file_type_svl);
            }
        }

        // Tags are filled only when the layout has a tags container and the file has at least one
        // tag. Grid cards pass 1 and list rows pass 3 as the numeric argument.
        if(UIHelper.notNull(holder.tagsLayout) && cloudFile.tags.size() > 0)
            TagLayoutHelper.fillTags(context, holder.tagsLayout,
                isGrid? 1:3, cloudFile.tags,
                new TagLayoutHelper.OnCollapseListener() {
                    @Override
                    public void onCollapsed() {
                        // In list mode a collapse triggers no extra refresh.
                        if (!isGrid)
                            return;

                        // Rebinds the whole grid row holding this item. With spanCount 2 and
                        // position 5, spanIdx is 1 and postItem is 4, so items 4 and 5 are
                        // refreshed.
                        int postItem = position;
                        int spanCount = ((GridLayoutManager)layoutManager).getSpanCount();
                        int spanIdx = position%spanCount;

                        if (spanIdx!=0) {
                            postItem = position - spanIdx;
                        }

                        CloudFileAdapter2.this.notifyItemRangeChanged(postItem, spanCount);
                    }
                });
    }



    //Return the size of your data set
    @Override
    public int getItemCount() {
        return cloudFiles.size();
    }

    /**
     * Replaces the contents with the filtered input and redraws every item.
     */
    public void setCloudFiles(List<CloudFile> cloudFiles) {
        this.cloudFiles.clear();
        for(CloudFile cf : cloudFiles) {
            String extension = cf.getSvlfilepathX().substring(cf.getSvlfilepathX().lastIndexOf(".") + 1).toLowerCase();
            if (supportedExtensions.contains(extension))
                this.cloudFiles.add(cf);
        }
        notifyDataSetChanged();
    }

    /**
     * Uses the same filtering and full refresh as setCloudFiles.
     */
    public void replaceCloudFiles(List<CloudFile> cloudFiles) {
        this.cloudFiles.clear();
        for(CloudFile cf : cloudFiles) {
            String extension = cf.getSvlfilepathX().substring(cf.getSvlfilepathX().lastIndexOf(".") + 1).toLowerCase();
            if (supportedExtensions.contains(extension))
                this.cloudFiles.add(cf);
        }
        notifyDataSetChanged();
    }

    // ViewHolder
    public class CloudFileViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameView;
        TextView sizeView;
        TextView dateView;
        ImageView statusView;

        AutoNewLineLayout tagsLayout;

        /**
         * The row's root view, used as the click target in bindItem.
         */
        private final View rootView;

        public CloudFileViewHolder(View itemView) {

            super(itemView);

            rootView = itemView.findViewById(R.id.ll_item_root);
            iconView = (ImageView) itemView.findViewById(R.id.imageView1);
            nameView = (TextView) itemView.findViewById(R.id.textView1);
            sizeView = (TextView) itemView.findViewById(R.id.textView2);
            dateView = (TextView) itemView.findViewById(R.id.tv_createtime);
            statusView = (ImageView) itemView.findViewById(R.id.iv_net_status_download);

            // May be null in a layout without this ID; bindItem checks for that with
            // UIHelper.notNull before filling tags.
            tagsLayout = (AutoNewLineLayout) itemView.findViewById(R.id.item_container_tags);

        }

    }


    /**
     * Add listener methods
     **/

    //Item Listener
    public interface OnCloudFileClickListener {
        void onCloudFileClick(CloudFile cloudFile);
    }

    /**
     * Null until setItemClickListener is called; bindItem reads it when a row is clicked.
     */
    private OnCloudFileClickListener itemClickListener;
    public void setItemClickListener(OnCloudFileClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


}
