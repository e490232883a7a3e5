/*
 * Records one model file on the device: a cache uuid, a share id, paths, names, an MD5, a type, a
 * source, a status and a creation timestamp. Both argument constructors derive file_name and
 * file_type from the path and stamp date with the current time. The static strings are source
 * labels such as "meeting", which the second constructor writes into source. The class implements
 * Serializable with a fixed serialVersionUID.
 */
package ht.sview.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 联网之后我的模型列表
 * 
 */
public class DownLoadModelBean implements Serializable{ 
	
	private static final long serialVersionUID = 1L; 
	
	public int _id;
	public String uuid;//缓存uuid
	public String shareid;//文件id
	public String file_path;//文件路径
	public String snap_path;//截屏所在路径
	public String file_name;
	public String convert_name;
	public String file_nickname;//文件名称
	public String desc;//描述
	public String date;
    public String source;
    public String file_md5;//文件MD5
    public String file_type ;
    public static String resourceSample = "sample";
    public static String resourceTrend = "trend";
    public static String resourceMeeting = "meeting";
    public static String resourceSpace = "space";
    public static String resourceCloud = "cloud";
    public static String netSample = "netSample";
    public static String resourceMuFeng = "mufeng";
    public static String resourceQRCode = "qrcode";
    public static String resourceConvert = "convert";
    public static String resuorceScanHistory = "scanHistory";
    public int file_status;
    public String svp_path; 

    public DownLoadModelBean(){
        
    }
    
	public DownLoadModelBean(String uuid,String file_path,String file_nickname, String file_md5) {
		this.uuid = uuid;
		this.file_path = file_path;
		this.file_md5 = file_md5;
		// Takes everything after the last slash, so "/sdcard/m/part.svl" gives "part.svl". With no
		// slash, lastIndexOf gives -1, so the whole path is kept; file_path must not be null.
		this.file_name = file_path.substring(file_path.lastIndexOf("/")+1);
		// Cut from the full path, so "/sdcard/m/part.svl" gives "svl"; a path with no dot yields
		// the whole path.
		this.file_type = file_path.substring(file_path.lastIndexOf(".")+1);
		// A null or empty nickname falls back to the derived file name.
		if(TextUtils.isEmpty(file_nickname)) {
			this.file_nickname = file_name;
		}else{
			this.file_nickname = file_nickname;
		}
		this.date = getNowDate();
	}
	
    public DownLoadModelBean(String uuid,String file_path,String file_nickname, String file_md5,int file_status) {
        this.uuid = uuid;
        this.file_path = file_path;
        // Unlike the other constructor, this one stores the nickname as given, even when it is
        // empty.
        this.file_nickname = file_nickname;
        this.file_md5 = file_md5;
        this.file_name = file_path.substring(file_path.lastIndexOf("/")+1);
        // Cut from file_name rather than the full path; when the name has no dot, the whole name
        // becomes the type, so "/a.b/readme" gives "readme".
        this.file_type = file_name.substring(file_name.lastIndexOf(".")+1);
        this.file_status = file_status;
        this.source = "meeting";
        this.date = getNowDate();
    }
	
	/**
	 * Builds a new formatter on each call and formats the current moment in the default time zone
	 * with the pattern "yyyy-MM-dd HH:mm:ss".
	 */
	private String getNowDate(){
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		return  formatter.format(currentTime);
	}

	@Override
	public String toString() {
		return "DownLoadModelBean [_id=" + _id + ", uuid=" + uuid
				+ ", file_path=" + file_path + ", snap_path=" + snap_path
				+ ", file_name=" + file_name + ", file_nickname="
				+ file_nickname + ", source=" + source + ", file_md5="
				+ file_md5 + ", file_type=" + file_type + ", file_status="
				+ file_status + ", date=" + date + "]";
	}

}
