/*
 * Element form of ServiceRecordType; ObjectFactory maps it to ServiceRecordImpl.
 */
package net.rim.protocol.servicebookpusher.sbp10;

public interface ServiceRecord
    extends javax.xml.bind.Element, net.rim.protocol.servicebookpusher.sbp10.ServiceRecordType
{


}
