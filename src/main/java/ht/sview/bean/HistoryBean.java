/*
 * Holds one history entry filled from the server's reply, with plain getters and setters. Every
 * field, id and createtime included, is kept as a string.
 */
package ht.sview.bean;

/**
 * One entry of the user's model history (history/list).
 */
public class HistoryBean {

    /**
     * Kept as a String, so two ids match by text equality, not numeric value.
     */
    private String id;
    private String name;
    private String description;
    private String md5;
    private String fileurl;
    /**
     * Held exactly as the server sends it; nothing here parses or checks its format.
     */
    private String createtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
