/*
 * Lists local model files and folders, as well as network models, in a RecyclerView as grid or
 * list items. setModels must be called before the adapter is used, because getItemCount and
 * bindItem read that list directly. createItemView records the parent's layout manager, which
 * bindItem uses for grid sizing. For network models, bindItem checks the download database to
 * colour the status and loads a remote image. For local entries it shows a folder count or file
 * size, and a snapshot or type icon. Taps on the item and on its detail area go to
 * NoteActionListener with the item position.
 */
package ht.sview.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.bean.ModelDetailBean;
import ht.sview.db.DownloadDao;
import ht.sview.util.FileSizeFormatter;
import ht.sview.util.ImageLoader2;
import ht.sview.util.ModelFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 本地文件适配器
 */
public class LocalFileAdapter extends RecyclerView.Adapter {

    // Globals
    public static final int VIEW_TYPE_ITEM   = 0;
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_FOOTER = 2;

    // Data Fields
    private NoteActionListener itemClickListener;
    /**
     * Assigned in createItemView; bindItem resizes items only when it is a GridLayoutManager.
     */
    private RecyclerView.LayoutManager layoutManager;

    public Context context;
    private List<ModelDetailBean> models;
    private DownloadDao downloadDatabase;
    /**
     * A scratch counter, reset to 0 before each folder is counted in bindItem.
     */
    private int fileCount;
    /**
     * When false, local files always show the type icon, even if a snapshot exists.
     */
    public boolean useThumbnails = true;
    public boolean netMode = false;
    /**
     * Folder paths that are counted from the download database instead of by listing their
     * contents.
     */
    String sampleDir = SApplication.workingPath+"sample";
    String downloadDir = sampleDir+"/download";

    public LocalFileAdapter(Context context, boolean netMode){
        this.context = context;
        this.netMode = netMode;
        downloadDatabase = DownloadDao.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    //Returns a new holder instance
    public LocalFileViewHolder createItemView(ViewGroup parent, int viewType) {

        // Grid or list layout is chosen per holder from the parent's current layout manager.
        layoutManager = ((RecyclerView)parent).getLayoutManager();
        LocalFileViewHolder holder;
        View itemView;


        //For Grid Views
        if (layoutManager instanceof GridLayoutManager)
            itemView = LayoutInflater.from(context).inflate(R.layout.localfragment_grid_item, null);
        else
            itemView = LayoutInflater.from(context).inflate(R.layout.localfragment_list_item, null);

        holder = new LocalFileViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LocalFileViewHolder) holder, position);
    }

    //Main method for drawing your views
    public void bindItem(final LocalFileViewHolder holder, final int position){

        //Initialize your data
        final ModelDetailBean model = models.get(position);

        //Grid Views
        if (layoutManager instanceof GridLayoutManager){
            // Grid items are sized by orientation. In landscape, the container width is a third of
            // the screen and the thumbnail height a quarter: 640 and 480 px on a 1920 px screen.
            // In portrait, container and thumbnail widths are 7/16 and thumbnail height 6/16: 472,
            // 472 and 405 px on 1080 px. Any other orientation leaves the sizes as they are.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
            LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) holder.thumbLayout.getLayoutParams();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.width = (1*screenWidth/3);
                imgParams.height = (1*screenWidth/4);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.width = (7*screenWidth/16);
                imgParams.width = (7*screenWidth/16);
                imgParams.height = (6*screenWidth/16);
            }
            holder.container.setLayoutParams(params);
            holder.thumbLayout.setLayoutParams(imgParams);

        }

        /**
         * Set Listeners
         */

        holder.container.setOnClickListener(new View.OnClickListener() {
            // Container taps call onNoteAdded and detail taps call onNoteRemoved, each with the
            // position captured when the item was bound.
            @Override
            public void onClick(View v) {
                if (itemClickListener!=null)
                    itemClickListener.onNoteAdded(position);
            }
        });
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener!=null)
                    itemClickListener.onNoteRemoved(position);
            }
        });
        // The detail area is visible by default; only local folders hide it later.
        holder.detailLayout.setVisibility(View.VISIBLE);

        if (model.isNetModel) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            // A network model counts as downloaded only when its record has a file path that
            // exists. Downloaded models get the download icon and blue status text; otherwise the
            // icon is undownload and the text gray.
            DownLoadModelBean dmb = downloadDatabase.getByUuid(model.netID);
            if (dmb != null && !TextUtils.isEmpty(dmb.file_path)) {
                File f = new File(dmb.file_path);
                if (f.exists()) {
                    holder.downloadIcon.setImageResource(R.drawable.sview_file_download);
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.text_blue));
                } else {
                    holder.downloadIcon.setImageResource(R.drawable.sview_file_undownload);
                    holder.statusView.setTextColor(context.getResources().getColor(R.color.text_gray));
                }
            } else {
                holder.downloadIcon.setImageResource(R.drawable.sview_file_undownload);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.text_gray));
            }
            // A non-empty image path is loaded remotely. A cancelled load falls back to the type
            // icon, and a failed load leaves the icon unchanged.
            if (!TextUtils.isEmpty(model.imageDownloadPath)) {
                ImageLoader2.getInstance(context).displayImage(holder.iconView, model.imageDownloadPath, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // The bitmap is set only if the load produced one.
                        if (bitmap != null)
                            ((ImageView) view).setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setFileIcon(holder, model);
                    }
                });
            } else {
                setFileIcon(holder, model);
            }
            holder.nameView.setText(model.fileName);
            holder.sizeView.setText(model.fileSize);

        } else {
            holder.downloadIcon.setVisibility(View.GONE);
            // Local entries show the nickname by default; folders replace it with fileName below.
            File f = new File(model.filePath);
            holder.nameView.setText(model.fileNickName);

            if (f.isDirectory()) {
                holder.iconView.setImageResource(R.drawable.icon_list_folder);
                holder.nameView.setText(model.fileName);

                //count local files
                if (sampleDir.equals(model.filePath)) {
                    // The sample folder counts samples and the download folder counts non-samples
                    // from the database. Any other folder counts model files and subfolders
                    // directly.
                    holder.sizeView.setText(String.valueOf(downloadDatabase.countSamples())+" files");
                } else if (downloadDir.equals(model.filePath)) {
                    holder.sizeView.setText(String.valueOf(downloadDatabase.countNonSamples())+" files");
                } else {

                    fileCount = 0;
                    // listFiles returns null on an I/O error or a non-directory, which counts as
                    // no files here. Only model files and subfolders are counted.
                    File[] children = f.listFiles();
                    if (children != null) {
                        for (File file : children) {
                            if (ModelFileUtil.isModelFile(file.getName()) || file.isDirectory()) {
                                fileCount++;
                            }
                        }
                    }
                    holder.sizeView.setText(fileCount+" files");
                }

                holder.detailLayout.setVisibility(View.GONE);

            } else {
                holder.detailLayout.setVisibility(View.VISIBLE);
                long size = f.length();
                holder.sizeView.setText(formatSize(size));

                // With no dot, the whole lowercased path becomes the extension, and the default
                // branch then shows the stl icon.
                String extension = model.filePath.substring(model.filePath.lastIndexOf(".") + 1).toLowerCase();
                // A snapshot is used only when its path is non-empty, the file exists and
                // useThumbnails is true.
                if (!TextUtils.isEmpty(model.fileSnapPath) && new File(model.fileSnapPath).exists() && useThumbnails) {

                    ImageLoader2.getInstance(context).displayLocalFile(holder.iconView, model.fileSnapPath);
                } else if (extension.equals("svl")) {
                    holder.iconView.setImageResource(R.drawable.sview_svl_icon);
                } else if (extension.equals("stl")) {
                    holder.iconView.setImageResource(R.drawable.sview_stl_icon);
                } else if (extension.equals("svl2")) {
                    holder.iconView.setImageResource(R.drawable.sview_svl_icon);
                } else {
                    holder.iconView.setImageResource(R.drawable.sview_stl_icon);
                }
            }

        }
    }

    /**
     * Takes the extension from fileName for network models and from filePath for local ones. A
     * name without a dot gives an empty extension, so the stl icon is shown. svl and svl2 share
     * the svl icon.
     */
    private void setFileIcon(LocalFileViewHolder holder,ModelDetailBean model) {
        String extension = "";
        if (model.isNetModel) {
            if (model.fileName.contains(".")) {
                extension = model.fileName.substring(model.fileName.lastIndexOf(".") + 1).toLowerCase();
            }
        } else {
            if (model.filePath.contains(".")) {
                extension = model.filePath.substring(model.filePath.lastIndexOf(".") + 1).toLowerCase();
            }
        }


        if (extension.equals("svl")) {
            holder.iconView.setImageResource(R.drawable.sview_svl_icon);
        } else if (extension.equals("stl")) {
            holder.iconView.setImageResource(R.drawable.sview_stl_icon);
        } else if (extension.equals("svl2")) {
            holder.iconView.setImageResource(R.drawable.sview_svl_icon);
        } else {
            holder.iconView.setImageResource(R.drawable.sview_stl_icon);
        }
    }

    //Return the size of your data set
    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Stores the caller's list itself, not a copy, so removeItem changes that same list. No
     * refresh is triggered here.
     */
    public void setModels(List<ModelDetailBean> models) {
        this.models = models;
    }

    public String formatSize(long size) {
        return FileSizeFormatter.format(context,size);
    }

    /**
     * Writes the bitmap as a PNG at quality 100 to a fixed bitmap.png under the sample path,
     * replacing any earlier one. Exceptions are only printed, so the path is returned even if
     * writing failed.
     */
    public static String saveBitmapToFile(Bitmap bmp) {
        String bmpFile = SApplication.samplePath + "bitmap.png";
        File file = new File(bmpFile);
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmpFile;
    }

    /**
     * Removes an item and refreshes the list
     */
    public void removeItem(int pos){

        // A position at or past the end removes nothing, but the whole list is still redrawn.
        if(pos < models.size())
            models.remove(pos);

        notifyDataSetChanged();
    }



    //Custom views
    public class LocalFileViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView sizeView;
        /**
         * Coloured blue or gray by bindItem for network models only.
         */
        public TextView statusView;
        public ImageView iconView;
        public ImageView downloadIcon;
        public LinearLayout controllerLayout;
        public LinearLayout container;
        public RelativeLayout detailLayout;
        public RelativeLayout thumbLayout;


        int selectedPosition = -1;

        public LocalFileViewHolder(View itemView) {

            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.local_iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.local_tv_name);
            sizeView = (TextView) itemView.findViewById(R.id.local_tv_size);
            statusView = (TextView) itemView.findViewById(R.id.controller_status);
            container = (LinearLayout) itemView.findViewById(R.id.ll_local_container);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_status_download);
            detailLayout = (RelativeLayout) itemView.findViewById(R.id.local_rl_detail);
            thumbLayout = (RelativeLayout) itemView.findViewById(R.id.rl_img);
            controllerLayout = (LinearLayout) itemView.findViewById(R.id.ll_controller);

        }

        public int getSelectedPosition(){
            return selectedPosition;
        }


    }



    /**
     * Add listener methods
     **/

    public void setItemClickListener(NoteActionListener itemClickListener) {
        // Optional; until it is set, taps on items and detail areas do nothing.
        this.itemClickListener = itemClickListener;
    }


}
