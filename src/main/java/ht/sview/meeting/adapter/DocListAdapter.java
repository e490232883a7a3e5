/*
 * Lists shared documents, giving each one a thumbnail image plus the author and time taken from
 * its title. The title is split on "~~" to get a file name under the docs folder. If that file is
 * missing or empty, the page bytes already held on the document are written to it. If there are no
 * bytes, the adapter asks docCommon to switch to that document and broadcasts an update intent,
 * leaving the row without an image for now. Once a file exists it is shown through the shared
 * image loader.
 */
package ht.sview.meeting.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirozo.conference.common.impl.DocCommonImpl;
import com.prirozo.conference.domain.DocBean;
import com.prirozo.conference.domain.PageBean;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.frame.SViewFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DocListAdapter extends BaseAdapter {
	Context context;
	ArrayList<DocBean> docs;
	LayoutInflater inflater;
	TextView authorView;
	TextView timeView;

	/**
	 * These fields are reused across getView calls. author and time keep the previous row's values
	 * whenever a title has fewer than three "~~" parts.
	 */
	String docFileName = "";
	String docPath = "";
	String author = "";
	String time = "";

	DocBean doc;
	DocCommonImpl docCommon;
	
	ImageView imageView;
	public DocListAdapter(Context context, ArrayList<DocBean> docs, DocCommonImpl docCommon) {
		super();
		this.context = context;
		this.docs = docs;
		this.docCommon = docCommon;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return docs.size();
	}

	@Override
	public Object getItem(int position) {
		return docs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The loading placeholder is only set on a freshly inflated row. A recycled row keeps its
		// old image until the loader replaces it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_doc_item, null);
			imageView = (ImageView) convertView.findViewById(R.id.id_docImg);
			imageView.setImageResource(R.drawable.isloading);
		}
		imageView = (ImageView) convertView.findViewById(R.id.id_docImg);
		doc = docs.get(position);



		String title = doc.getTitle();
		// The first "~~" part is the file name. For the title "iOSdoc~~u1~~09:30", the file is
		// "iOSdoc.png", the author is "u1" and the time is "09:30". Only names starting with iOS
		// get the .png suffix.
		docFileName = title.split("~~")[0];
		if (docFileName.startsWith("iOS")) {
			docFileName = docFileName + ".png";
		}
		docPath = SApplication.samplePath + "docs/" + docFileName;

		// Author and time are only read when the title has at least three parts; otherwise the
		// previous row's values stay.
		if (title.split("~~").length > 2) {
			author = title.split("~~")[1];
			time = title.split("~~")[2];
		}
		authorView = (TextView) convertView.findViewById(R.id.id_author);
		authorView.setText(author);
		timeView = (TextView) convertView.findViewById(R.id.id_time);
		timeView.setText(time);
		File file = new File(docPath);
		// Comparing canonical paths turns away any name, such as one containing "..", that would
		// resolve outside the docs folder. Such a row is returned with no image written or loaded.
		if (!isInsideDir(new File(SApplication.samplePath + "docs/"), file)) {
			return convertView;
		}
		 if (!file.getParentFile().exists()) {
		 file.getParentFile().mkdirs();
		 }
		// An existing but empty file counts as missing, so a zero-byte leftover is written again.
		if(!file.exists() || file.length() == 0) {
			PageBean pageBean = doc.getPage();
			if(pageBean != null && pageBean.getRawDate() != null) {
				byte[] data = pageBean.getRawDate();
				FileOutputStream fOut = null;
				try {
					fOut = new FileOutputStream(file);
					fOut.write(data, 0, data.length);
					fOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			} else {
				// With no page bytes yet, this asks for the document and broadcasts so the list
				// can be refreshed later. The row returns before any image is loaded.
				docCommon.switchDoc(doc.getDocID());
				Log.d("acmeapp", "还未得到图片");
				context.sendBroadcast(new Intent("self.android.intent.action.updateFile"));
				return convertView;
			}
		}
		// The file URI scheme makes the loader read the local file that was just checked or
		// written.
		SViewFrame.imageLoader.displayImage("file://" + docPath, imageView);
		return convertView;
	}

	/**
	 * True when the file's canonical path lies under dir. The separator added to the base keeps a
	 * sibling such as docs2 from matching docs. An IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}
