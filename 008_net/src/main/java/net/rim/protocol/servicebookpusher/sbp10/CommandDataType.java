package net.rim.protocol.servicebookpusher.sbp10;

/**
 *  Represents the data portion of the command.
 */
public interface CommandDataType
{


    /**
     *  Represents the data portion of the command.
     */
    public java.util.List getEntries();

    /**
     *  Represents the data portion of the command.
     */
    public byte[] getData();

    /**
     *  Represents the data portion of the command.
     */
    public void setData( byte[] data );

}
