/*
 * Describes one file held in the cloud: a network id, a name, model and image paths, a size, a
 * creation time, a flag, a web address, an MD5 and a list of tags. The constructor sends each
 * argument through its setter. It leaves md5 at its empty default and does not touch tags, so both
 * must be set afterwards. The class implements Serializable with a fixed serialVersionUID.
 */
package ht.sview.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CloudFile implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Every string starts empty except createtime, which stays null until set; the constructor
     * then overwrites all of them but md5 with the passed values, which may themselves be null.
     */
    private String netID = "";
    private String name = "";
    private String svlfilepathX = "";
    /**
     * Always "svl": no setter or constructor argument changes it, so getType returns this value
     * for every instance.
     */
    private String filetype = "svl";
    private String imagefilepathX = "";
    private String svlSize = "";
    private String createtime;
    private String jewelFlag = "";
    private String webUrl = "";
    private String md5 = "";

    public String getJewelFlag() {
        return jewelFlag;
    }

    public void setJewelFlag(String jewelFlag) {
        this.jewelFlag = jewelFlag;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    /**
     * Public, starts as an empty list for each instance, and is replaced by reference by setTags.
     */
    public ArrayList<LabelBean.TagsBean> tags = new ArrayList<LabelBean.TagsBean>();

    public CloudFile(String netID, String name, String svlfilepathX,
            String image, String svlSize, String createtime, String jewelFlag,
            String webUrl) {
        setID(netID);
        setName(name);
        setSvlfilepathX(svlfilepathX);
        setImage(image);
        setSvlSize(svlSize);
        setCreatetime(createtime);
        setJewelFlag(jewelFlag);
        setWebUrl(webUrl);
    }

    public void setTags(ArrayList<LabelBean.TagsBean> array) {
        tags = array;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getID() {
        return netID;
    }

    public void setID(String netID) {
        this.netID = netID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSvlfilepathX() {
        return svlfilepathX;
    }

    public void setSvlfilepathX(String svlfilepathX) {
        this.svlfilepathX = svlfilepathX;
    }

    /**
     * Returns the same field as getName.
     */
    public String getFileName() {
        return name;
    }

    public String getType() {
        return filetype;
    }

    public String getImage() {
        return imagefilepathX;
    }

    public void setImage(String imagefilepathX) {
        this.imagefilepathX = imagefilepathX;
    }

    public String getSvlSize() {
        return svlSize;
    }

    public void setSvlSize(String svlSize) {
        this.svlSize = svlSize;
    }

    @Override
    public String toString() {
        // Leaves out createtime, jewelFlag, webUrl and tags.
        return "CloudFile [netID=" + netID + ", name=" + name
                + ", svlfilepathX=" + svlfilepathX + ", filetype=" + filetype
                + ", imagefilepathX=" + imagefilepathX + ", svlSize=" + svlSize
                + ",md5="+md5+"]";
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

}
