package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StreamsconnectionTimeout;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class StreamsconnectionTimeoutImpl implements StreamsconnectionTimeout, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public String connectionTimeout;
    public final static java.lang.Class jaxbVersionClass = JAXBVersion.class;
    private static Grammar schemaGrammar = null;

    public StreamsconnectionTimeoutImpl() {
    }

    public StreamsconnectionTimeoutImpl(String _connectionTimeout) {
        this.connectionTimeout = _connectionTimeout;
    }

    private static Class getStreamsconnectionTimeoutInterface() {
        return net.rim.protocol.jabber.StreamsconnectionTimeout.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "connection-timeout";
    }

    public String getConnectionTimeout() {
        return this.connectionTimeout;
    }

    public void setConnectionTimeout(String value) {
        this.connectionTimeout = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StreamsconnectionTimeoutImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context) throws SAXException {
        context.startElement("", "connection-timeout");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(this.connectionTimeout, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context) throws SAXException {
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
    }

    public Class getPrimaryInterface() {
        return net.rim.protocol.jabber.StreamsconnectionTimeout.class;
    }

    public DocumentDeclaration createRawValidator() {
        if (schemaGrammar == null) {
            schemaGrammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaGrammar);
    }
}
