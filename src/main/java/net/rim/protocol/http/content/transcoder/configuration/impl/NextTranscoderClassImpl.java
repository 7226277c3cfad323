/*
 * Holds a single text value for a next-transcoder-class element that has no attributes. Reading
 * goes through createUnmarshaller, whose handler writes the public value field directly. Writing
 * goes through serializeBody, which emits the element with the value as its text.
 * createRawValidator wraps a grammar that is cached once per class.
 */
package net.rim.protocol.http.content.transcoder.configuration.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class NextTranscoderClassImpl
    implements net.rim.protocol.http.content.transcoder.configuration.NextTranscoderClass, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public NextTranscoderClassImpl()
    {
    }

    /**
     * Sets the value directly, for building an element in code rather than by unmarshalling.
     */
    public NextTranscoderClassImpl(String value)
    {
        this.value = value;
    }

    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return net.rim.protocol.http.content.transcoder.configuration.NextTranscoderClass.class;
    }

    public String ____jaxb_ri____getNamespaceURI()
    {
        return "http://www.blackberry.net";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "next-transcoder-class";
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Each call returns a fresh handler bound to this object and starting at state 0, so the
     * parsed text lands in this instance.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new NextTranscoderClassImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("http://www.blackberry.net", "next-transcoder-class");
        context.endNamespaceDecls();
        // The element declares no namespaces or attributes of its own, so both phases are closed
        // right away, before the content.
        context.endAttributes();
        try
        {
            context.text(value, "Value");
        }
        catch(Exception e)
        {
            // A conversion failure is passed to the helper, and the method still goes on to close
            // the element.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Left empty because serializeBody writes no attributes for this element.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface()
    {
        return net.rim.protocol.http.content.transcoder.configuration.NextTranscoderClass.class;
    }

    public DocumentDeclaration createRawValidator()
    {
        // The grammar is built on first use and kept in a static field shared by all instances.
        // Each call still wraps it in a new declaration object.
        if(grammar == null)
            grammar = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(grammar);
    }

    /**
     * Public so the unmarshaller can assign it directly; it is null until set.
     */
    public String value;
    public static final Class jaxbVersionClass = JAXBVersion.class;
    private static Grammar grammar;
}
