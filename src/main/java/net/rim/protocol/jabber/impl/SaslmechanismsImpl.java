/*
 * Maps the SASL mechanisms element, in the xmpp-sasl namespace, to and from XML on top of the
 * inherited mechanisms type. serializeBody writes the element around the type's content; the
 * nested Unmarshaller is a small state machine that consumes the start tag, delegates the inner
 * events to the type's own handler and then consumes the end tag. createRawValidator builds a
 * grammar once and shares it across all instances. The two empty serialize overrides keep a parent
 * from writing the type's namespaces or attributes outside the element.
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

import net.rim.protocol.jabber.Saslmechanisms;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class SaslmechanismsImpl extends MechanismsTypeImpl implements Saslmechanisms, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public String ____jaxb_ri____getNamespaceURI()
    {
        return "urn:ietf:params:xml:ns:xmpp-sasl";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "mechanisms";
    }

    @Override
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        // Each call returns a fresh handler starting in state 0, tied to this instance through the
        // inner class.
        return new Unmarshaller(context);
    }

    @Override
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The inherited namespaces and attributes are written inside this element, each section
        // closed before the next starts, because the overrides below emit nothing.
        context.startElement("urn:ietf:params:xml:ns:xmpp-sasl", "mechanisms");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty so that the inherited attributes appear only once, inside the element written by
     * serializeBody.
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
        return net.rim.protocol.jabber.Saslmechanisms.class;
    }

    @Override
    public DocumentDeclaration createRawValidator()
    {
        // The grammar is built on first use and cached in a static field, so later calls reuse it.
        if(grammar == null)
            grammar = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(grammar);
    }

    public static final Class jaxbVersion = net.rim.protocol.jabber.impl.JAXBVersion.class;
    private static Grammar grammar;

    public SaslmechanismsImpl()
    {
    }

    @Override
    public Class getPrimaryInterface()
    {
        return net.rim.protocol.jabber.Saslmechanisms.class;
    }

    /**
     * State 0 waits for the start tag, 1 hands the content to the SaslmechanismsType handler, 2 waits for the
     * end tag and 3 gives every later event back to the parent.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a handler be created partway through the machine rather than at state 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return SaslmechanismsImpl.this;
        }

        /**
         * The cast selects the handler class of the inherited type, which this nested Unmarshaller
         * hides by name. Each call builds a new handler bound to the same outer object, so
         * whatever it parses is stored in this instance.
         */
        private UnmarshallingEventHandler content() {
            return ((MechanismsTypeImpl) SaslmechanismsImpl.this).new Unmarshaller(context);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
            switch (state) {
                case 0:
                    // Only a start tag whose local name and namespace both match is accepted;
                    // anything else falls through to the base class.
                    if (("mechanisms" == ___local) && ("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                        // Pushed here and popped when the matching end tag arrives in state 2, so
                        // the context's attribute stack stays balanced.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return;
                    }
                    break;
                case 1:
                    // The event is passed to a new content handler, with 2 as the state to resume
                    // in once that handler gives control back.
                    spawnHandlerFromEnterElement(content(), 2, ___uri, ___local, ___qname, __atts);
                    return;
                case 3:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
            // Reached when no case matched, for example a start tag in state 2, and the event is
            // left to the base class.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
            switch (state) {
                case 1:
                    // Even an end tag that comes straight after the start tag goes to the content
                    // handler first, so the type can finish before this handler matches the
                    // closing tag in state 2.
                    spawnHandlerFromLeaveElement(content(), 2, ___uri, ___local, ___qname);
                    return;
                case 2:
                    if (("mechanisms" == ___local) && ("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                        // Matches the push made for the start tag in state 0.
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;
                case 3:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
            }
            // Unmatched end tags, such as one in state 0, go to the base class.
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
            // A RuntimeException thrown while passing text on is reported through
            // handleUnexpectedTextException, and execution then continues to the base class call
            // below.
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
            // Also reached for text in states 0 and 2, where no case handles it.
            super.handleText(value);
        }
    }
}
