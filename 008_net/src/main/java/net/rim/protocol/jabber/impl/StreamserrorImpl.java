package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Streamserror;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class StreamserrorImpl
    extends net.rim.protocol.jabber.impl.StreamserrorTypeImpl
    implements XMLSerializable, ValidatableObject, net.rim.protocol.jabber.Streamserror, RIElement, JAXBObject, UnmarshallableObject
{

    /**
     * Shared by every instance; stays null until createRawValidator first runs, then holds the
     * deserialized grammar for reuse.
     */
    private static com.sun.msv.grammar.Grammar grammar;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    private static final java.lang.Class getStreamserrorClass() {
        return net.rim.protocol.jabber.Streamserror.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "http://etherx.jabber.org/streams";
    }

    public String ____jaxb_ri____getLocalName() {
        return "error";
    }

    /**
     * Each call returns a new handler tied to this object and the given context, so unmarshalled
     * content fills this instance.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StreamserrorImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The calls follow the serializer's phases in order: namespace declarations, then
        // attributes, then content. The superclass versions are called explicitly because this
        // class overrides serializeURIs and serializeAttributes with empty bodies.
        context.startElement("http://etherx.jabber.org/streams", "error");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty; the inherited attributes are written only by serializeBody through super.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.Streamserror.class);
    }

    public DocumentDeclaration createRawValidator() {
        // Builds the grammar on the first call only; later calls wrap the same cached grammar in a
        // new declaration.
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

}
