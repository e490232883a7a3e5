/*
 * Stand-in for the NewbieGuide library (com.app.hubert.guide, not on Maven Central): first-use
 * guide pages laid over an activity, shown for a label until they have been shown the given
 * number of times (counted in SharedPreferences); a tap goes to the next page.
 */
package com.app.hubert.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

import java.util.ArrayList;
import java.util.List;

public class NewbieGuide {
    static final String PREFS = "NewbieGuide";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private String label = "";
        private int showCounts = 1;
        private final List<GuidePage> pages = new ArrayList<GuidePage>();

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setShowCounts(int counts) {
            this.showCounts = counts;
            return this;
        }

        public Builder addGuidePage(GuidePage page) {
            pages.add(page);
            return this;
        }

        /** Shows the first page unless this label's guide has been shown often enough. */
        public void show() {
            SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            int shown = prefs.getInt(label, 0);
            if (pages.isEmpty() || shown >= showCounts) {
                return;
            }
            prefs.edit().putInt(label, shown + 1).apply();
            showPage(0);
        }

        private void showPage(final int index) {
            if (index >= pages.size()) {
                return;
            }
            final GuidePage page = pages.get(index);
            final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            final FrameLayout overlay = new FrameLayout(activity);
            // The highlighted views are not cut out of this dim background and their shape is
            // never used in this stub, unlike NewbieGuide, which draws each highlight as a clear
            // hole of its shape.
            overlay.setBackgroundColor(Color.argb(0xb0, 0, 0, 0));
            LayoutInflater inflater = LayoutInflater.from(activity);
            if (page.layoutRes != 0) {
                overlay.addView(inflater.inflate(page.layoutRes, overlay, false));
            }
            int[] rootPos = new int[2];
            root.getLocationOnScreen(rootPos);
            for (HighLight highLight : page.highLights) {
                if (highLight.view == null || highLight.guide == null) {
                    continue;
                }
                View guide = inflater.inflate(highLight.guide.layoutRes, overlay, false);
                guide.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int[] pos = new int[2];
                highLight.view.getLocationOnScreen(pos);
                int x = pos[0] - rootPos[0];
                int y = pos[1] - rootPos[1];
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                switch (highLight.guide.gravity) {
                    case Gravity.LEFT:
                        params.leftMargin = Math.max(0, x - guide.getMeasuredWidth());
                        params.topMargin = y;
                        break;
                    case Gravity.RIGHT:
                        params.leftMargin = x + highLight.view.getWidth();
                        params.topMargin = y;
                        break;
                    case Gravity.TOP:
                        params.leftMargin = x;
                        params.topMargin = Math.max(0, y - guide.getMeasuredHeight());
                        break;
                    default:
                        params.leftMargin = x;
                        params.topMargin = y + highLight.view.getHeight();
                        break;
                }
                overlay.addView(guide, params);
            }
            overlay.setClickable(true);
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (page.exitAnimation != null) {
                        overlay.startAnimation(page.exitAnimation);
                    }
                    root.removeView(overlay);
                    showPage(index + 1);
                }
            });
            root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (page.enterAnimation != null) {
                overlay.startAnimation(page.enterAnimation);
            }
        }
    }
}
