/*
 * Glide cache key built from a non-null string. Two keys are equal and hash alike exactly when
 * their strings match. updateDiskCacheKey feeds the string's UTF-8 bytes into the digest, so a
 * changed signature yields a different disk cache entry.
 */
package ht.sview.util;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class SignatureKey implements Key {
    private final String signature;

    public SignatureKey(String signature) {
        if (signature == null) {
            throw new NullPointerException("Signature cannot be null!");
        } else {
            this.signature = signature;
        }
    }

    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            SignatureKey that = (SignatureKey)o;
            return this.signature.equals(that.signature);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.signature.hashCode();
    }

    public void updateDiskCacheKey(MessageDigest messageDigest) {
        try {
            // Every Java platform must support UTF-8, so the catch is not expected to run.
            messageDigest.update(this.signature.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public String toString() {
        return "StringSignature{signature='" + this.signature + '\'' + '}';
    }
}
