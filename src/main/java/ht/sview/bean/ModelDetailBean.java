/*
 * Describes a model entry: a local path, names, a snapshot path, a folder flag, a network id,
 * download paths, a creation time, a size and a network flag. It implements Serializable, and
 * equals treats two entries as the same model when both filePath and fileName match.
 */
package ht.sview.bean;

import java.io.Serializable;

public class ModelDetailBean implements Serializable{ 
	
	private static final long serialVersionUID = 1L; 
	
	public String filePath;
	public String fileName;
	public String fileNickName;
	public String fileSnapPath;
	
	public boolean isFolder = false;
    public String netID;
    public String downloadPath;
    public String imageDownloadPath;
    public String createTime;
    public String fileSize;
    public boolean isNetModel = false;
    
    public ModelDetailBean(){
        
    }
    
	public ModelDetailBean(String filePath, String fileName,
			String fileNickName, String fileSnapPath) {
		super();
		this.filePath = filePath;
		this.fileName = fileName;
		this.fileNickName = fileNickName;
		this.fileSnapPath = fileSnapPath;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof ModelDetailBean) {
			ModelDetailBean model = (ModelDetailBean) o;
			// Only the other object's filePath and fileName are checked for null; when either is
			// null, the method falls back to identity. Two beans with filePath "/m" and fileName
			// "a.svl" are equal even if their nicknames differ, while a bean with a null fileName
			// equals only itself.
			if (model.filePath != null && model.fileName != null) {
				if (model.filePath.equals(this.filePath)&&model.fileName.equals(this.fileName)) {
					return true;
				} else {
					return false;
				}
			} else {
				return super.equals(o);
			}
		} else {
			return super.equals(o);
		}
	}

	@Override
	public String toString() {
		return "ModelDetailBean{" +
				"filePath='" + filePath + '\'' +
				", fileName='" + fileName + '\'' +
				", fileNickName='" + fileNickName + '\'' +
				", fileSnapPath='" + fileSnapPath + '\'' +
				", isFolder=" + isFolder +
				", netID='" + netID + '\'' +
				", downloadPath='" + downloadPath + '\'' +
				", imageDownloadPath='" + imageDownloadPath + '\'' +
				", createTime='" + createTime + '\'' +
				", fileSize='" + fileSize + '\'' +
				", isNetModel=" + isNetModel +
				'}';
	}
}
