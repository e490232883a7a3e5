/*
 * Stand-in for the Getui push SDK (com.igexin.sdk, not on Maven Central), which replaces the
 * Getui push service: no push server is reached, so no message ever arrives; the client id is
 * made on this device.
 */
package com.igexin.sdk.message;

/** A pass-through message; its payload is the bytes the sender pushed. */
public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
