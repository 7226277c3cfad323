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
     *  Represents the text value of an integer value.
     */
    public String getText();

    /**
     *  Represents the text value of an integer value.
     */
    public void setText( String text );

}
