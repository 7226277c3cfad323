/*
 * Holds a single string value for the unexpected-request element in the xmpp-stanzas namespace, as
 * a bound object for an XML binding runtime. Reading goes through createUnmarshaller, which gives
 * this instance to a state-machine handler that writes value. serializeBody writes the value back
 * as one element whose only content is the text. createRawValidator builds a validator from a
 * grammar that is deserialized once and cached in a static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StanzasunexpectedRequest;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

public class StanzasunexpectedRequestImpl implements StanzasunexpectedRequest, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Stays null until it is set directly, set through the constructor or setValue, or filled by
     * the unmarshaller.
     */
    public String value;
    public final static Class jaxbVersion = net.rim.protocol.jabber.impl.JAXBVersion.class;

    /** Constructs a new impl class. */
    public StanzasunexpectedRequestImpl() {
        super();
    }
    
    /** Constructs a new impl class. */
    public StanzasunexpectedRequestImpl(final String value) {
        this.value = value;
    }
    
    /** Returns the interface class that this impl class implements. */
    private static final Class interfaceClass() {
        return net.rim.protocol.jabber.StanzasunexpectedRequest.class;
    }
    
    /** Returns the namespace URI of the represented element. */
    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-stanzas";
    }
    
    /** Returns the namespace local name of the represented element. */
    public String ____jaxb_ri____getLocalName() {
        return "unexpected-request";
    }
    
    
    public String getValue() {
        return value;
    }
    
    
    public void setValue(final String value) {
        this.value = value;
    }
    
    
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        // Each call returns a fresh handler bound to this instance, so parsed text overwrites this
        // object's value.
        return new net.rim.protocol.jabber.impl.StanzasunexpectedRequestImpl$Unmarshaller(this, context);
    }
    
    
    public void serializeBody(XMLSerializer context)
    throws org.xml.sax.SAXException {
        // Namespace declarations and attributes are closed with none added, before the text, so
        // the element carries only its text content.
        context. startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "unexpected-request");
        context. endNamespaceDecls();

        context. endAttributes();
        
        try {
            // A conversion failure is passed to Util.handlePrintConversionException, and the
            // element is still closed afterwards.
            context. text(((String) value), "Value");
        } catch (java.lang.Exception ze) {
            Util.handlePrintConversionException(this, ze, context);
        }
        context. endElement();
        
    }
    
    
    /**
     * Empty because the element is written with no attributes.
     */
    public void serializeAttributes(XMLSerializer context)
    throws org.xml.sax.SAXException {
    
    }
    
    
    /**
     * Empty because no extra namespace URIs are declared beyond the element's own.
     */
    public void serializeURIs(XMLSerializer context)
    throws org.xml.sax.SAXException {
    }
    
    /** Returns the primary interface that this class implements. */
    public Class getPrimaryInterface() {
        return net.rim.protocol.jabber.StanzasunexpectedRequest.class;
    }
    
    // Grammar
    private static Grammar grammar;
    
    /** Obtains a raw validator. */
    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized on the first call and reused; each call still wraps it in a
        // new REDocumentDeclaration.
        if( grammar==null )  grammar = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(grammar);
    }
}
