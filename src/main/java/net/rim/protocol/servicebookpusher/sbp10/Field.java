package net.rim.protocol.servicebookpusher.sbp10;

/**
 *  Default definition for a field in a Record
 */
public interface Field
    extends javax.xml.bind.Element, net.rim.protocol.servicebookpusher.sbp10.FieldType
{


}
