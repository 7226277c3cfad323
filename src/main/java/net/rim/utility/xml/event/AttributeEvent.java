/*
 * Represents one parsed attribute as a StAX Attribute event, holding a QualifiedName whose
 * namespace URI is filled in later through bindNamespace. getName builds a new QName from that
 * name on each call.
 */
package net.rim.utility.xml.event;

import java.io.Writer;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;

public class AttributeEvent extends XmlEventBase implements Attribute
{
    private final QualifiedName qName;

    private final String _value;

    public AttributeEvent( QualifiedName qName, String value, Location location )
    {
        this( ATTRIBUTE, qName, value, location );
    }

    /**
     * Lets a subclass pass its own event type. A null value is stored as the empty string, so
     * getValue never returns null.
     */
    protected AttributeEvent( int eventType, QualifiedName qName, String value, Location location )
    {
        super( eventType, location );
        this.qName = qName;
        _value = value != null ? value : "";
    }

    /**
     * No DTD is consulted here: every attribute reports itself as specified, with type CDATA.
     */
    public boolean isSpecified()
    {
        return true;
    }

    public String getDTDType()
    {
        return "CDATA";
    }

    public String getValue()
    {
        return _value;
    }

    public QName getName()
    {
        return qName.toQName();
    }

    /**
     * Always throws, wrapping an UnsupportedOperationException in an XMLStreamException.
     */
    public void writeAsEncodedUnicode( Writer writer ) throws XMLStreamException
    {
        throw new XMLStreamException( new UnsupportedOperationException() );
    }

    /**
     * Changes the shared QualifiedName in place, so later getName calls carry the resolved URI.
     * Call it only after all xmlns declarations of the tag are in nsContext.
     */
    public void bindNamespace( NamespaceContext nsContext )
    {
        qName.resolveNamespace( nsContext );
    }
}
