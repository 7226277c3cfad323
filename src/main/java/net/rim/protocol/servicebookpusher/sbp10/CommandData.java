/*
 * Element form of CommandDataType; ObjectFactory maps it to CommandDataImpl.
 */
package net.rim.protocol.servicebookpusher.sbp10;

public interface CommandData
    extends javax.xml.bind.Element, net.rim.protocol.servicebookpusher.sbp10.CommandDataType
{


}
