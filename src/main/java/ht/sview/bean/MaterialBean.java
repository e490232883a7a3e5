package ht.sview.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply of material/getmaterial: one page of material categories or materials (rows) and the
 * total count for paging.
 */
public class MaterialBean {

    /**
     * Mapped by name because return is a Java keyword.
     */
    @SerializedName("return")
    private String returnX;
    private String msg;
    /**
     * Stays 0 when the reply has no total.
     */
    private int total;
    /**
     * Starts empty, so a reply without rows gives an empty list. An explicit null still replaces
     * it.
     */
    private List<RowsBean> rows = new ArrayList<RowsBean>();

    public String getReturnX() {
        return returnX;
    }

    public String getMsg() {
        return msg;
    }

    public int getTotal() {
        return total;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    /**
     * A category (id, name) or a material (name, picture of the material).
     */
    public static class RowsBean {
        private String id;
        private String name;
        private String materialimage;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMaterialimage() {
            return materialimage;
        }
    }
}
