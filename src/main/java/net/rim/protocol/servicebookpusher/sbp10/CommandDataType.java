package net.rim.protocol.servicebookpusher.sbp10;

/**
 *  Represents the data portion of the command.
 */
public interface CommandDataType
{


    /**
     *  The data segments of the command.
     */
    public java.util.List getDataSegment();

    /**
     *  Raw bytes of the command data.
     */
    public byte[] getByteBlock();

    public void setByteBlock( byte[] value );

}
