/*
 * Stand-in for the uuch ad-dialog library (com.uuch.adlibrary, not on Maven Central), which the
 * app names only by obfuscated names: a dialog that pages through ad images over the screen.
 */
/* The page transformer of the ad pager: pages fade and shrink as they leave. */
package com.uuch.adlibrary.b;

import android.support.v4.view.ViewPager;
import android.view.View;

public class a_2 implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        float visible = Math.max(0f, 1f - Math.abs(position));
        page.setAlpha(visible);
        float scale = 0.85f + 0.15f * visible;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
