/*
 * Tracks one file download: the request url and parameters, byte positions, start and end times,
 * size, MD5, a tag, a status, names, a parent folder, a snapshot, a local address and a source,
 * plus a float progress. Two beans are equal when their file_tag matches, and compareTo orders
 * them by end_time from greatest to least. The getters and setters read and write the same public
 * fields, so both ways of access see the same state.
 */
package ht.sview.bean;

public class FileDownloadBean implements Comparable<FileDownloadBean>{
    public static String MODELSPACE = "1";//模型空间
    public static String MODELCONVERT = "2";//模型格式
    
    /**
     * Integer codes 1, 2 and 3 of the same kind as download_status; the no-arg constructor leaves
     * download_status at 0, which matches none of them.
     */
    public static int LOADING = 1;
    public static int PAUSE = 2;
    public static int FINISH = 3;
    /**
     * Boxed, so it can be null; the no-arg constructor leaves it null.
     */
    public Long id;
    public String url;
    public String urlParams;
    /**
     * Both positions default to 0 and are stored exactly as passed; this class does not check how
     * they relate to each other.
     */
    public long start_position;
    public long end_position;
    public String start_time;
    public String end_time;
    public String file_size;
    public String file_md5;
    public String file_tag;
    public int download_status;
    public String file_name;
    public String file_nick_name;
    public String file_parent_folder;
    public String file_snap;
    public String file_address;
    public String source;

    public FileDownloadBean() {
        super();
    }
    
    

    /**
     * Copies each argument into the field of the same name; progress is not a parameter and starts
     * at 0.
     */
    public FileDownloadBean(Long id, String url, String urlParams,
            long start_position, long end_position, String start_time,
            String end_time, String file_size, String file_md5,
            String file_tag, int download_status, String file_name,
            String file_nick_name, String file_parent_folder,
            String file_snap, String file_address,String source) {
        super();
        this.id = id;
        this.url = url;
        this.urlParams = urlParams;
        this.start_position = start_position;
        this.end_position = end_position;
        this.start_time = start_time;
        this.end_time = end_time;
        this.file_size = file_size;
        this.file_md5 = file_md5;
        this.file_tag = file_tag;
        this.download_status = download_status;
        this.file_name = file_name;
        this.file_nick_name = file_nick_name;
        this.file_parent_folder = file_parent_folder;
        this.file_snap = file_snap;
        this.file_address = file_address;
        this.source = source;
    }



    /**
     * Neither constructor sets it, so it starts at 0 and changes only by direct assignment.
     */
    public float progress = 0;

    @Override
    public boolean equals(Object o) {
        // Compares only file_tag, so two beans with different urls but the same tag are equal, and
        // List.contains, indexOf and remove find a bean by its tag. o must be a FileDownloadBean
        // and this.file_tag must be non-null; otherwise a ClassCastException or a
        // NullPointerException is thrown.
        FileDownloadBean other = (FileDownloadBean) o;
        if (!this.file_tag.equals(other.file_tag)) {
            return false;
        }
        return true;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlParams() {
        return urlParams;
    }

    public void setUrlParams(String urlParams) {
        this.urlParams = urlParams;
    }

    public long getStart_position() {
        return start_position;
    }

    public void setStart_position(long start_position) {
        this.start_position = start_position;
    }

    public long getEnd_position() {
        return end_position;
    }

    public void setEnd_position(long end_position) {
        this.end_position = end_position;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getFile_md5() {
        return file_md5;
    }

    public void setFile_md5(String file_md5) {
        this.file_md5 = file_md5;
    }

    public String getFile_tag() {
        return file_tag;
    }

    public void setFile_tag(String file_tag) {
        this.file_tag = file_tag;
    }

    public int getDownload_status() {
        return download_status;
    }

    public void setDownload_status(int download_status) {
        this.download_status = download_status;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_nick_name() {
        return file_nick_name;
    }

    public void setFile_nick_name(String file_nick_name) {
        this.file_nick_name = file_nick_name;
    }

    public String getFile_parent_folder() {
        return file_parent_folder;
    }

    public void setFile_parent_folder(String file_parent_folder) {
        this.file_parent_folder = file_parent_folder;
    }

    public String getFile_snap() {
        return file_snap;
    }

    public void setFile_snap(String file_snap) {
        this.file_snap = file_snap;
    }

    public String getFile_address() {
        return file_address;
    }

    public void setFile_address(String file_address) {
        this.file_address = file_address;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
    
    

    @Override
    public int compareTo(FileDownloadBean another) {
        // Reverses natural string order by comparing another's end_time to this one, so
        // Collections.sort puts the greatest end_time first. For times written as fixed-width
        // year-to-second strings, that means the latest first. Both end_time values must be
        // non-null.
        return another.end_time.compareTo(end_time);
    }

}
