/*
 * Stand-in for the NewbieGuide library (com.app.hubert.guide, not on Maven Central): first-use
 * guide pages laid over an activity, shown for a label until they have been shown the given
 * number of times (counted in SharedPreferences); a tap goes to the next page.
 */
package com.app.hubert.guide.model;

/** A guide layout placed on one side (a Gravity value) of its highlighted view. */
public class RelativeGuide {
    public final int layoutRes;
    public final int gravity;

    public RelativeGuide(int layoutRes, int gravity) {
        this.layoutRes = layoutRes;
        this.gravity = gravity;
    }
}
