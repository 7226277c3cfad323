package net.rim.protocol.udplayer;

/**
 * Holds a payload as text and as bytes.
 */
public class PayloadHolder
{
    /** String representation of the payload data */
    private String text;
    
    /** The payload as an array of bytes */
    private byte[] bytes;

    /**
     * @return text as a String
     */
    public String getText()
    {
        return text;
    }
    
    /**
     * @return payload as an array of bytes
     */
    public byte[] getBytes()
    {
        return bytes;
    }

    /**
     * Clears both the bytes and the text.
     */
    public void clear()
    {
        // After clear both getters return null until the matching setter is called again.
        bytes=null;
        text=null;
    }
    
    /**
     * @param text The text to set.
     */
    public void setText(String text)
    {
        this.text = text;
    }
    
    /**
     * @param bytes The bytes to set.
     */
    public void setBytes(byte[] bytes)
    {
        // The array is stored as given, not copied, so later changes by the caller show through
        // getBytes.
        this.bytes = bytes;
    }

}
