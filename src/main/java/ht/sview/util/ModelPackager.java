/*
 * Bundles a model and its companion files into one .svp zip in the sample directory's tmp folder
 * and returns that zip's path. If the given view has this model loaded and the native layer
 * reports source files, those existing files are packed instead of the single model file. It then
 * adds an .ini file, a .task file and a snapshot when they exist, and for a few sample folders it
 * also adds every sibling file.
 */
package ht.sview.util;

import android.text.TextUtils;

import ht.svbase.natives.ReadNatives;
import ht.svbase.util.Log;
import ht.svbase.util.ZipUtil;
import ht.svbase.views.SView;
import ht.sview.SApplication;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.db.DownloadDao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ModelPackager {
	
	public static String packModel(SView modelView,String modelPath) {
		ArrayList<File> fileArr=new ArrayList<File>();
		List<String> msourceFiles=null;
		
		if (modelView!=null) {
			msourceFiles=ReadNatives.GetSourceFiles(modelView.getNativeViewID());
		}
		
		if (modelView!=null && modelView.getModelFile()!=null && modelView.getModelFile().equals(modelPath) && msourceFiles!=null && msourceFiles.size()>0) {
			for (int i=0;i<msourceFiles.size();i++) {
				File f=new File( msourceFiles.get(i));
				if (f.isFile() && f.exists()) {
					fileArr.add(f);
				}
			}
		} else {
			fileArr.add(new File( modelPath));
		}
		
		//ini
		File iniFile=new File( modelPath+ ".ini");
		if (iniFile.exists()) {
			fileArr.add(iniFile);
		}
		
		//task
		String taskPath=modelPath.substring(0, modelPath.lastIndexOf("."))+ ".task";
		File taskFile=new File(taskPath);
		if (taskFile.exists()) {
			fileArr.add(taskFile);
		}

		//snap
		String snapPath="";
		if (modelView!=null) {
			DownLoadModelBean downloadModelBean = DownloadDao.getInstance(modelView.getContext()).getByFilePath(modelPath);
			if (downloadModelBean!=null && !TextUtils.isEmpty(downloadModelBean.snap_path)) { //快照，默认路径为去掉后缀的模型路径加png
				snapPath=downloadModelBean.snap_path;
			} else {
				snapPath=modelPath.substring(0, modelPath.lastIndexOf("."))+ "png";
			}
		}
		if (new File(snapPath).exists()) {
			fileArr.add(new File(snapPath));
		}
		

		File modelFile=new File(modelPath);
		if (modelFile!=null && modelFile.exists()) {
			String parentDicName=modelFile.getParentFile().getName();
			//这些目录允许多个文件被打包
			if ("tooth".equals(parentDicName) || "bearing".equals(parentDicName) || "processDemo".equals(parentDicName)) {
				File[] files = modelFile.getParentFile().listFiles();
				for(File file:files){
					// The sibling filter compares by suffix, so .svl files and files whose names
					// end with this model's .ini or .task names are left out.
					if(!file.getName().endsWith(".svl") && !file.getName().endsWith(iniFile.getName()) && !file.getName().endsWith(taskFile.getName())){//跳过svl,ini和task文件
						fileArr.add(file);
					}
				}
			}
		}
		
		
		String modelName=new File(modelPath).getName();
		// Models with the same file name in different folders map to the same zip path.
		String zipPath=SApplication.samplePath+"/tmp/"+modelName+".svp"; 
		
		//创建目录
		try {
			File zipFile=new File(zipPath);
		    String dir=zipFile.getParent();
		    File dirDic=new File(dir);
		    if(!dirDic.exists()){//如果不存在 新建
		    	dirDic.mkdirs();
		    }
		} catch (Exception e) {
			Log.Err(e);
		}
		
		try {
			// An IOException is only printed, so the path is returned even when the zip was not
			// written.
			ZipUtil.zipFiles(fileArr.toArray(new File[0]),new File(zipPath));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return new File(zipPath).getPath();
	}
}
