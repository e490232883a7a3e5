/*
 * Stand-in for the obfuscated disk-cache-strategy name com.b.a.d.b.i (Glide's DiskCacheStrategy);
 * a caches both the source and the resized image.
 */
package com.b.a.d.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class i {
    public static final i a = new i(DiskCacheStrategy.ALL);

    public final DiskCacheStrategy strategy;

    private i(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }
}
