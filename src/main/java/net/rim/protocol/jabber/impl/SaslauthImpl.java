/*
 * Binds the XMPP SASL auth element to a Java object built on AuthTypeImpl, which holds the
 * element's attributes and content. Writing goes through serializeBody, which wraps the inherited
 * URIs, attributes and body in the auth start and end tags. Reading goes through
 * createUnmarshaller. Its inner state machine matches the auth start tag and passes everything
 * inside to AuthTypeImpl's own handler for this same object. It then matches the end tag and
 * returns control to its parent handler. createRawValidator builds a validator from a grammar
 * cached in a static field that all instances share.
 */
package net.rim.protocol.jabber.impl;

import org.xml.sax.Attributes;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Saslauth;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class SaslauthImpl extends AuthTypeImpl implements Saslauth, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {
    public final static java.lang.Class jaxbVersionClass = JAXBVersion.class;
    
    public SaslauthImpl() {
    }
    
    private static Grammar grammar;
    
    private static final java.lang.Class getSaslauthInterface() {
        return net.rim.protocol.jabber.Saslauth.class;
    }
    
    /**
     * Together with the local name below, this gives the element's qualified name; serializeBody
     * writes the same namespace and name and the unmarshaller matches them, so all three must
     * change together.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-sasl";
    }
    
    public String ____jaxb_ri____getLocalName() {
        return "auth";
    }
    
    /**
     * Each call returns a new handler that starts in state 0 and is bound to this object, so
     * parsed content fills this instance.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }
    
    /**
     * The calls run in the order the serializer needs: start tag, namespace declarations, end of
     * declarations, attributes, end of attributes, content, end tag. This class's own
     * serializeURIs and serializeAttributes write nothing, so the super calls are what emit the
     * inherited AuthTypeImpl declarations and attributes.
     */
    public void serializeBody(XMLSerializer target) throws SAXException {
        target.startElement("urn:ietf:params:xml:ns:xmpp-sasl", "auth");
        super.serializeURIs(target);
        target.endNamespaceDecls();
        super.serializeAttributes(target);
        target.endAttributes();
        super.serializeBody(target);
        target.endElement();
    }
    
    /**
     * Writes nothing, because serializeBody already writes the auth element's attributes through
     * the superclass.
     */
    public void serializeAttributes(XMLSerializer target) throws SAXException {

    }
    
    public void serializeURIs(XMLSerializer target) throws SAXException {

    }
    
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Saslauth.class;
    }
    
    /**
     * The grammar is built on the first call and kept in the static field, so later calls from any
     * instance reuse it; each call still wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

    /**
     * State 0 waits for the start tag, 1 hands the content to the SaslauthType handler, 2 waits for the
     * end tag and 3 gives every later event back to the parent.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a handler resume at a given state instead of 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return SaslauthImpl.this;
        }

        /**
         * The qualified creation picks AuthTypeImpl's inner Unmarshaller instead of this class's
         * and binds it to this same object, so inherited fields are filled in place. A new handler
         * is made for each event that calls this.
         */
        private UnmarshallingEventHandler content() {
            return ((AuthTypeImpl) SaslauthImpl.this).new Unmarshaller(context);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
            switch (state) {
                case 0:
                    // Names are compared by reference, so the match holds only when the passed
                    // strings are the same instances as these literals. Attributes are pushed so
                    // the content handler can read them, and they are popped once the end tag is
                    // matched.
                    if (("auth" == ___local) && ("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return;
                    }
                    break;
                case 1:
                    // Any element, attribute or text inside auth goes to a fresh content handler,
                    // with 2 as the state to continue in.
                    spawnHandlerFromEnterElement(content(), 2, ___uri, ___local, ___qname, __atts);
                    return;
                case 3:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
            // Events with no case here, such as a start tag other than auth in state 0, go to the
            // base handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
            switch (state) {
                case 1:
                    spawnHandlerFromLeaveElement(content(), 2, ___uri, ___local, ___qname);
                    return;
                case 2:
                    // Only the closing auth tag pops the attributes pushed in state 0; any other
                    // end tag in state 2 falls through to the base handler.
                    if (("auth" == ___local) && ("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;
                case 3:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            switch (state) {
                case 1:
                    spawnHandlerFromEnterAttribute(content(), 2, ___uri, ___local, ___qname);
                    return;
                case 3:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            switch (state) {
                case 1:
                    spawnHandlerFromLeaveAttribute(content(), 2, ___uri, ___local, ___qname);
                    return;
                case 3:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value) throws SAXException {
            try {
                switch (state) {
                    case 1:
                        spawnHandlerFromText(content(), 2, value);
                        return;
                    case 3:
                        revertToParentFromText(value);
                        return;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
            super.handleText(value);
        }
    }
}
