/*
 * Holds the string content of a reject element and converts it to and from XML. createUnmarshaller
 * hands parsing to RejectImpl$Unmarshaller, which writes _Value directly, while serializeBody
 * writes the same element back with _Value as its only content. createRawValidator builds a
 * validator from a grammar cached in a static field shared by all instances.
 */
package net.rim.protocol.http.content.transcoder.configuration.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.http.content.transcoder.configuration.Reject;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class RejectImpl implements Reject, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Public so the unmarshaller can assign it directly; the no-argument constructor leaves it
     * null.
     */
    public String _Value;

    public final static java.lang.Class version = (net.rim.protocol.http.content.transcoder.configuration.impl.JAXBVersion.class);


    public RejectImpl()
    {

    }

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS()
    {
        return (Reject.class);
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI()
    {
        return "http://www.blackberry.net";
    }

    public java.lang.String ____jaxb_ri____getLocalName()
    {
        return "reject";
    }

    public RejectImpl(String value)
    {
        _Value = value;
    }

    /**
     * Obtains the value associated with this constraint.
     * 
     * @return
     *     possible object is
     *     {@link java.lang.String }
     *     
     */
    public java.lang.String getValue()
    {
        return _Value;
    }

    /**
     * Sets the value of this constraint.
     * 
     * @param value
     *     allowed object is
     *     {@link java.lang.String }
     *     
     */
    public void setValue(java.lang.String value)
    {
        _Value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return (new RejectImpl$Unmarshaller(this, context));
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // No namespace declarations or attributes are written for this element, so both are closed
        // straight away before the text.
        context.startElement("http://www.blackberry.net", "reject");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            String __value_name = "Value";
            context.text(_Value, __value_name);
        }
        catch (java.lang.Exception e)
        {
            // If this conversion handler returns, endElement below still closes the element.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * The element has no attributes, so nothing is written here.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface()
    {
        return (Reject.class);
    }

    private static Grammar grammar = null;

    /**
     * The grammar is deserialized on the first call only and then reused; each call still wraps it
     * in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator()
    {
        if (grammar == null)
            grammar = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(grammar);
    }

}
