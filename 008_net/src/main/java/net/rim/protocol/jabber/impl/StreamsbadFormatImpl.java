package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StreamsbadFormat;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class StreamsbadFormatImpl implements StreamsbadFormat, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{


    public java.lang.String text;

    public StreamsbadFormatImpl() {}

    public StreamsbadFormatImpl(java.lang.String text) {
        this.text = text;
    }

    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    private static final Class primaryInterface() {
        return (StreamsbadFormat.class);
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StreamsbadFormatImpl$Unmarshaller(this, context);
    }
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "bad-format";
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "bad-format");
        context.endNamespaceDecls();
        context.endAttributes();
        {
            try {
                context.text(text, "Value");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (StreamsbadFormat.class);
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        text = value;
    }
    private static Grammar schemaGrammar;

    public DocumentDeclaration createRawValidator() {
        if ( schemaGrammar == null )
            schemaGrammar = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaGrammar);
    }

}
