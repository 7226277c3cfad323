/*
 * Maps the XMPP stanza error element item-not-found, in namespace
 * urn:ietf:params:xml:ns:xmpp-stanzas, to an object holding one text value. serializeBody writes
 * that element with the value as its only content. The nested Unmarshaller rebuilds the object
 * from parse events through a small state machine and writes the text straight into the owning
 * instance's value field. createRawValidator builds a schema grammar on first use and keeps it in
 * a static field that all instances share.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StanzasitemNotFound;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class StanzasitemNotFoundImpl implements StanzasitemNotFound, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Holds the element's text content. The getter, the setter, serializeBody and the Unmarshaller
     * all read or write this field directly.
     */
    public String value;
    public final static Class jaxbVersionClass = JAXBVersion.class;
    /**
     * Filled lazily by createRawValidator, then reused by every later call on any instance.
     */
    private static Grammar grammar;

    public StanzasitemNotFoundImpl() {
    }

    public StanzasitemNotFoundImpl(String value) {
        this.value = value;
    }

    private final static Class primaryInterfaceClass() {
        return (StanzasitemNotFound.class);
    }

    /**
     * This namespace and the local name below are the same pair that serializeBody emits and that
     * the Unmarshaller checks before accepting an element.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-stanzas";
    }

    public String ____jaxb_ri____getLocalName() {
        return "item-not-found";
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * The calls must run in this order: start tag, then the end of namespace declarations, then
     * the end of attributes, and only then the text. If converting the value fails, the error goes
     * to Util.handlePrintConversionException, and endElement still runs afterwards.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "item-not-found");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Left empty because the element carries no attributes of its own.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Left empty because no extra namespace URIs are declared beyond the element's own.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (StanzasitemNotFound.class);
    }

    /**
     * The first call deserializes the grammar and caches it. Each call still returns a new
     * REDocumentDeclaration built over that cached grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize((""));
        }
        return new REDocumentDeclaration(grammar);
    }

    /**
     * Runs through states 0 to 3. State 0 waits for the item-not-found start tag, state 1 waits
     * for its text, state 2 waits for its end tag, and state 3 means the element is finished, so
     * any further event goes back to the parent handler.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(StanzasitemNotFoundImpl impl, UnmarshallingContext context) {
            super(context, "----");
            this.impl = impl;
        }

        /**
         * Lets a caller resume parsing at a given state rather than at the default one.
         */
        public Unmarshaller(StanzasitemNotFoundImpl impl, UnmarshallingContext context, int startState) {
            this(impl, context);
            state = startState;
        }

        public Object owner() {
            return impl;
        }

        public final StanzasitemNotFoundImpl impl;

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    // Only the exact namespace and local name move the handler to state 1. Any
                    // other element falls through to the superclass handler.
                    if (("item-not-found" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        // These attributes are pushed here and popped when the matching end tag
                        // arrives in state 2.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    // The element is already complete, so the parent handler takes the event.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  2 :
                    // For example, an end tag for item-not-found that arrives after its text has
                    // been stored pops the attributes and marks the element complete.
                    if (("item-not-found" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                switch (state) {
                    case  1 :
                        // Only text that arrives in state 1 is stored. After that the handler
                        // moves to state 2, where it expects the end tag.
                        setValue(value);
                        state = 2;
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                // A RuntimeException from storing the text or from handing it to the parent is
                // passed to handleUnexpectedTextException rather than escaping.
                handleUnexpectedTextException(value, e);
            }
        }

        private void setValue(String value)
            throws SAXException
        {
            try {
                // Writes into the owning instance. A failure here goes to
                // handleParseConversionException.
                impl.value = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
