package net.rim.protocol.gpaklayer;

/**
 * This class is used to convey gpak responses back to the caller
 * 
 */
public class ResponseHolder {
    /**
     * Content of the response
     */
    private String text;

    /**
     * Binary data to be sent to GPAK
     */
    private byte[] data;

    /**
     * Returns null until setText is called, and again after clear.
     */
    public String getText() {
        return text;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Drops both values so the same holder can carry the next response.
     */
    public void clear() {
        text = null;
        data = null;
    }

    public void setText(String text) {
        this.text = text;

    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
