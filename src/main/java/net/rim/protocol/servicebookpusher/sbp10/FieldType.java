/*
 * Describes one field: a name, a short type byte code, a length-field size and encoding, optional
 * hex, string or integer values, raw bytes, and child fields of its own.
 */
package net.rim.protocol.servicebookpusher.sbp10;

public interface FieldType
{


    public net.rim.protocol.servicebookpusher.sbp10.HexBinaryValueType getHexBinaryValue();

    public void setHexBinaryValue( net.rim.protocol.servicebookpusher.sbp10.HexBinaryValueType value );

    /**
     *  The size of the length field: a number of bytes, or "variable".
     */
    public String getLengthFieldSize();

    public void setLengthFieldSize( String value );

    /**
     *  The encoding of the field, TLE or LTE.
     */
    public String getEncoding();

    public void setEncoding( String value );

    /**
     * As in DataSegmentType, child fields are added through the returned list, since there is no
     * setter.
     */
    public java.util.List getField();

    public short getTypeByteCode();

    public void setTypeByteCode( short value );

    public String getName();

    public void setName( String value );

    /**
     * Raw bytes sit beside the typed values, and nothing here keeps the two consistent.
     */
    public byte[] getByteBlock();

    public void setByteBlock( byte[] value );

    public net.rim.protocol.servicebookpusher.sbp10.StringValueType getStringValue();

    public void setStringValue( net.rim.protocol.servicebookpusher.sbp10.StringValueType value );

    public net.rim.protocol.servicebookpusher.sbp10.IntegerValueType getIntegerValue();

    public void setIntegerValue( net.rim.protocol.servicebookpusher.sbp10.IntegerValueType value );

}
