package ht.sview.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Android屏幕相关
 */
public class ScreenHelper2 {

    private boolean isLargeScreen(Context context){
        // Masks the size bits of screenLayout; large and xlarge both compare at or above LARGE.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
