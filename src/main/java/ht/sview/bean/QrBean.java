/*
 * Models a reply about a QR code: a status, a message, the QR image path, a file name, a view path
 * and a user file id, all reached through getters and setters. Gson fills these private fields by
 * matching JSON keys to field names.
 */
package ht.sview.bean;

import com.google.gson.annotations.SerializedName;

public class QrBean {

    /**
     * return is a Java keyword, so Gson's SerializedName maps the JSON key "return" onto returnX.
     */
    @SerializedName(value = "return")
    private String returnX;
    private String msg;
    private String qrcodepath;
    private String filename;
    private String viewpath;
    private String userfileid;


    public String getReturnX() {
        return returnX;
    }

    public void setReturnX(String returnX) {
        this.returnX = returnX;
    }

    public String getUserfileid() {
        return userfileid;
    }

    public void setUserfileid(String userfileid) {
        this.userfileid = userfileid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getViewpath() {
        return viewpath;
    }

    public void setViewpath(String viewpath) {
        this.viewpath = viewpath;
    }

    public String getQrcodepath() {
        return qrcodepath;
    }

    public void setQrcodepath(String qrcodepath) {
        this.qrcodepath = qrcodepath;
    }


    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
