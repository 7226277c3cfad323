package net.rim.protocol.servicebookpusher.sbp10;

public interface ServiceRecordType
{


    public java.util.List getCommand();

    public java.util.List getDataSegment();

    /**
     *  Represents the name of this record.
     */
    public String getName();

    /**
     *  Represents the name of this record.
     */
    public void setName( String value );

    /**
     * Raw bytes sit beside the data segment and command lists. Nothing here keeps them consistent.
     */
    public byte[] getByteBlock();

    public void setByteBlock( byte[] value );

}
