/*
 * Maps the unsupported-encoding element in namespace urn:ietf:params:xml:ns:xmpp-streams to a Java
 * object that holds its text content as a single string. Serialization writes the start tag, no
 * attributes, the stored text and then the end tag. Parsing runs through the inner Unmarshaller, a
 * state machine fed by SAX-style events. It accepts the start tag, stores the first text chunk
 * into the enclosing object's field, accepts the matching end tag, and then hands any further
 * events back to its parent handler. The validator grammar is built on first use and cached in a
 * static field shared by all instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StreamsunsupportedEncoding;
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

/**
 * Implementation of <tt>unsupported-encoding</tt> element.
 */
public class StreamsunsupportedEncodingImpl implements net.rim.protocol.jabber.StreamsunsupportedEncoding,
    RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{


    /**
     * Text content of the element; it stays null until set by the value constructor, setValue or
     * unmarshalling, and is passed unchanged to the serializer.
     */
    protected java.lang.String _Value;

    public static final java.lang.Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;

    /**
     * Grammar shared by every instance; it stays null until the first createRawValidator call
     * fills it.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return StreamsunsupportedEncoding.class;
    }
 
    /**
     * NamespaceURI of this element.
     *
     * @return
     *       namespace name of this element.
     *       Always non-null.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }

    /**
     * local name of this element.
     *
     * @return
     *       local name of this element.
     *       Always non-null.
     */
    public String ____jaxb_ri____getLocalName() {
        return "unsupported-encoding";
    }

    public String getValue() {
        return _Value;
    }

    public void setValue(String value) {
        _Value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StreamsunsupportedEncodingImpl.Unmarshaller(context);
    }

    /**
     * Writes the whole element: the start tag, then the close of the namespace and attribute
     * sections in the order the serializer expects, then the text. A conversion failure from text
     * goes to Util.handlePrintConversionException instead of escaping, and endElement still runs
     * afterwards.
     */
    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "unsupported-encoding");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Value, "Value");
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Left empty because this element carries no attributes or extra namespace declarations;
     * serializeBody writes its own start tag.
     */
    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (StreamsunsupportedEncoding.class);
    }

    /**
     * Deserializes the grammar only once, but wraps it in a new REDocumentDeclaration on every
     * call, so each validator gets its own declaration over the same shared grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    public StreamsunsupportedEncodingImpl() {
        super();
    }

    public StreamsunsupportedEncodingImpl(java.lang.String value) {
        super();
        _Value = value;
    }

    /**
     * Parse states are 0 waiting for the start tag, 1 inside the element awaiting text, 2 text
     * read and awaiting the end tag, and 3 finished. In state 3 every event is handed back to the
     * parent handler.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume parsing at a chosen state instead of the one the superclass
         * constructor sets.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         *
         * @return
         *     always StreamsunsupportedEncodingImpl.this
         */
        public java.lang.Object owner() {
            return StreamsunsupportedEncodingImpl.this;
        }

        /**
         * In state 0 a matching start tag pushes its attributes onto the context and moves to
         * state 1. Names are compared with ==, so they match only when the caller passes the same
         * String instances as these literals, such as interned ones. Any other state or name falls
         * through to the superclass.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        if (("unsupported-encoding" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        break;
                    case  3 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Example: parsing <unsupported-encoding>abc</unsupported-encoding> moves the state
         * 0→1→2→3. With an empty element no text event arrives and the state stays 1, so the end
         * tag reaches the superclass, because no case covers state 1.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  2 :
                        if (("unsupported-encoding" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * The element has no attributes. Only state 3 passes the event to the parent; every other
         * state defers to the superclass.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        /**
         * Only text arriving in state 1 is stored, and it moves the state to 2. Text in any other
         * state except 3 is ignored. Case 3 gives the text to the parent and then falls through to
         * the return. A RuntimeException goes to handleUnexpectedTextException.
         */
        public void handleText(java.lang.String value)
            throws SAXException
        {
            try {
                switch (state) {
                    case  1 :
                        eatText1(value);
                        state = 2;
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                    default:
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Assigns the raw string to the outer object's _Value without conversion; handleText then
         * advances the state to 2.
         */
        private void eatText1(final java.lang.String value)
            throws SAXException
        {
            try {
                _Value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
