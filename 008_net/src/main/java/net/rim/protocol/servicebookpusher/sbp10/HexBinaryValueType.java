package net.rim.protocol.servicebookpusher.sbp10;

/**
 * Keeps the bytes and a text form side by side. The interface does not derive one from the other.
 */
public interface HexBinaryValueType
{


    public byte[] getData();

    public void setData( byte[] data );

    /**
     *  Represents the text value of a binary value.
     */
    public String getText();

    /**
     *  Represents the text value of a binary value.
     */
    public void setText( String text );

}
