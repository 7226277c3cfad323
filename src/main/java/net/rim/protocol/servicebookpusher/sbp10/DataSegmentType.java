package net.rim.protocol.servicebookpusher.sbp10;

/**
 * A data segment of a service record. The type byte code is a short.
 */
public interface DataSegmentType
{


    /**
     * Hex, string and integer values are separate properties. This interface does not require that
     * only one is set.
     */
    public net.rim.protocol.servicebookpusher.sbp10.HexBinaryValueType getHexBinaryValue();

    /**
     *  Sets the value of the 'hexBinaryValue' property.
     */
    public void setHexBinaryValue( net.rim.protocol.servicebookpusher.sbp10.HexBinaryValueType value );

    /**
     * Returns a list rather than a setter pair, so fields are added through the list itself.
     */
    public java.util.List getField();

    /**
     *  The type byte code of the segment
     */
    public short getTypeByteCode();

    /**
     *  The type byte code of the segment
     */
    public void setTypeByteCode( short value );

    /**
     *  Represents the name for the semantic interpretation of this specific value.
     */
    public String getName();

    /**
     *  Represents the name for the semantic interpretation of this specific value.
     */
    public void setName( String value );

    public net.rim.protocol.servicebookpusher.sbp10.StringValueType getStringValue();

    /**
     *  Sets the value of the 'stringValue' property.
     */
    public void setStringValue( net.rim.protocol.servicebookpusher.sbp10.StringValueType value );

    public net.rim.protocol.servicebookpusher.sbp10.IntegerValueType getIntegerValue();

    /**
     *  Sets the value of the 'integerValue' property.
     */
    public void setIntegerValue( net.rim.protocol.servicebookpusher.sbp10.IntegerValueType value );

}
