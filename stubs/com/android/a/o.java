/*
 * Stand-in for the obfuscated request-queue name com.android.a.o that the app's code uses for
 * Volley's RequestQueue (Volley is on Maven Central). It is Volley's queue; a(request) queues the
 * request like add(request).
 */
package com.android.a;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class o extends RequestQueue {

    public o(Cache cache, Network network) {
        super(cache, network);
    }

    public <T> Request<T> a(Request<T> request) {
        return add(request);
    }
}
