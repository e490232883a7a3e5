/*
 * Bitmap helpers. cropCenterSquare scales an image so its shorter side equals a given length and
 * cuts out the centred square. saveAsPng decodes a file, passes it through that crop and writes
 * the result as PNG under the app's snap/image folder. It returns the target's absolute path
 * whether or not the write succeeded.
 */
package ht.sview.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ht.sview.SApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {


    //centerCrop image to square
    public static Bitmap cropCenterSquare(Bitmap image,int sideLength){
        // Stays null for a null image, and a non-positive side or a failed scale or crop also
        // yields null.
        Bitmap cropped_image = null;

        if (image != null){

            if (sideLength <=0){
                return null;
            }

            int w = image.getWidth();
            int h = image.getHeight();

            // image not larger than the side on both axes: return it unchanged
            if (w <= sideLength || h <= sideLength){
                return image;
            }

            int longSide = Math.max(w,h);
            int shortSide = Math.min(w,h);

            // Scales the long side by the same ratio as the short one: for 400×200 and side 100,
            // scaledSide = 400*100/200 = 200.
            int scaledSide = longSide*sideLength/shortSide;

            // The first value is used as the width and the second as the height, so a 400×200
            // image becomes 200×100 and a 200×400 one becomes 100×200.
            int drawSideLong = w > h?scaledSide:sideLength;
            int drawSideShort = w > h?sideLength:scaledSide;

            Bitmap scaledImage = null;
            try {
                scaledImage = Bitmap.createScaledBitmap(image,drawSideLong,drawSideShort,true);
            } catch (Exception e) {
                return null;
            }

            // Centres the square: for a 200×100 scaled image and side 100, offsetX is 50 and
            // offsetY is 0.
            int offsetX = (drawSideLong - sideLength)/2;
            int offsetY = (drawSideShort - sideLength)/2;

            try {
                cropped_image = Bitmap.createBitmap(scaledImage,offsetX,offsetY,sideLength, sideLength);
                scaledImage.recycle();
            } catch (Exception e) {
                cropped_image = null;
            }
        }

        return cropped_image;
    }

    public static Bitmap loadBitmap (String imagePath){

        return BitmapFactory.decodeFile(imagePath);

    }

    public static String  saveAsPng(String imagePath, String targetFileName){

        Bitmap bitmap = loadBitmap(imagePath);
        // A side of 0 makes cropCenterSquare return null, so the loaded bitmap is written instead.
        Bitmap bitmap_new = cropCenterSquare(bitmap,0);
        if (bitmap_new == null){
            bitmap_new = bitmap;
        }

        String saveFileTo = SApplication.workingPath + "snap/image/";

        File targetFile = new File(saveFileTo + targetFileName);

        try {
            FileOutputStream fos = new FileOutputStream(targetFile);
            if (bitmap_new.compress(Bitmap.CompressFormat.PNG,100,fos)){

                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return targetFile!=null?targetFile.getAbsolutePath():"";
    }

}
