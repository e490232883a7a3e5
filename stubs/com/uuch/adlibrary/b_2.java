/*
 * Stand-in for the uuch ad-dialog library (com.uuch.adlibrary, not on Maven Central), which the
 * app names only by obfuscated names: a dialog that pages through ad images over the screen.
 */
/*
 * b_2(context, ads) builds the dialog; the chained setters keep its settings (a(float) the
 * image's width:height, c(int) the backdrop colour, a(transformer) the page transformer,
 * a(listener) the click listener; the others are kept as given), a(int) shows it and a() closes
 * it. A click on
 * an image reports that ad.
 */
package com.uuch.adlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.uuch.adlibrary.bean.AdInfo;

import java.util.List;

public class b_2 {

    public interface b_3 {
        void a(View view, AdInfo adInfo);
    }

    private final Activity activity;
    private final List<AdInfo> ads;
    private ViewPager.PageTransformer transformer;
    private b_3 listener;
    private float ratio = 3 / 4f;
    private int backColor = Color.argb(0x99, 0, 0, 0);
    private boolean flagC;
    private boolean flagA;
    private boolean flagB = true;
    private int margin;
    private double valueA;
    private double valueB;
    private Dialog dialog;

    public b_2(Activity activity, List<AdInfo> ads) {
        this.activity = activity;
        this.ads = ads;
    }

    public b_2 c(boolean value) {
        flagC = value;
        return this;
    }

    public b_2 a(ViewPager.PageTransformer transformer) {
        this.transformer = transformer;
        return this;
    }

    public b_2 b(int value) {
        margin = value;
        return this;
    }

    public b_2 a(float ratio) {
        this.ratio = ratio;
        return this;
    }

    public b_2 c(int color) {
        this.backColor = color;
        return this;
    }

    public b_2 a(boolean value) {
        flagA = value;
        return this;
    }

    public b_2 b(boolean value) {
        flagB = value;
        return this;
    }

    public b_2 a(double value) {
        valueA = value;
        return this;
    }

    public b_2 b(double value) {
        valueB = value;
        return this;
    }

    public b_2 a(b_3 listener) {
        this.listener = listener;
        return this;
    }

    /** Closes the dialog if it is showing. */
    public void a() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Shows the dialog. */
    public void a(int animation) {
        // The animation argument is never read, so the dialog appears without an entry animation,
        // unlike the library, which uses it to choose how the dialog comes in.
        if (ads == null || ads.isEmpty() || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewPager pager = new ViewPager(activity);
        if (transformer != null) {
            pager.setPageTransformer(false, transformer);
        }
        pager.setPageMargin(margin);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return ads.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final AdInfo ad = ads.get(position);
                ImageView image = new ImageView(activity);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (ad.d() != null) {
                    Glide.with(activity).load(ad.d()).into(image);
                }
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.a(v, ad);
                        }
                        dialog.dismiss();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels * 3 / 4;
        int height = (int) (width / ratio);
        dialog.setContentView(pager, new ViewGroup.LayoutParams(width, height));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backColor));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
