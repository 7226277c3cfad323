/*
 * Element form of ServiceBookType; ObjectFactory maps it to ServiceBookImpl.
 */
package net.rim.protocol.servicebookpusher.sbp10;

public interface ServiceBook
    extends javax.xml.bind.Element, net.rim.protocol.servicebookpusher.sbp10.ServiceBookType
{


}
