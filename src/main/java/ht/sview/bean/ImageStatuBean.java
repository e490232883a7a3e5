package ht.sview.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of share/isExistImage for an opened model: "return" "0" when the server has no
 * snapshot of it yet, and the name of the user who shared it (shown as a watermark).
 */
public class ImageStatuBean {

    /**
     * Mapped by name because return is a Java keyword. Compare it as text ("0"), not as a number.
     */
    @SerializedName("return")
    private String returnX;
    private String msg;
    private String userName;

    public String getReturnX() {
        return returnX;
    }

    public String getMsg() {
        return msg;
    }

    public String getUserName() {
        return userName;
    }
}
