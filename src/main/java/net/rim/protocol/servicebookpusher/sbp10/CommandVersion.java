package net.rim.protocol.servicebookpusher.sbp10;

/**
 *  Represents the version of this command.
 */
public interface CommandVersion
    extends javax.xml.bind.Element
{


    /**
     *  Represents the version of this command.
     */
    public short getVersion();

    /**
     *  Represents the version of this command.
     */
    public void setVersion( short version );

}
