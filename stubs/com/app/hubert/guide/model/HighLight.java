/*
 * Stand-in for the NewbieGuide library (com.app.hubert.guide, not on Maven Central): first-use
 * guide pages laid over an activity, shown for a label until they have been shown the given
 * number of times (counted in SharedPreferences); a tap goes to the next page.
 */
package com.app.hubert.guide.model;

import android.view.View;

/** A view the page points at, and the guide layout placed beside it. */
public class HighLight {
    public enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }

    public final View view;
    public final Shape shape;
    public final RelativeGuide guide;

    HighLight(View view, Shape shape, RelativeGuide guide) {
        this.view = view;
        this.shape = shape;
        this.guide = guide;
    }
}
