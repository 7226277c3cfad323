/*
 * Element form of StringValueType; ObjectFactory maps it to StringValueImpl.
 */
package net.rim.protocol.servicebookpusher.sbp10;

public interface StringValue
    extends javax.xml.bind.Element, net.rim.protocol.servicebookpusher.sbp10.StringValueType
{


}
