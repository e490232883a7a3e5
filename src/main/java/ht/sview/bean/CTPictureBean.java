/*
 * Wraps an imported picture as a display name plus a file path, and turns that path into a scaled
 * Bitmap on demand. The path is read again on every getBintmap call, so setFilePath changes what
 * the next call decodes.
 */
package ht.sview.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ht.svbase.util.ImageHelper;

import java.io.File;

/**
 * 导入的图片
 * 
 * 
 */
public class CTPictureBean {
    private String picName;
    private String filePath;

    public CTPictureBean(String filePath, String picName) {
        super();
        this.filePath = filePath;
        this.picName = picName;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    /**
     * Returns null when no file exists at filePath; otherwise it decodes the whole file, passes
     * the result to ImageHelper.compressImageInScale and returns whatever that method gives back.
     */
    public Bitmap getBintmap() {
        Bitmap compressed = null;
        File f = new File(filePath);
        if (f.exists()) {
            Bitmap bitmap = null;
            bitmap = BitmapFactory.decodeFile(filePath);
            compressed = ImageHelper.compressImageInScale(bitmap);
            // Recycling right after compressing frees the full-size pixels, unless
            // compressImageInScale returned the same bitmap.
            if (bitmap != null && bitmap != compressed) {
                bitmap.recycle();
            }
        }
        return compressed;
    }


    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

}
