package net.rim.protocol.servicebookpusher.sbp10;

/**
 * A segment within a field. The offset is a short, so it cannot exceed 32767.
 */
public interface DataSegmentType
{


    /**
     * Hex, string and integer values are separate properties. This interface does not require that
     * only one is set.
     */
    public net.rim.protocol.servicebookpusher.sbp10.HexBinaryValueType getHexValue();

    /**
     *  Sets the value of the 'hexValue' property.
     */
    public void setHexValue( net.rim.protocol.servicebookpusher.sbp10.HexBinaryValueType value );

    /**
     * Returns a list rather than a setter pair, so fields are added through the list itself.
     */
    public java.util.List getFields();

    /**
     *  The segment's offset within a field
     */
    public short getOffset();

    /**
     *  The segment's offset within a field
     */
    public void setOffset( short offset );

    /**
     *  Represents the label for the semantic interpretation of this specific value.
     */
    public String getLabel();

    /**
     *  Represents the label for the semantic interpretation of this specific value.
     */
    public void setLabel( String value );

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
