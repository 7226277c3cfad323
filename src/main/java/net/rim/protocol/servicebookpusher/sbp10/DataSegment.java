/*
 * Element form of DataSegmentType; ObjectFactory maps it to DataSegmentImpl.
 */
package net.rim.protocol.servicebookpusher.sbp10;

public interface DataSegment
    extends javax.xml.bind.Element, net.rim.protocol.servicebookpusher.sbp10.DataSegmentType
{


}
