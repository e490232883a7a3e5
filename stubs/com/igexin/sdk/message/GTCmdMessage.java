/*
 * Stand-in for the Getui push SDK (com.igexin.sdk, not on Maven Central), which replaces the
 * Getui push service: no push server is reached, so no message ever arrives; the client id is
 * made on this device.
 */
package com.igexin.sdk.message;

/** The result of a command sent to the push service. */
public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
