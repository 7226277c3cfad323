/*
 * Holds the string content of an improper-addressing element with no namespace and links it to the
 * XML binding runtime. serializeBody writes that element with no attributes and the value as its
 * text. createUnmarshaller returns a reader that fills value from parsed events.
 * createRawValidator builds a validator from a grammar kept in a static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

// Implementation of net.rim.protocol.jabber.StreamsimproperAddressing
public class StreamsimproperAddressingImpl implements net.rim.protocol.jabber.StreamsimproperAddressing, RIElement, JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable,
        net.rim.utility.jaxbruntime.ValidatableObject
{

    public String value;

    // net.rim.protocol.jabber.StreamsimproperAddressing interface
    public String getValue()
    {
        return value;
    }

    // net.rim.protocol.jabber.StreamsimproperAddressing interface
    public void setValue( String value )
    {
        this.value = value;
    }

    public static final Class versionClass = net.rim.protocol.jabber.impl.JAXBVersion.class;

    public StreamsimproperAddressingImpl()
    {
    }

    public StreamsimproperAddressingImpl( String value )
    {
        this.value = value;
    }

    private static final Class interfaceClass()
    {
        return net.rim.protocol.jabber.StreamsimproperAddressing.class;
    }

    /**
     * This and the local name match the names that the unmarshaller checks for.
     */
    public String ____jaxb_ri____getNamespaceURI()
    {
        return "";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "improper-addressing";
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller( net.rim.utility.jaxbruntime.UnmarshallingContext context )
    {
        return new StreamsimproperAddressingImpl$Unmarshaller( this, context );
    }

    public void serializeBody( net.rim.utility.jaxbruntime.XMLSerializer context ) throws org.xml.sax.SAXException
    {
        context.startElement( "", "improper-addressing" );
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            context.text( value, "Value" );
        }
        catch( java.lang.Exception e )
        {
            // A conversion failure goes to the runtime's helper, and the element is still closed
            // on the next line.
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException( this, e, context );
        }
        context.endElement();
    }

    public void serializeAttributes( net.rim.utility.jaxbruntime.XMLSerializer context ) throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs( net.rim.utility.jaxbruntime.XMLSerializer context ) throws org.xml.sax.SAXException
    {
    }

    public Class getPrimaryInterface()
    {
        return net.rim.protocol.jabber.StreamsimproperAddressing.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator()
    {
        // the grammar is deserialized once and then cached
        if( grammar == null )
        {
            // The grammar is kept in a static field, so it is shared by every instance of the
            // class.
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize( "" );
        }
        // Each call wraps the shared grammar in a new declaration object.
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration( grammar );
    }

    private static com.sun.msv.grammar.Grammar grammar;

}
