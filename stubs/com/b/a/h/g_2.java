/*
 * Stand-in for the obfuscated request-options name com.b.a.h.g_2 (Glide's RequestOptions):
 * f(width) and h(height) give the size the image is loaded at, b(strategy) its disk caching.
 */
package com.b.a.h;

import com.bumptech.glide.request.RequestOptions;

public class g_2 {
    private int width = -1;
    private int height = -1;
    private com.b.a.d.b.i strategy;

    public g_2 f(int width) {
        this.width = width;
        return this;
    }

    public g_2 h(int height) {
        this.height = height;
        return this;
    }

    public g_2 b(com.b.a.d.b.i strategy) {
        this.strategy = strategy;
        return this;
    }

    public RequestOptions toRequestOptions() {
        RequestOptions options = new RequestOptions();
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        if (strategy != null) {
            options = options.diskCacheStrategy(strategy.strategy);
        }
        return options;
    }
}
