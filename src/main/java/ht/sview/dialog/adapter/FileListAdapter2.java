/*
 * Feeds a list or grid of file-system entries to an Android adapter view, keeping only supported
 * model files plus any entry that is not a regular file. For each row, getView picks a preview or
 * plain layout depending on whether a same-named PNG sits beside the entry. It reuses a recycled
 * row only when that row was inflated for the same kind, then fills the icon, name and size.
 * Directories show how many supported files they directly contain, files show a formatted size,
 * and the row at position 0 shows the full path with a parent-folder icon. The holder and the
 * three view fields are shared scratch state, overwritten on every getView call.
 */
package ht.sview.dialog.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;
import ht.sview.frame.SviewResources.DrawableResources;
import ht.sview.frame.SviewResources.IdResources;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表适配器
 */
@SuppressLint("DefaultLocale")
public class FileListAdapter2 extends BaseAdapter
{
	/**
	 * Extensions accepted by the constructor filter and counted inside folders. They are compared
	 * in lowercase with contains, so an entry listed twice makes no difference.
	 */
	public List<String> supportedExtensions = new ArrayList<String>()
	{
		private static final long serialVersionUID = 5477912499739998876L;

		{
			// 添加支持的后缀
			this.add("svl");
			this.add("svlx");
			this.add("svl2");
			this.add("stl");
			this.add("obj");
			this.add("dae");
			this.add("blend");
			this.add("bvh");
			this.add("3ds");
			this.add("ase");
			this.add("ply");
			this.add("ifc");
			this.add("nff");
			this.add("smd");
			this.add("md1");
			this.add("md2");
			this.add("md3");
			this.add("pk3");
			this.add("mdc");
			this.add("x");
			this.add("raw");
			this.add("ac");
			this.add("ms3d");
			this.add("lwo");
			this.add("lws");
			this.add("lxo");
			this.add("csm");
			this.add("cob");
			this.add("scn");

			this.add("stp");
			this.add("step");

			this.add("sat");
			this.add("asat");
			this.add("cgr");
			this.add("dlv");
			this.add("dlv3");
			this.add("exp");
			this.add("session");
			this.add("model");
			this.add("catpart");
			this.add("catproduct");
			this.add("3dxml");
			this.add("ifc");
			this.add("igs");
			this.add("iges");
			this.add("ipt");
			this.add("iam");
			this.add("jt");
			this.add("x_t");
			this.add("x_b");
			this.add("xmt_txt");
			this.add("xmt_bin");
			this.add("prt");
			this.add("3dm");
			this.add("par");
			this.add("psm");
			this.add("asm");
			this.add("sldprt");
			this.add("sldasm");
			this.add("fbx");
			this.add("rvm");
			this.add("1");
			this.add("2");
			this.add("3");
			this.add("4");
			this.add("5");
			this.add("6");
			this.add("7");
			this.add("8");
			this.add("9");
			this.add("10");
		}
	};
	/**
	 * Scratch counter that getView resets and recomputes for the directory shown in the current
	 * row.
	 */
	int folderFileCount = 0;
	/**
	 * When false, rows never use the preview layout or load the PNG, even if one exists.
	 */
	public boolean showPreview=true;
	public List<String> getFileList()
	{
		return fileList;
	}
	/**
	 * Replaces the list exactly as given, without the extension filter the constructor applies.
	 */
	public void setFileList(List<String> fileList)
	{
		this.fileList = fileList;
	}
	public List<String> fileList = new ArrayList<String>();
	private Context context;
	/**
	 * Selects grid layouts; in grid mode both preview and plain rows inflate the same grid item
	 * layout.
	 */
	private boolean gridMode;
	// 列表项点击事件
	private View.OnClickListener itemClickListener = null;
	/**
	 * Copies the given paths into fileList. A regular file passes only when its extension is
	 * supported, while every other entry is kept, including directories and paths that do not
	 * exist. The input list itself is only read.
	 */
	public FileListAdapter2(Context context, List<String> fileList, boolean gridMode)
	{
		this.context = context;
		this.gridMode = gridMode;
		this.fileList.clear();
        for(String fileName:fileList)
        {
        	File file=new File(fileName);
        	if(file.isFile())
        	{
        		// Takes the text after the last dot, e.g. '/sd/part.STEP' gives 'step', which is
        		// accepted. With no dot the whole path is lowercased and compared.
        		String extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
    	    	if(supportedExtensions.contains(extension))
    	    	{
    	    		this.fileList.add(fileName);
    	    	}
        	}
        	else
        	{
        		this.fileList.add(fileName);
        	}
        }
	}
	/**
	 * Scales by powers of 1024 and prints two decimals with the pattern #.00, e.g. 1536 gives
	 * 1.50KB and 5242880 gives 5.00MB. Values below 1 print without a leading zero, so 0 gives
	 * .00B.
	 */
	public String formatSize(long size)
	{
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if(size < 1024)
		{
			fileSizeString = df.format((double) size) + "B";
		}
		else if(size < 1048576)
		{
			fileSizeString = df.format((double) size / 1024) + "KB";
		}
		else if(size < 1073741824)
		{
			fileSizeString = df.format((double) size / 1048576) + "MB";
		}
		else
		{
			fileSizeString = df.format((double) size / 1073741824) + "GB";
		}
		return fileSizeString;
	}
	@Override
	public int getCount()
	{
		return fileList.size();
	}

	/**
	 * 读取File文件的长度
	 * @param file File
	 */
	public long getFileSize(File file) throws Exception
	{
		// Reads the length from an opened stream's available() count. A path that does not exist
		// yields 0 after createNewFile runs.
		long size = 0;
		if(file.exists())
		{
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			size = fis.available();
			fis.close();
		}
		else
		{
			file.createNewFile();
		}
		return size;
	}
	@Override
	public Object getItem(int position)
	{
		return fileList.get(position);
	}
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	/**
	 * Second tag key set on every row, so the holder can be reached whichever layout the row was
	 * built from.
	 */
	public static final int HOLDER_TAG = -1000;
    /**
     * Shared fields reassigned on every getView call; they describe only the row bound most
     * recently.
     */
    FileViewHolder holder;
	ImageView _iconView;
	TextView _nameView;
	TextView _sizeView;
	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		String	filePath=fileList.get(position);
		// Looks for a sibling preview image with the same base name and a .png extension. A path
		// with no dot has .png appended to the whole path.
		int dotIndex=filePath.lastIndexOf(".");
		String pngPath=(dotIndex<0?filePath:filePath.substring(0,dotIndex))+".png";
		File pngFile=new File(pngPath);
		// The preview layout is chosen only when the PNG exists and showPreview is on.
		boolean  showPre=false;
		if(pngFile.exists()&&showPreview)
		{
			showPre=true;
		}
		{
			if(showPre)
			{
				// A recycled row built for the other kind carries only the other tag, so it is
				// dropped and a fresh layout is inflated. This keeps preview rows and plain rows
				// from being mixed when views are recycled.
				if (convertView == null || convertView.getTag(IdResources.preview) == null) 
				{
					// In grid mode the grid item layout is inflated for preview rows as well.
					if(!gridMode)
						convertView = LayoutInflater.from(context).inflate(SviewResources.LayoutResources.sview_view_filepreview_item, null);
					else
						convertView = LayoutInflater.from(context).inflate(SviewResources.LayoutResources.sview_view_filegridnopre_item, null);
					holder = new FileViewHolder();
					holder.icon = (ImageView) convertView.findViewById(IdResources.imageView1);
					holder.name = (TextView) convertView.findViewById(IdResources.textView1);
					holder.size = (TextView) convertView.findViewById(IdResources.textView2);
					holder.position = position;
					convertView.setTag(IdResources.preview, holder);
					convertView.setTag(HOLDER_TAG, holder);
					// The click listener is attached only when a row is inflated, so it must be
					// set before rows are created in order to reach them.
					if(itemClickListener != null)
					{
						convertView.setOnClickListener(itemClickListener);
					}
				}
				_iconView = ((FileViewHolder) convertView.getTag(IdResources.preview)).icon;
				_nameView = ((FileViewHolder) convertView.getTag(IdResources.preview)).name;
				_sizeView = ((FileViewHolder) convertView.getTag(IdResources.preview)).size;
			}
			else
			{
				if (convertView == null || convertView.getTag(IdResources.nopreview) == null) 
				{
					if(!gridMode)
						convertView = LayoutInflater.from(context).inflate(SviewResources.LayoutResources.sview_view_file_item, null);
					else
						convertView = LayoutInflater.from(context).inflate(SviewResources.LayoutResources.sview_view_filegridnopre_item, null);
					holder = new FileViewHolder();
					holder.icon = (ImageView) convertView.findViewById(IdResources.imageView1);
					holder.name = (TextView) convertView.findViewById(IdResources.textView1);
					holder.size = (TextView) convertView.findViewById(IdResources.textView2);
					holder.position = position;
					convertView.setTag(IdResources.nopreview, holder);
					convertView.setTag(HOLDER_TAG, holder);
					if(itemClickListener != null)
					{
						convertView.setOnClickListener(itemClickListener);
					}
				}
				_iconView = ((FileViewHolder) convertView.getTag(IdResources.nopreview)).icon;
				_nameView = ((FileViewHolder) convertView.getTag(IdResources.nopreview)).name;
				_sizeView = ((FileViewHolder) convertView.getTag(IdResources.nopreview)).size;
			}
		}
		((FileViewHolder) convertView.getTag(HOLDER_TAG)).position = position;
		// 文件名称
		String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
		File file = new File(filePath);
		// Reset before each row so that a file row does not inherit the previous directory's
		// count.
		folderFileCount = 0;
		// 遍历当前文件夹下的文件
		if (file.isDirectory() && file.list()!= null)
		{		
			// Counts only direct entries whose extension is supported, without descending into
			// subfolders; e.g. entries a.stl, b.txt and sub give 1.
			for (String name : file.list()) 
			{
				File fileInDir=new File(name);
				String extension = name.substring(fileInDir.getName().lastIndexOf(".") + 1).toLowerCase();
    	    	if (supportedExtensions.contains(extension)) 
    	    	{
    	    		folderFileCount++;
    	    	}
			}
		}
		// Row 0 is shown as the current folder with its full path; every other row shows only the
		// last path segment.
		if(position != 0)
		{
			// 设置文件名称
			_nameView.setText(fileName);
			// 文件目录
			if(file.isDirectory())
			{
				_iconView.setBackgroundResource(DrawableResources.sview_openfile_folder);
				_sizeView.setText(folderFileCount + " files");
				folderFileCount = 0;
			}
			// 文件
			else
			{
				String exs=fileName.substring(fileName.lastIndexOf(".") + 1);
				exs=exs.toLowerCase();
				try
				{
					// If reading the size fails, the error is printed and the size text left over
					// from the recycled row stays in place.
					String fileSizeString = formatSize(getFileSize(file));
					_sizeView.setText(fileSizeString);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// A preview image takes precedence. Otherwise svl and svl2 get the SVL icon and
				// every other extension gets the STL icon.
				if(pngFile.exists()&&showPreview)
					SViewFrame.imageLoader.displayImage("file://"+pngPath, _iconView);
				else if(exs.equals("svl"))
				{
					_iconView.setBackgroundResource(DrawableResources.sview_svl_icon);
				}
				else if(exs.equals("stl"))
				{
					_iconView.setBackgroundResource(DrawableResources.sview_stl_icon);
				}
				else if(exs.equals("svl2"))
				{
					_iconView.setBackgroundResource(DrawableResources.sview_svl_icon);
				}
				else
				{
					_iconView.setBackgroundResource(DrawableResources.sview_stl_icon);
				}
			}
		}
		else
		{
			_nameView.setText(filePath);
			_iconView.setBackgroundResource(DrawableResources.sview_openfile_pfolder);
			// 单行显示，末尾省略
			_nameView.setMaxLines(1);
			_nameView.setEllipsize(TextUtils.TruncateAt.END);
			try
			{
				// Counts all direct entries, not only supported ones. For a non-directory
				// listFiles gives null, and the resulting exception lands in the catch.
				_sizeView.setText(file.listFiles().length + " files");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return convertView;
	}
	public View.OnClickListener getItemClickListener()
	{
		return itemClickListener;
	}
	public void setItemClickListener(View.OnClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}
    /**
     * Holder stored in the row tags. Its position is refreshed on every bind, so click handlers
     * can read which item a recycled row currently shows.
     */
    public class FileViewHolder
    {
        ImageView icon;
        TextView name;
        TextView size;
        int position = -1;
        public int getPosition()
        {
        	return position;
        }
   	}
}
