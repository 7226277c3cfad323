/*
 * Binds the xml-not-well-formed stream error element of the urn:ietf:params:xml:ns:xmpp-streams
 * namespace to one text value. Serializing writes that element with the value as its only content,
 * and no attributes or extra namespace URIs. Reading goes through the inner Unmarshaller, a state
 * machine driven by parser events. It accepts the element's start, stores the element's text into
 * the outer object's _Value, and accepts the matching end. After that it hands every later event
 * back to its parent handler. createRawValidator builds a validator from a grammar that is loaded
 * once and kept in a static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.StreamsxmlNotWellFormed;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsxmlNotWellFormedImpl implements StreamsxmlNotWellFormed, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Text content of the element; null until it is set by the constructor, setValue or
     * unmarshalling.
     */
    protected String _Value;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Filled on the first createRawValidator call and shared by all instances.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public StreamsxmlNotWellFormedImpl() {
        ;
    }

    public StreamsxmlNotWellFormedImpl(String _Value) {
        this._Value = _Value;
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.jabber.StreamsxmlNotWellFormed.class);
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "xml-not-well-formed";
    }

    public String getValue() {
        return _Value;
    }

    public void setValue(String value) {
        _Value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StreamsxmlNotWellFormedImpl.Unmarshaller(context);
    }

    /**
     * Emits the whole element: after startElement, the namespace and attribute sections are
     * closed, both empty here, before the text is written. A failure while writing the text goes
     * to Util.handlePrintConversionException instead of being thrown from here; if that handler
     * returns, endElement still closes the element.
     */
    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "xml-not-well-formed");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.StreamsxmlNotWellFormed.class);
    }

    /**
     * Deserializes the grammar only while schemaFragment is null; later calls reuse it, but each
     * call wraps it in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * States: 0 before the element, 1 inside it waiting for text, 2 after the text, 3 finished,
     * where every event is handed back to the parent.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume at a chosen state instead of starting from the state the base
         * constructor leaves.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return StreamsxmlNotWellFormedImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // In state 3 this object is complete, so the event belongs to the parent; in every
            // other case but a match in state 0, the event falls through to the base class.
            int __context_state = state;
            switch (__context_state) {
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  0 :
                    // Names are compared with ==, so they match only when they are the same String
                    // instances as these literals.
                    if (("xml-not-well-formed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                        // The pushed attributes stay on the context until leaveElement pops them
                        // on reaching state 3.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                default:
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // Only state 2 accepts the end tag; an empty element is still in state 1 when it ends,
            // so its end goes to the base class.
            int __context_state = state;
            switch (__context_state) {
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  2 :
                    if (("xml-not-well-formed" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                default:
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // The element declares no attributes, so before state 3 every attribute event goes to
            // the base class.
            int __context_state = state;
            switch (__context_state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int __context_state = state;
            switch (__context_state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }

        public void handleText(String value) throws SAXException {
            try {
                // Text in state 1 becomes the value; in states 0 and 2 it matches no case and is
                // dropped without reaching the base class. A RuntimeException from either branch
                // goes to handleUnexpectedTextException.
                int __context_state = state;
                switch (__context_state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    case  1 :
                        eatText1(value);
                        state = 2;
                        return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(String value)
            throws SAXException
        {
            try {
                // Stores the text unconverted: text "bad" sets _Value to "bad".
                _Value = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
