/*
 * Maps the SASL failure element to and from XML, named failure with an empty namespace URI.
 * Writing goes through serializeBody, which wraps the inherited type's content in that element;
 * reading is done by a SaslfailureImpl$Unmarshaller; validation uses a grammar shared by every
 * instance.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Saslfailure;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class SaslfailureImpl extends SaslfailureTypeImpl implements Saslfailure, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public String ____jaxb_ri____getNamespaceURI()
    {
        return "";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "failure";
    }

    @Override
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        // Each call returns a new handler bound to this object, so the parsed content is stored in
        // this instance.
        return new SaslfailureImpl$Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The order matters to the serializer: namespace declarations, then attributes, then
        // content, each section closed before the next begins.
        context.startElement("", "failure");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty so that a caller asking this element for attributes gets nothing; the type's own
     * attributes are written only inside the element, by serializeBody through super.
     */
    @Override
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    @Override
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    private static final Class getInterfaceClass()
    {
        return net.rim.protocol.jabber.Saslfailure.class;
    }

    @Override
    public DocumentDeclaration createRawValidator()
    {
        // Built on first use and kept in a static field, so every instance shares one grammar.
        if(grammar == null)
            grammar = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(grammar);
    }

    public static final Class jaxbVersion = net.rim.protocol.jabber.impl.JAXBVersion.class;
    private static Grammar grammar;

    public SaslfailureImpl()
    {
    }

    @Override
    public Class getPrimaryInterface()
    {
        return net.rim.protocol.jabber.Saslfailure.class;
    }

}
