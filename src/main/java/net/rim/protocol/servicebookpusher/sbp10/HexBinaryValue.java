package net.rim.protocol.servicebookpusher.sbp10;

/**
 *  Base binary data definition
 */
public interface HexBinaryValue
    extends javax.xml.bind.Element, net.rim.protocol.servicebookpusher.sbp10.HexBinaryValueType
{


}
