package net.rim.protocol.servicebookpusher.sbp10;

public interface ServiceRecordType
{


    public java.util.List getAttributes();

    public java.util.List getFields();

    /**
     *  Represents the name of this record.
     */
    public String getName();

    /**
     *  Represents the name of this record.
     */
    public void setName( String value );

    /**
     * Raw bytes sit beside the fields and attributes lists. Nothing here keeps them consistent.
     */
    public byte[] getData();

    public void setData( byte[] data );

}
