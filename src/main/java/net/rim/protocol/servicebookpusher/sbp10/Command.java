/*
 * Element form of CommandType, mapped to CommandImpl by ObjectFactory.
 */
package net.rim.protocol.servicebookpusher.sbp10;

public interface Command
    extends javax.xml.bind.Element, net.rim.protocol.servicebookpusher.sbp10.CommandType
{


}
