/*
 * Stand-in for the obfuscated name com.android.a.p: the answer listeners of a request
 * (b_2 gets the reply, a_2 gets the error).
 */
package com.android.a;

public class p {

    public interface b_2<T> {
        void a(T response);
    }

    public interface a_2 {
        void a(u error);
    }
}
