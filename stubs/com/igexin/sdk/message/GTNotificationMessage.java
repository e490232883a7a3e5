/*
 * Stand-in for the Getui push SDK (com.igexin.sdk, not on Maven Central), which replaces the
 * Getui push service: no push server is reached, so no message ever arrives; the client id is
 * made on this device.
 */
package com.igexin.sdk.message;

/** A notification message (title and content). */
public class GTNotificationMessage {
    private final String title;
    private final String content;

    public GTNotificationMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
