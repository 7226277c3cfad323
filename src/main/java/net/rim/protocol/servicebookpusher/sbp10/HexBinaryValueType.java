package net.rim.protocol.servicebookpusher.sbp10;

/**
 * Binary value written as hex text, with the size of its value field.
 */
public interface HexBinaryValueType
{


    public byte[] getValue();

    public void setValue( byte[] value );

    /**
     *  The size of the value field: a number of bytes, or "variable".
     */
    public String getSize();

    public void setSize( String value );

}
