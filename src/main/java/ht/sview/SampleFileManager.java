/*
 * Copies bundled sample models and their thumbnails from the app's assets into a storage folder,
 * and records each model whose extension is supported as a sample row in the download database.
 * Progress is reported through an optional CopyListener. copyAssetsTo drives the copy: it clears
 * the old sample rows, then passes each top-level asset name to copyAssetEntry, which either
 * copies a single file or copies one level of a known asset folder. The instance keeps the
 * supported extension list, the database access object and the listener across these calls. Static
 * helpers derive related file names, build resource URIs and load a thumbnail bitmap for a model
 * path; instance helpers list and delete folder contents.
 */
package ht.sview;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import ht.svbase.model.SFileInfo;
import ht.svbase.util.FileHelper;
import ht.svbase.util.Log;
import ht.svbase.util.ResUtil;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.db.DownloadDao;
import ht.sview.frame.SViewFrame;
import ht.sview.util.FileMd5Util;
import ht.sview.sview2d.SView2DFrame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@SuppressLint("DefaultLocale")
public class SampleFileManager {

    public String[] fileNames;
    
    private SFileInfo fileInfo;
    
    /**
     * A copied file's suffix, including its leading dot, is compared with these entries to decide
     * whether the file is recorded in the database; the list is filled once in the constructor.
     */
    List<String> supportedExtensions = new ArrayList<String>();
    
    /**
     * Base path of the thumbnail for the most recently recorded sample; it is overwritten for each
     * recorded file and used only to build snap_path.
     */
    private String snapBase = "";
    
    int copyCount = 0;
    /**
     * Builds the supported list as the union of the 3D model, CAD and 2D extension arrays; values
     * that appear in more than one array are kept twice.
     */
    public SampleFileManager() {
        super();
        
        supportedExtensions.addAll(Arrays.asList(SViewFrame.svModelExtensions));
        supportedExtensions.addAll(Arrays.asList(SViewFrame.cadExtensions));
        supportedExtensions.addAll(Arrays.asList(SView2DFrame.supportedExtensions));
    }
    
    public static String getPathFromUri(Uri uri) {
        return uri.getPath();
    }
    
    /**
     * Gives the name of the note file kept beside a model, e.g. a.svl gives a.svl.note.
     */
    public static String noteFileName(String fileName) {
        return fileName + ".note";
    }
    
    /**
     * Takes the text after the last dot as the extension and replaces every occurrence of that
     * text with png, so model.svl becomes model.png; a name without a dot counts wholly as the
     * extension and becomes png.
     */
    public static String replaceExtensionWithPng(String fileName) {    
        String rest = fileName.substring(fileName.lastIndexOf('.') + 1);
        return fileName.replace(rest, "png");
    }
    
    /**
     * Appends folderName to SApplication.downloadPath with no separator added, so any slash must
     * come from one of the two parts. Missing parent folders are created too, and the File is
     * returned even if creation fails.
     */
    public static File getOrCreateDir(String folderName) {
        File path;
        SApplication.getInstance();
        String storagePath = SApplication.downloadPath;
        String newPath = storagePath + folderName;
        path = new File(newPath);
        try {
            if(!path.exists()) {
                path.mkdirs();
            }
        } catch (Exception e) {
            Log.Err(e);
        }
        return path;
    }
    
    /**
     * Progress callbacks for copyAssetsTo: onStart receives the number of top-level asset entries,
     * and onProgress receives the zero-based index of the entry just copied; the second argument
     * is -1 in both calls made here. onFinished runs once after the loop and is skipped if an
     * exception ends the copy.
     */
    public interface CopyListener {
        void onStart(int max, int progress);
        void onProgress(int max, int progress);
        void onFinished();
    };
    private CopyListener listener;
    boolean cancelled;
    
    /**
     * Created with the application instance when the manager is constructed, so SApplication must
     * be initialised first; copyAssetsTo clears the sample rows and copyAssetEntry inserts them.
     */
    private DownloadDao downloadDb = new DownloadDao(SApplication.getInstance());

    public CopyListener getListener() {
        return listener;
    }

    public void setListener(CopyListener listener) {
        this.listener = listener;
    }
    
    /**
     * Returns the target folder path even when the copy fails part way, because errors are only
     * logged. Entries copied before an exception stay on disk and in the database.
     */
    public String copyAssetsTo(File path) {
        try {
            if (!path.exists()) {
                path.mkdirs();
            }
            // Lists only the top-level names in the assets root; folder names among them are
            // expanded later by copyAssetEntry.
            String[] fileNames = SApplication.getInstance().getAssets().list("");
            int nfiles = fileNames.length;
            
            if (listener != null) {
                listener.onStart(nfiles, -1);
            }

            String pathName = path.getPath();
            // Old sample rows are removed before copying, so each run records the samples afresh
            // instead of adding to the rows of earlier runs.
            downloadDb.deleteSamples();
            // Creates only a single folder level; mkdir fails if the parent of the download folder
            // is missing.
            File f = new File(SApplication.downloadPath);
            f.mkdir();
            String download = SApplication.samplePath+"download";
            DownLoadModelBean downLoadModelBean=new DownLoadModelBean("local_", download, SApplication.getInstance().getString(R.string.downloadRecord), null);
            downLoadModelBean.file_name = "download";
            downLoadModelBean.source=DownLoadModelBean.resourceSample;
            // k counts the copied entries; the post-increment passes 0 for the first entry and
            // nfiles-1 for the last.
            int k = 0;
            for (int n = 0; n < nfiles; n++) {
                String fname = fileNames[n];
                copyAssetEntry(fname, pathName);
                
                if (listener != null) {
                    listener.onProgress(k++, -1);
                }
            }
            
            if (listener != null) {
                listener.onFinished();
            }
        } catch (Exception e) {
            Log.Err(e);
        }
        return path.getPath();
    }
    
    /**
     * Copies a fixed samplevendor/Sview/sample folder on external storage into path through
     * FileHelper; any exception is logged and is not passed on to the caller.
     */
    public void copyGeneralSamples(File path) {
        try {
            if (!path.exists()) {
                path.mkdirs();
            }
            
            String src = Environment.getExternalStorageDirectory().getPath() + File.separator + "samplevendor/Sview/sample/";
            String dest = path.getPath();
            FileHelper.copyGeneralFile(src, dest);
        } catch (Exception e) {
            Log.Err(e);
        }
    }
    
    /** Deletes the folder with everything in it. */
    public void deleteDirectory(File dir) {
        // listFiles returns null for a plain file or a folder that cannot be listed; in that case
        // the loop is skipped and only the final delete runs.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        // The delete results are not checked, and a folder that still has children after the loop
        // stays in place.
        dir.delete();
    }

    /** Deletes the plain files directly in the folder; its subfolders stay. */
    public void deleteFiles(File dir) {
        // As in deleteDirectory, a missing or non-directory dir gives null here, and nothing is
        // deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    child.delete();
                }
            }
        }
    }

    /**
     * Returns the absolute paths of the readable direct children of rootPath, folders first and
     * then files, each group ordered by name ignoring case. A missing root or any exception gives
     * an empty array.
     */
    public String[] listFiles(String rootPath)
    {
        Log.Info("getFiles:" + rootPath);
        ArrayList<String> list=new ArrayList<String>();
        try {
            File rootFile = new File(rootPath);
            if (rootFile.exists()) {
                File[] files = rootFile.listFiles();
                if (files != null) {
                    Log.Info("Files = " + files.length);
                    // Example: children b.svl, A.stl, docs and Images sort as docs, Images, A.stl,
                    // b.svl.
                    Arrays.sort(files, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            File f1 = (File) o1;
                            File f2 = (File) o2;
                            
                            if (f1.isDirectory()) {
                                if (f2.isDirectory()) {
                                    return f1.getName().compareToIgnoreCase(f2.getName());
                                }
                                else {
                                    return -1;    // folder comes first
                                }
                            }
                            else if (f2.isDirectory()) {
                                return 1;
                            }
                            else {
                                return f1.getName().compareToIgnoreCase(f2.getName());
                            }
                        }
                    });
                    for (File file : files) {
                        // Unreadable entries are dropped after sorting, so the output keeps the
                        // sorted order.
                        if(file.canRead()){
                            list.add(file.getAbsolutePath());
                        }
                    }
                }
            }
        }
        catch(SecurityException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return list.toArray(new String[0]);
        
    }
    
    /**
     * Replaces the cached fileInfo on every call and returns the new object.
     */
    public SFileInfo loadFileInfo(Uri uri) {
        fileInfo = new SFileInfo(uri);
    	
        return fileInfo;
    }
    /**
     * 把assets复制出来（样本模型和图片）
     */
    private void copyAssetEntry(String fname, String path) throws IOException {
        // These fixed names are asset folders, and any other name is handled as a single asset
        // file. A folder's contents are copied only one level deep, into path/name.
        if(!(fname.equals("3ds") || fname.equals("ms3d") || fname.equals("obj")||fname.equals("tooth")
        		||fname.equals("bearing") ||fname.equals("02") ||fname.equals("03")||fname.equals("house1")||fname.equals("ProcessDemo")) 
        		) {
        	
        	// The extension is the lower-cased text after the last dot; a name with no dot yields
        	// the whole name, which matches the list below only if it equals one of the listed
        	// extensions.
        	String fileExtention = fname.substring(fname.lastIndexOf(".") + 1).toLowerCase();
        	// Only assets with these extensions are copied, and other top-level assets are skipped
        	// entirely.
        	if (fileExtention.equals("svp")|| fileExtention.equals("xml")|| fileExtention.equals("stl")
            		|| fileExtention.equals("svl2") || fileExtention.equals("ttf") || fileExtention.equals("svl")||fileExtention.equals("svlx")||fileExtention.equals("mimag")||
            		fileExtention.equals("obj")|| fileExtention.equals("mtl") || fileExtention.equals("task")|| fileExtention.equals("bmp")||
            		fileExtention.equals("dwg")||fileExtention.equals("dxf")||fileExtention.equals("jpg")||fileExtention.equals("ini") ||
            		fileExtention.equals("png")|| fileExtention.equals("stp")|| fileExtention.equals("1")|| fileExtention.equals("part")|| fileExtention.equals("sldprt")) {
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String fullname = path + File.separator + fname;
                File f = new File(fullname);
                // An existing copy is deleted first, and FileOutputStream then creates the file
                // again, so the copy starts empty.
                if (!f.exists()) {
                    f.createNewFile();
                }
                else {
                    f.delete();
                }
                InputStream in = SApplication.getInstance().getAssets().open(fname);
                OutputStream out = new FileOutputStream(f);
                
                int read;
                byte[] buf = new byte[1024];
                // Copies in 1 KB chunks until read returns 0 or -1.
                while ((read = in.read(buf)) > 0) {
                    out.write(buf, 0, read);
                }
                
                //判断文件是否支持预览
                if (fname.contains(".")) { 
                   // suffix keeps the leading dot, e.g. .svl for a.svl, and must match an entry of
                   // supportedExtensions exactly, including case.
                   String suffix = fname.substring(fname.lastIndexOf(".")); 
                   // A copied model with a supported extension is registered as a sample. Its
                   // thumbnail path is the full file path with ".png" appended.
                   if (supportedExtensions.contains(suffix)) {
                	   // The row is recorded with the copied file's absolute path, the asset name,
                	   // its MD5 and the sample source marker.
                	   DownLoadModelBean downLoadModelBean=new DownLoadModelBean("local_", f.getAbsolutePath(), fname, null);
                	   snapBase = f.getAbsolutePath();
                	   downLoadModelBean.file_name = fname;
                	   downLoadModelBean.file_md5=FileMd5Util.computeMd5(f);
                	   downLoadModelBean.snap_path = snapBase + ".png";
                       downLoadModelBean.source=DownLoadModelBean.resourceSample;
                	   downloadDb.insert(downLoadModelBean);
                   }
                }
                
                // 先关闭模型文件的流，再复制缩略图
                out.close();
                in.close();
                
                // The thumbnail asset is named after the full file name plus ".png", for example
                // "a.svl.png". The registered snap_path is that same path.
                String png=fullname+".png";
                File file = new File(png);
                // The old thumbnail is deleted before the asset is looked up, so if the model has
                // no thumbnail asset, no thumbnail file remains on disk.
                if (file.exists()) {
                	file.delete();
                } 
                // A missing thumbnail asset makes open throw FileNotFoundException, which is
                // ignored, so the model copy still stands.
                try {
                	in = SApplication.getInstance().getAssets().open(fname+".png");
                	if (in != null) {
	                	file.createNewFile();
	                    out = new FileOutputStream(file);
	                    while ((read = in.read(buf)) != -1) {
	                        out.write(buf, 0, read);
	                    }
                	}
                } catch (FileNotFoundException e) {
            	} finally {	
            		out.flush();
            		out.close();
            		in.close();
            	} 
            }
        }
        else {
        	// Folder branch: the folder is made with mkdir, so path must already exist, which
        	// copyAssetsTo ensures; list returns only the folder's direct children.
        	String fold = path + "/" + fname;
        	String[] files = SApplication.getInstance().getAssets().list(fname);
        	File file = new File(fold);
        	file.mkdir();
        	for (String entry : files) {
        		File f = new File(fold + "/" + entry);
        		// As for top-level files, an old copy is removed before the new one is written.
        		if (f.exists()) {
        			f.delete();
        		}
        		InputStream in = SApplication.getInstance().getAssets().open(fname+ File.separator + entry);
        		f.createNewFile();
        		OutputStream out = new FileOutputStream(f);
        		
        		int read;
        		byte[] buf = new byte[1024];
        		while ((read = in.read(buf)) > 0) {
        			out.write(buf, 0, read);
        		}
        		
                //判断文件是否支持预览
                if (entry.contains(".")) {
                 String suffix = entry.substring(entry.lastIndexOf(".")); 
                 // A .dwg file inside the bearing folder under SApplication.samplePath is copied
                 // but not recorded; other entries with a supported suffix are recorded.
                 if (suffix.equals(".dwg") && f.getParent().equals(SApplication.samplePath + "bearing")) {
                 } else if (supportedExtensions.contains(suffix)) {
                	 DownLoadModelBean downLoadModelBean=new DownLoadModelBean("local_", f.getAbsolutePath(), entry, null);
                     // Unlike for a top-level file, this thumbnail path drops the model's
                     // extension: a recorded bearing/a.svl gets bearing/a.png as its snap_path.
                     snapBase = f.getAbsolutePath().substring(0,
 							f.getAbsolutePath().lastIndexOf("."));
                     downLoadModelBean.file_name = entry;
                     downLoadModelBean.file_md5=FileMd5Util.computeMd5(f);
                     downLoadModelBean.snap_path = snapBase + ".png";
                     downLoadModelBean.source=DownLoadModelBean.resourceSample;
                     downloadDb.insert(downLoadModelBean);
                 }
                }
                
                // 先关闭模型文件的流，再复制缩略图
                out.close();
                in.close();
                
	            try {
	                    // fold without its last segment is path, so the thumbnail asset
	                    // fname/entry.png is written as path/entry.png, beside the asset folder
	                    // and not inside it; e.g. bearing/a.svl.png becomes path/a.svl.png.
	                    String png = fold.substring(0, fold.lastIndexOf("/"))
	                            + "/" + entry + ".png";
	                    File pngFile = new File(png);
	                    if (pngFile.exists()) {
	                            pngFile.delete();
	                    }
	                    in = SApplication.getInstance().getAssets()
	                            .open(fname + "/" + entry + ".png");
	                    pngFile.createNewFile();
	                    out = new FileOutputStream(pngFile);
	                    while ((read = in.read(buf)) != -1) {
	                            out.write(buf, 0, read);
	                    }
	            } catch (FileNotFoundException e) {
	            } finally {
	            	out.flush();
	                    out.close();
	                    in.close();
	            }
	            
        	}
        }
    }
    
    public static String getResourceUri(int resource) {
        Resources r = SApplication.getInstance().getResources();
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + 
            r.getResourcePackageName(resource) + "/" + 
            r.getResourceTypeName(resource) + "/" + 
            r.getResourceEntryName(resource);
    }
    
    /**
     * Looks for a thumbnail file named filePath plus .png. When none exists, it falls back to a
     * bundled icon chosen by the lower-cased extension: stl gets sview_stl_icon, and svl, svl2 and
     * every other extension get sview_svl_icon.
     */
    public static Bitmap loadThumbnail(String filePath) {
    	String fname = filePath.substring(filePath.lastIndexOf("\\") + 1)+ ".png";
        Bitmap  bitmap = null;
        File file = new File(filePath+ ".png");
        if(file.exists()){
        	bitmap=BitmapFactory.decodeFile(fname);
        }else {
        	String name = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
            String fileExtention = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
            if (fileExtention.equals("svl")) {
            	bitmap=BitmapFactory.decodeResource(SApplication.getInstance().getResources(), ResUtil.getDrawableId(SApplication.getInstance(), "sview_svl_icon"));
            }else if (fileExtention.equals("stl")) {
            	bitmap=BitmapFactory.decodeResource(SApplication.getInstance().getResources(), ResUtil.getDrawableId(SApplication.getInstance(), "sview_stl_icon"));
            }else if (fileExtention.equals("svl2")) {
            	bitmap=BitmapFactory.decodeResource(SApplication.getInstance().getResources(), ResUtil.getDrawableId(SApplication.getInstance(), "sview_svl_icon"));
            } else {
            	bitmap=BitmapFactory.decodeResource(SApplication.getInstance().getResources(), ResUtil.getDrawableId(SApplication.getInstance(), "sview_svl_icon"));
            }
        }
        return bitmap;
    }
  
}
