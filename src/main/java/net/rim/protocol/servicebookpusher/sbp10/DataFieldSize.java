/*
 * Element carrying a data field size held as a string.
 */
package net.rim.protocol.servicebookpusher.sbp10;

public interface DataFieldSize
    extends javax.xml.bind.Element
{


    public String getSizeValue();

    public void setSizeValue( String sizeValue );

}
