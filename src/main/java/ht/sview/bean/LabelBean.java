package ht.sview.bean;

import java.util.ArrayList;

/**
 * A tag group from the server's tag list ("tags/list"): a group name and its tags.
 */
public class LabelBean {

    private String name;
    private ArrayList<TagsBean> tags = new ArrayList<TagsBean>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<TagsBean> getTags() {
        // A JSON null or setTags(null) leaves tags null. This swaps in an empty list and keeps it.
        if (tags == null) {
            tags = new ArrayList<TagsBean>();
        }
        return tags;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show here.
     */
    public void setTags(ArrayList<TagsBean> tags) {
        this.tags = tags;
    }

    /**
     * One tag: its number on the server and its name. Two tags are equal when number and name
     * are (selection lists use contains/remove).
     */
    public static class TagsBean implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        private String name;
        /**
         * A tag without a number in the reply keeps 0.
         */
        private int no;

        public TagsBean() {
        }

        public TagsBean(String name, int no) {
            this.name = name;
            this.no = no;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNo() {
            return no;
        }

        public void setNo(int no) {
            this.no = no;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TagsBean)) return false;
            TagsBean other = (TagsBean) o;
            // Number and name must both match. A null name equals only another null name.
            return no == other.no && (name == null ? other.name == null : name.equals(other.name));
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal tags hash alike in sets and maps.
            return 31 * no + (name == null ? 0 : name.hashCode());
        }
    }
}
