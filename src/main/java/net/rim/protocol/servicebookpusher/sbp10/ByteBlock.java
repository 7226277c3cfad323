package net.rim.protocol.servicebookpusher.sbp10;

/**
 *  A block of binary data.
 */
public interface ByteBlock
    extends javax.xml.bind.Element
{


    /**
     *  A block of binary data.
     */
    public byte[] getData();

    /**
     *  A block of binary data.
     */
    public void setData( byte[] data );

}
