package net.rim.protocol.servicebookpusher.sbp10;

public interface IntegerValueType
{


    /**
     * A BigInteger has no fixed range, unlike the short-typed codes and lengths elsewhere in this
     * package.
     */
    public java.math.BigInteger getValue();

    public void setValue( java.math.BigInteger value );

    /**
     *  The size of the value field: a number of bytes, or "variable".
     */
    public String getSize();

    public void setSize( String value );

}
