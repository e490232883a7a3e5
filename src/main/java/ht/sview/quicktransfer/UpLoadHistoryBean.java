/*
 * Holds one upload history entry as public strings: name, path, formatted size, upload date,
 * description and download link. It is Serializable so it can travel in an intent extra. Screens
 * read and write the fields directly.
 */
package ht.sview.quicktransfer;

import java.io.Serializable;

public class UpLoadHistoryBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String fileName;
	public String filePath;
	public String fileSize;
	public String uploadDate;
	public String fileInfo;
	public String url;

	/**
	 * Leaves url null; callers assign it separately.
	 */
	public UpLoadHistoryBean(String fileName, String filePath, String fileSize,
			String uploadDate, String fileInfo) {
		super();
		this.fileName = fileName;
		this.filePath = filePath;
		this.fileSize = fileSize;
		this.uploadDate = uploadDate;
		this.fileInfo = fileInfo;
	}

	public UpLoadHistoryBean() {

	}

	@Override
	public String toString() {
		return " fileName=" + fileName + ", filePath=" + filePath
				+ ", fileSize=" + fileSize + ", uploadDate=" + uploadDate
				+ ", fileInfo=" + fileInfo + "fileInfo=" + fileInfo + "url=" + url;
	}
}
