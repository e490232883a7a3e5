/*
 * Stand-in for the NewbieGuide library (com.app.hubert.guide, not on Maven Central): first-use
 * guide pages laid over an activity, shown for a label until they have been shown the given
 * number of times (counted in SharedPreferences); a tap goes to the next page.
 */
package com.app.hubert.guide.model;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

/** One page: a full-screen layout and/or highlighted views with their guide layouts. */
public class GuidePage {
    public int layoutRes;
    public int[] clickToDismissIds = new int[0];
    public final List<HighLight> highLights = new ArrayList<HighLight>();
    public Animation enterAnimation;
    public Animation exitAnimation;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage setLayoutRes(int layoutRes, int... clickToDismissIds) {
        this.layoutRes = layoutRes;
        this.clickToDismissIds = clickToDismissIds;
        return this;
    }

    public GuidePage addHighLight(View view, HighLight.Shape shape) {
        return addHighLight(view, shape, null);
    }

    public GuidePage addHighLight(View view, HighLight.Shape shape, RelativeGuide guide) {
        highLights.add(new HighLight(view, shape, guide));
        return this;
    }

    public GuidePage setEnterAnimation(Animation animation) {
        this.enterAnimation = animation;
        return this;
    }

    public GuidePage setExitAnimation(Animation animation) {
        this.exitAnimation = animation;
        return this;
    }
}
