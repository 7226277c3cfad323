/*
 * Element carrying a short type byte code, optionally set at creation.
 */
package net.rim.protocol.servicebookpusher.sbp10;

public interface TypeByteCode
    extends javax.xml.bind.Element
{


    public short getByteCode();

    public void setByteCode( short byteCode );

}
