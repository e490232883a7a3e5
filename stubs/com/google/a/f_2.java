/*
 * Stand-in for the obfuscated name com.google.a.f_2 that the app's code uses for Gson (on Maven
 * Central): b(object) writes JSON, a(json, type) reads it.
 */
package com.google.a;

import com.google.gson.Gson;

public class f_2 {
    private final Gson gson = new Gson();

    public String b(Object object) {
        return gson.toJson(object);
    }

    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
