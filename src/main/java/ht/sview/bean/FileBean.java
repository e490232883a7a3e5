/*
 * Describes a server-side file or folder entry: ids, a parent folder, an MD5, a type, a size, a
 * name, permission flags, a description, an image, a modification time and tags. equals decides
 * identity first by type, then by folderid for folders or by userfileid for everything else;
 * hashCode stays with Object.
 */
package ht.sview.bean;

import java.util.ArrayList;

public class FileBean {

    public String folderid;
    public String parentfolderid;
    public String userfileid;
    public String filemd5;
    public String type;
    public String filesize;
    public String name;
    public String isallowedconvert;
    public String desc;
    public String imageurl;
    public String modifytime;
    public String isconverted;
    public String isallowedaddfile;
    public ArrayList<LabelBean.TagsBean> tags = new ArrayList<LabelBean.TagsBean>();

    public void setTags(ArrayList<LabelBean.TagsBean> array) {
        tags = array;
    }

    public FileBean() {
        super();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        FileBean other = (FileBean) o;
        // Entries of different types are never equal. When type is "folder" only folderid is
        // compared, otherwise only userfileid, so two files with the same userfileid but different
        // names are equal. type and the compared id must be non-null on this object.
        if (this.type.equals(other.type)) {
            if(this.type.equals("folder")){
                if (!folderid.equals(other.folderid)) {
                    return false;
                }
            }else{
                if (!userfileid.equals(other.userfileid)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

}
