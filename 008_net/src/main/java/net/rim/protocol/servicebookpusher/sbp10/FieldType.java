package net.rim.protocol.servicebookpusher.sbp10;

/**
 * Content of a Field element. The length is a short, so 32767 is the largest length it can hold,
 * and 40000 cannot be stored.
 */
public interface FieldType
{


    /**
     * Hex, string and integer values are independent properties. Nothing here forces exactly one
     * of them.
     */
    public net.rim.protocol.servicebookpusher.sbp10.HexBinaryValueType getHexValue();

    /**
     *  Sets the value of the 'hexValue' property.
     */
    public void setHexValue( net.rim.protocol.servicebookpusher.sbp10.HexBinaryValueType value );

    /**
     *  Represents the field name
     */
    public String getName();

    /**
     *  Represents the field name
     */
    public void setName( String value );

    /**
     *  Represents the field label
     */
    public String getLabel();

    /**
     *  Represents the field label
     */
    public void setLabel( String value );

    /**
     *  Represents the field tag
     */
    public String getTag();

    /**
     *  Represents the field tag
     */
    public void setTag( String value );

    /**
     *  Represents the field data pieces
     */
    public java.util.List getEntries();

    /**
     *  Represents the field length
     */
    public short getLength();

    /**
     *  Represents the field length
     */
    public void setLength( short length );

    /**
     *  Represents the field content
     */
    public byte[] getData();

    /**
     *  Represents the field content
     */
    public void setData( byte[] data );

    public net.rim.protocol.servicebookpusher.sbp10.StringValueType getStringValue();

    /**
     *  Sets the value of the 'stringValue' property.
     */
    public void setStringValue( net.rim.protocol.servicebookpusher.sbp10.StringValueType value );

    /**
     * The integer value is a BigInteger, so its range is not bound by the short length field.
     */
    public net.rim.protocol.servicebookpusher.sbp10.IntegerValueType getIntegerValue();

    /**
     *  Sets the value of the 'integerValue' property.
     */
    public void setIntegerValue( net.rim.protocol.servicebookpusher.sbp10.IntegerValueType value );

}
