/*
 * Stand-in (see com.a.a.a.b_2): one guide page, the view it highlights with the highlight's shape,
 * and the layout shown over the screen.
 */
package com.a.a.a.d;

import android.view.View;

public class a_2 {

    private View highlight;
    private b_2.a_2 shape;
    private int layoutRes;
    private int[] clickIds = new int[0];

    public static a_2 a() {
        return new a_2();
    }

    public a_2 a(View view, b_2.a_2 shape) {
        this.highlight = view;
        this.shape = shape;
        return this;
    }

    public a_2 a(int layoutRes, int[] clickIds) {
        this.layoutRes = layoutRes;
        this.clickIds = clickIds;
        return this;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
}
