/*
 * Mutable holder for a text value and a raw byte payload; clear() resets both to null so one
 * instance can be reused.
 */
package net.rim.ippp.proxy.core.service.relay;

public class MessagePayload {

    private String text;
    private byte[] payload;

    public String getText() {
        return text;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void clear() {
        this.text = null;
        this.payload = null;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
