/*
 * Stand-in (see com.a.a.a.b_2): the highlight of a guide page; a_2 is its shape.
 */
package com.a.a.a.d;

public class b_2 {

    public enum a_2 {
        CIRCLE
    }
}
