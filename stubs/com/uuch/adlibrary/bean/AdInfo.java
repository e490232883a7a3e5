/*
 * Stand-in for the uuch ad-dialog library (com.uuch.adlibrary, not on Maven Central), which the
 * app names only by obfuscated names: a dialog that pages through ad images over the screen.
 */
package com.uuch.adlibrary.bean;

/**
 * One ad. Setters: d(image url), c(link), a(page), b(title); getters a() page, b() title,
 * c() link, d() image url.
 */
public class AdInfo {
    private String image;
    private String link;
    private String page;
    private String title;

    public void d(String image) {
        this.image = image;
    }

    public String d() {
        return image;
    }

    public void c(String link) {
        this.link = link;
    }

    public String c() {
        return link;
    }

    public void a(String page) {
        this.page = page;
    }

    public String a() {
        return page;
    }

    public void b(String title) {
        this.title = title;
    }

    public String b() {
        return title;
    }
}
