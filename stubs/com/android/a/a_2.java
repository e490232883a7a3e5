/*
 * Stand-in for the obfuscated name com.android.a.a_2: the error a request's form parameters may
 * fail with (see com.android.a.a.t#s()).
 */
package com.android.a;

public class a_2 extends u {

    public a_2(String message) {
        super(message);
    }
}
