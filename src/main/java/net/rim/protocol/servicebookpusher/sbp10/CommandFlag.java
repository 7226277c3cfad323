package net.rim.protocol.servicebookpusher.sbp10;

/**
 *  The flag of the command packet.
 */
public interface CommandFlag
    extends javax.xml.bind.Element
{


    /**
     *  The flag of the command packet.
     */
    public byte[] getFlagBytes();

    /**
     *  The flag of the command packet.
     */
    public void setFlagBytes( byte[] flagBytes );

}
