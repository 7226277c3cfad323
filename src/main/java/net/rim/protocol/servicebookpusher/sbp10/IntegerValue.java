/*
 * Element form of IntegerValueType, mapped to IntegerValueImpl by ObjectFactory.
 */
package net.rim.protocol.servicebookpusher.sbp10;

public interface IntegerValue
    extends javax.xml.bind.Element, net.rim.protocol.servicebookpusher.sbp10.IntegerValueType
{


}
