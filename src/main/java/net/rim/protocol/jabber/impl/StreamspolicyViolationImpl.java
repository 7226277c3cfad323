/*
 * Maps the XMPP stream error element "policy-violation" in the
 * "urn:ietf:params:xml:ns:xmpp-streams" namespace to an object holding the element's text, and
 * back again. Writing emits the element with the value field as its only content. Reading goes
 * through the nested Unmarshaller, a small state machine driven by events from an
 * UnmarshallingContext. It fills the owning instance's value field, then hands every later event
 * back to the parent handler. Validation wraps a grammar that is loaded once and cached in a
 * static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StreamspolicyViolation;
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
public class StreamspolicyViolationImpl implements StreamspolicyViolation, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * Element text. It is written as-is by serializeBody and overwritten by the unmarshaller, and
     * may be null if never set.
     */
    public java.lang.String value;
    public final static Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Shared by all instances and filled on the first createRawValidator call.
     */
    private static Grammar schemaFragment;
    /**
     * Returns the same interface class as getPrimaryInterface.
     */
    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return StreamspolicyViolation.class;
    }
    
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }
    
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "policy-violation";
    }
    
    public StreamspolicyViolationImpl() {
        super();
    }
    
    /**
     * Lets a caller build the element directly with its text content.
     */
    public StreamspolicyViolationImpl(java.lang.String value) {
        this.value = value;
    }
    
    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link java.lang.String }
     *     
     */
    public java.lang.String getValue() {
        return value;
    }
    
    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.lang.String }
     *     
     */
    public void setValue(java.lang.String value) {
        this.value = value;
    }
    
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }
    
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The calls run in this order: start the element, close namespace declarations, close
        // attributes, write the text, end the element.
        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "policy-violation");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // Any conversion failure while writing the text goes to the Util handler instead of
            // escaping, so endElement still runs.
            context.text(this.value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }
    
    /**
     * Empty because the element carries no attributes.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }
    
    /**
     * Empty because this element adds no namespace URIs of its own.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }
    
    public java.lang.Class getPrimaryInterface() {
        return StreamspolicyViolation.class;
    }
    
    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized only on the first call; later calls reuse the cached
        // fragment and only build a new REDocumentDeclaration.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }
    

    /**
     * Works through these states: 0 waits for the start tag, 1 waits for text, 2 waits for the end
     * tag, and 3 means the element is done. In state 3 every event is passed back to the parent.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        public final StreamspolicyViolationImpl impl;

        public Unmarshaller(StreamspolicyViolationImpl impl, UnmarshallingContext context) {
            super(context, "----");
            this.impl = impl;
        }

        /**
         * Lets parsing resume partway through the element, because the given state replaces the
         * one set by the delegating constructor.
         */
        public Unmarshaller(StreamspolicyViolationImpl impl, UnmarshallingContext context, int startState) {
            this(impl, context);
            super.state = startState;
        }

        public java.lang.Object owner() {
            return impl;
         }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (super.state) {
                case  0 :
                    // Names are compared by reference, so this matches only when the parser
                    // supplies interned strings equal to these literals.
                    if (("policy-violation" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                        super.context.pushAttributes(__atts, true);
                        // Attributes stay pushed until the matching end tag pops them in
                        // leaveElement.
                        super.state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    super.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Events not matched above go to the base handler. For example, a start tag seen in
            // state 1 or 2 ends up there.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch (super.state) {
                case  3 :
                    super.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  2 :
                    // An end tag arriving in state 1, with no text seen, is not matched here and
                    // goes to the base handler.
                    if (("policy-violation" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                        super.context.popAttributes();
                        // From state 3 on, enter, leave, attribute and text events all revert to
                        // the parent handler.
                        super.state = 3;
                        return ;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch (super.state) {
                case  3 :
                    super.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch (super.state) {
                case  3 :
                    super.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text arriving in state 0 or 2 matches no case and is dropped without a call to the base
         * handler.
         */
        public void handleText(java.lang.String value)
            throws SAXException
        {
            try {
                switch (super.state) {
                    case  3 :
                        super.revertToParentFromText(value);
                        return ;
                    case  1 :
                        storeText(value);
                        // Moving to state 2 lets the closing tag be accepted next. Example: start
                        // tag (0→1), the text "x" stored (1→2), end tag (2→3).
                        super.state = 2;
                        break;
                }
            } catch (java.lang.RuntimeException e) {
                super.handleUnexpectedTextException(value, e);
            }
        }

        private void storeText(java.lang.String value)
            throws SAXException
        {
            try {
                // Stores the raw string with no conversion, so the field holds exactly the text
                // that was received.
                impl.value = value;
            } catch (java.lang.Exception e) {
                super.handleParseConversionException(e);
            }
        }

    }

}
