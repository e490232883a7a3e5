/*
 * Keeps upload history as an XML file of file elements under an uploadfiles root, each holding
 * name, date, size, path, info and url text. saveHistory rewrites the whole file from a list,
 * loadHistory parses it back into beans in file order, and addHistory chains the two to put a new
 * entry first. Every operation reads or rewrites the full file, and errors are printed rather than
 * thrown.
 */
package ht.sview.util;

import android.util.Xml;

import ht.sview.SApplication;
import ht.sview.quicktransfer.UpLoadHistoryBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 上传历史记录stroe
 */
public class UploadHistoryStore {
	/**
	 * Read once when the class loads; the file name is appended with no separator, so this path
	 * must end with one.
	 */
	static String storageDir = SApplication.workingPath;
	/**
	 * 保存上传历史记录到xml文件
	 * @param fileupLoadHistoryBeans
	 */
	public static void saveHistory(List<UpLoadHistoryBean> fileupLoadHistoryBeans)
	{
		XmlSerializer serializer = Xml.newSerializer();
		try
		{
			serializer.setOutput(new FileOutputStream(new File(storageDir+"fileupload.xml")),"utf-8");
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "uploadfiles");
			// A null or empty list still writes an empty uploadfiles root, which loadHistory
			// relies on to create a missing file.
			if(fileupLoadHistoryBeans!=null&&fileupLoadHistoryBeans.size()>0){
				for(UpLoadHistoryBean fileupLoadHistoryBean:fileupLoadHistoryBeans){
					serializer.startTag(null, "file");
					serializer.startTag(null, "filename");
					serializer.text(fileupLoadHistoryBean.fileName);
					serializer.endTag(null, "filename");
					serializer.startTag(null, "filedate");
					serializer.text(fileupLoadHistoryBean.uploadDate);
					serializer.endTag(null, "filedate");
					serializer.startTag(null, "filesize");
					serializer.text(fileupLoadHistoryBean.fileSize);
					serializer.endTag(null, "filesize");
					serializer.startTag(null, "filepath");
					serializer.text(fileupLoadHistoryBean.filePath);
					serializer.endTag(null, "filepath");
					serializer.startTag(null, "fileinfo");
					serializer.text(fileupLoadHistoryBean.fileInfo);
					serializer.endTag(null, "fileinfo");
					serializer.startTag(null, "url");
					serializer.text(fileupLoadHistoryBean.url);
					serializer.endTag(null, "url");
					serializer.endTag(null, "file");
				}
			}
			serializer.endTag(null, "uploadfiles");
			serializer.endDocument();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public static List<UpLoadHistoryBean> loadHistory(){
		UpLoadHistoryBean fileupLoadHistoryBean = null;
		List<UpLoadHistoryBean> fileupLoadHistoryBeans = new ArrayList<UpLoadHistoryBean>();
		File file=new File(storageDir+"fileupload.xml");
		// A missing file is first written empty, so a first load parses an empty root and returns
		// an empty list.
		if(!file.exists()){
			saveHistory(null);
		}
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(new FileInputStream(file),"utf-8");
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					// Each file start tag begins a new bean; nextText() moves the parser past a
					// field's text to its end tag.
					if ("uploadfiles".equals(pullParser.getName()))
						fileupLoadHistoryBeans = new ArrayList<UpLoadHistoryBean>();
					else if ("file".equals(pullParser.getName()))
						fileupLoadHistoryBean = new UpLoadHistoryBean();
					else if ("filename".equals(pullParser.getName()))
						fileupLoadHistoryBean.fileName = pullParser.nextText();
					else if ("filedate".equals(pullParser.getName()))
						fileupLoadHistoryBean.uploadDate = pullParser.nextText();
					else if ("filesize".equals(pullParser.getName()))
						fileupLoadHistoryBean.fileSize = pullParser.nextText();
					else if ("filepath".equals(pullParser.getName()))
						fileupLoadHistoryBean.filePath = pullParser.nextText();
					else if ("fileinfo".equals(pullParser.getName()))
						fileupLoadHistoryBean.fileInfo = pullParser.nextText();
					else if("url".equals(pullParser.getName()))
						fileupLoadHistoryBean.url=pullParser.nextText();
					break;
				case XmlPullParser.END_TAG:
					// The bean is stored only at its closing file tag, after all its fields are
					// set.
					if ("file".equals(pullParser.getName())) {
						fileupLoadHistoryBeans.add(fileupLoadHistoryBean);
					}
					break;
				}
				event = pullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On a read or parse error, the beans gathered so far are returned.
		return fileupLoadHistoryBeans;
	}
	/**
	 * 增加历史记录
	 * @param fileupLoadHistoryBean
	 */
	public static void addHistory(UpLoadHistoryBean fileupLoadHistoryBean){
		List<UpLoadHistoryBean> fileupLoadHistoryBeans = loadHistory();
		// Index 0 keeps the newest entry first; the whole list is then written back.
		fileupLoadHistoryBeans.add(0,fileupLoadHistoryBean);
		saveHistory(fileupLoadHistoryBeans);
	}
}
