/*
 * Stand-in for the obfuscated cache-key name com.b.a.d.h (Glide's Key): a(digest) adds the key's
 * bytes to the disk-cache digest.
 */
package com.b.a.d;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public interface h extends Key {

    void a(MessageDigest messageDigest);

    @Override
    default void updateDiskCacheKey(MessageDigest messageDigest) {
        a(messageDigest);
    }
}
