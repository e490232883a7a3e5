/*
 * Stand-in for a first-use guide library the app names only by obfuscated names (com.a.a.a.*),
 * not served by Maven Central. It shows a guide page's layout over the activity for a labelled
 * guide until it has been shown the given number of times (counted in SharedPreferences); a tap
 * on the overlay closes it. Called members only: b_2.a(activity) starts a guide, a(String) sets
 * its label, a(int) how many times it may show, a(d.a_2) adds a page, b() shows it.
 */
package com.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.a.d.a_2;

import java.util.ArrayList;
import java.util.List;

public class b_2 {

    static final String PREFS = "newbie_guide";

    private final Activity activity;
    private String label = "";
    private int showCount = 1;
    private final List<a_2> pages = new ArrayList<a_2>();

    private b_2(Activity activity) {
        this.activity = activity;
    }

    public static b_2 a(Activity activity) {
        return new b_2(activity);
    }

    public b_2 a(String label) {
        this.label = label;
        return this;
    }

    public b_2 a(int count) {
        this.showCount = count;
        return this;
    }

    public b_2 a(a_2 page) {
        pages.add(page);
        return this;
    }

    /**
     * Shows the first page if this guide has been shown fewer times than allowed; later pages
     * follow one tap at a time.
     */
    public void b() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int shown = prefs.getInt(label, 0);
        if (pages.isEmpty() || shown >= showCount) {
            return;
        }
        prefs.edit().putInt(label, shown + 1).apply();
        showPage(0);
    }

    private void showPage(final int index) {
        if (index >= pages.size()) {
            return;
        }
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        final View overlay = LayoutInflater.from(activity).inflate(pages.get(index).getLayoutRes(), root, false);
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(overlay);
                showPage(index + 1);
            }
        });
        root.addView(overlay);
    }
}
