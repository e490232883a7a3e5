/*
 * Gson target for the promotion reply: a return code, a message and a list of entries. Each entry
 * has a title, an image link, a show flag, a web link and a page uri, all kept as strings.
 */
package ht.sview.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply of the promotion call (propa): return code, message and the banners/notices to show.
 */
public class AdBean {

    /**
     * The JSON key is the Java keyword return, so it is mapped onto returnX.
     */
    @SerializedName("return")
    private String returnX;
    private String msg;
    /**
     * Starts as an empty list. Gson keeps it when the key is absent but sets it to null when the
     * JSON holds null.
     */
    private List<ListBean> list = new ArrayList<ListBean>();

    public String getReturnX() {
        return returnX;
    }

    public String getMsg() {
        return msg;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String title;
        private String imgurl;
        private String isShow;
        private String weburl;
        private String pageuri;

        public String getTitle() {
            return title;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getIsShow() {
            return isShow;
        }

        public String getWeburl() {
            return weburl;
        }

        public String getPageuri() {
            return pageuri;
        }
    }
}
