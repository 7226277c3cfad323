package net.rim.protocol.servicebookpusher.sbp10;

public interface StringValueType
{


    /**
     * Whether a terminating zero byte follows the text.
     */
    public boolean isNullTerminated();

    public void setNullTerminated( boolean value );

    public String getValue();

    public void setValue( String value );

    /**
     *  The size of the value field: a number of bytes, or "variable".
     */
    public String getSize();

    public void setSize( String value );

}
