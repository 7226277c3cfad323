/*
 * Element carrying a length field size as text, settable at creation.
 */
package net.rim.protocol.servicebookpusher.sbp10;

public interface LengthFieldSize
    extends javax.xml.bind.Element
{


    public String getLengthText();

    public void setLengthText( String lengthText );

}
