/*
 * Maps an XML element named not-acceptable in the urn:ietf:params:xml:ns:xmpp-stanzas namespace to
 * a Java object whose whole content is one string. The nested Unmarshaller is a small state
 * machine driven by SAX-style callbacks: state 0 expects the opening tag, 1 expects text, 2
 * expects the closing tag, and 3 hands each further event back to the parent handler.
 * serializeBody writes the same element back out from _Value, and createRawValidator builds a
 * validator from a grammar cached in a static field shared by all instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasnotAcceptableImpl implements net.rim.protocol.jabber.StanzasnotAcceptable, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Text content of the element, set by the unmarshaller in state 1, by setValue or by the
     * one-argument constructor, and written out by serializeBody.
     */
    protected String _Value;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    public StanzasnotAcceptableImpl() {
        super();
    }

    public StanzasnotAcceptableImpl(String _Value) {
        super();
        this._Value = _Value;
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.jabber.StanzasnotAcceptable.class);
    }

    /**
     * This namespace and the local name below identify the element; the same pair is tested in
     * enterElement and leaveElement and written by serializeBody, so a change here must be made in
     * every place.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-stanzas";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "not-acceptable";
    }

    public String getValue() {
        return _Value;
    }

    public void setValue(String value) {
        _Value = value;
    }

    /**
     * Creates a new unmarshaller for this element.
     * 
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        // Each call makes a new handler bound to this instance, so text it parses lands in this
        // object's _Value.
        return new net.rim.protocol.jabber.impl.StanzasnotAcceptableImpl.Unmarshaller(context);
    }

    /**
     * Class responsible for unmarshalling.
     * 
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller begin at a state other than the default, for example 1 to skip the
         * opening-tag check.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            return (net.rim.protocol.jabber.impl.StanzasnotAcceptableImpl.this);
        }

        public void enterElement(String __uri, String __local, String __qname, Attributes __atts)
            throws SAXException
        {
            switch (state) {
                case 0:
                    if (("not-acceptable" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        // Attributes pushed here are popped in leaveElement, keeping the context's
                        // attribute stack paired with the element.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  3:
                    // After the element has closed, the event belongs to the enclosing content, so
                    // control returns to the parent handler.
                    revertToParentFromEnterElement(__uri, __local, __qname, __atts);
                    return ;
            }
            super.enterElement(__uri, __local, __qname, __atts);
        }

        public void leaveElement(String __uri, String __local, String __qname)
            throws SAXException
        {
            switch (state) {
                case 2:
                    // If the element has no text, no text event moves the state from 1 to 2, so
                    // its closing tag goes to the superclass handler instead of this case.
                    if (("not-acceptable" == __local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == __uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3:
                    revertToParentFromLeaveElement(__uri, __local, __qname);
                    return ;
            }
            super.leaveElement(__uri, __local, __qname);
        }

        public void enterAttribute(String __uri, String __local, String __qname)
            throws SAXException
        {
            switch (state) {
                // States 0 to 2 pass attributes to the superclass; only after closing are they
                // handed back to the parent.
                case 3:
                    revertToParentFromEnterAttribute(__uri, __local, __qname);
                    return ;
            }
            super.enterAttribute(__uri, __local, __qname);
        }

        public void leaveAttribute(String __uri, String __local, String __qname)
            throws SAXException
        {
            switch (state) {
                case 3:
                    revertToParentFromLeaveAttribute(__uri, __local, __qname);
                    return ;
            }
            super.leaveAttribute(__uri, __local, __qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                // Text arriving in states 0 or 2 matches no case and is dropped without any call.
                switch (state) {
                    case 1:
                        // For <not-acceptable>abc</not-acceptable> the states run 0 to 1 on the
                        // opening tag, 1 to 2 here storing "abc", and 2 to 3 on the closing tag.
                        eatText1(value);
                        state = 2;
                        return ;
                    case  3:
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                // A runtime failure while handling text is reported together with the offending
                // text.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(String value)
            throws SAXException
        {
            try {
                // The text is stored as is, with no conversion or trimming.
                _Value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The element is opened and its namespace and attribute sections are closed before the
        // text goes out; it has no attributes, as the empty serializeAttributes shows.
        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "not-acceptable");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Value, "Value");
        } catch (java.lang.Exception e) {
            // A failure to print the value is passed to Util with this object and the serializer
            // rather than thrown from here.
            Util.handlePrintConversionException(this, e, context);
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

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.StanzasnotAcceptable.class);
    }

    private static Grammar schemaFragment;

    public DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and kept in the static field; each later call
        // wraps that same grammar in a new declaration.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

}
