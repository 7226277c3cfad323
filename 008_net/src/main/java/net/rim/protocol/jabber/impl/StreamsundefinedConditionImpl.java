/*
 * Holds the text of an undefined-condition element with an empty namespace and connects it to the
 * JAXB-style runtime. createUnmarshaller returns a handler bound to this instance that writes the
 * parsed text into value. serializeBody writes the element back out with that value as its only
 * content. createRawValidator builds a validator from a grammar that is loaded once and cached for
 * all instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StreamsundefinedCondition;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class StreamsundefinedConditionImpl implements StreamsundefinedCondition, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * Assigned once in the static initializer to the JAXBVersion class.
     */
    public static final Class jaxbVersionClass;
    /**
     * Public and mutable: the unmarshaller and setValue write it, while getValue and serializeBody
     * read it.
     */
    public String value;

    private static final Class getInterfaceClass()
    {
        return StreamsundefinedCondition.class;
    }

    public String ____jaxb_ri____getNamespaceURI()
    {
        return "";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "undefined-condition";
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller( UnmarshallingContext context )
    {
        // Each call returns a fresh handler in state 0 that writes into this instance.
        return new StreamsundefinedConditionImpl$Unmarshaller( this, context );
    }

    public void serializeBody( XMLSerializer serializer ) throws SAXException
    {
        serializer.startElement( "", "undefined-condition" );
        // The element carries no namespace declarations or attributes, so both sections are closed
        // right after the start tag.
        serializer.endNamespaceDecls(  );
        serializer.endAttributes(  );
        try
        {
            serializer.text( value, "Value" );
        }
        catch ( Exception e )
        {
            // A failure while printing the value goes to the shared handler; the element is still
            // closed afterwards unless that handler throws.
            Util.handlePrintConversionException( this, e, serializer );
        }
        serializer.endElement(  );
    }

    public void serializeAttributes( XMLSerializer serializer )
    throws SAXException
    {
    }

    public void serializeURIs( XMLSerializer serializer ) throws SAXException
    {
    }

    public Class getPrimaryInterface()
    {
        return StreamsundefinedCondition.class;
    }

    public DocumentDeclaration createRawValidator(  )
    {
        // The grammar is deserialized only on the first call and then reused from the static field
        // by every instance.
        if ( grammar == null )
        {
            grammar = SchemaDeserializer.deserialize(
                ""
            );
        }
        return new REDocumentDeclaration( grammar );
    }

    public StreamsundefinedConditionImpl(  )
    {
    }

    public StreamsundefinedConditionImpl( String value )
    {
        this.value = value;
    }

    private static Grammar grammar;

    static
    {
        jaxbVersionClass = JAXBVersion.class;
    }
}
