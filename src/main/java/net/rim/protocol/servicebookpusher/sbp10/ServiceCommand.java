/*
 * Element carrying a short service code, settable when ObjectFactory creates it.
 */
package net.rim.protocol.servicebookpusher.sbp10;

public interface ServiceCommand
    extends javax.xml.bind.Element
{


    public short getServiceCode();

    public void setServiceCode( short serviceCode );

}
