/*
 * Holds the text of an XMPP stream error element named invalid-namespace in the xmpp-streams
 * namespace, and writes it to or reads it from XML through the jaxbruntime classes. Serialization
 * writes the element with no attributes and the stored string as its only content. Unmarshalling
 * runs the inner state machine: state 0 waits for the start tag, 1 for the text, 2 for the end
 * tag, and 3 passes the remaining events back to the parent handler. The one string field is
 * shared by the accessors, the serializer and the unmarshaller, while the validator grammar is
 * kept in a static field once loaded.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StreamsinvalidNamespace;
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

public class StreamsinvalidNamespaceImpl implements StreamsinvalidNamespace, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Element text, which stays null after the no-argument constructor until setValue or
     * unmarshalling assigns it.
     */
    protected String _Value;
    public final static Class version = JAXBVersion.class;
    private static Grammar schemaFragment;

    public StreamsinvalidNamespaceImpl() {
    }

    public StreamsinvalidNamespaceImpl(String _Value) {
        this._Value = _Value;
    }

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return StreamsinvalidNamespace.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }

    public String ____jaxb_ri____getLocalName() {
        return "invalid-namespace";
    }

    public String getValue() {
        return this._Value;
    }

    public void setValue(String value) {
        this._Value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StreamsinvalidNamespaceImpl.Unmarshaller(context);
    }

    /**
     * Calls the serializer in a fixed sequence of start tag, end of namespace declarations, end of
     * attributes, text, then end tag, with both declaration and attribute sections left empty for
     * this element.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "invalid-namespace");
        context.endNamespaceDecls();
        context.endAttributes();
        // A conversion failure is passed to Util.handlePrintConversionException instead of leaving
        // the method here, so endElement still runs if that handler returns normally.
        try {
            context.text(this._Value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Nothing to write, because serializeBody emits the element with no attributes.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return StreamsinvalidNamespace.class;
    }

    /**
     * The grammar is loaded on the first call and reused afterwards, while each call wraps it in a
     * new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Handler that tracks its progress through the element in the inherited state field and stores
     * the parsed text on the enclosing instance returned by owner.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Starts the handler at the given state rather than the default set by the other
         * constructor.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return StreamsinvalidNamespaceImpl.this;
        }

        /**
         * For the start tag of invalid-namespace in the xmpp-streams namespace seen in state 0,
         * the attributes are pushed and the state becomes 1; a tag that does not match in state 0,
         * or any tag in states 1 or 2, goes to the superclass.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int __context_state = state;
            switch (__context_state) {
                case  0 :
                    if ("invalid-namespace" == ___local) {
                        if ("urn:ietf:params:xml:ns:xmpp-streams" == ___uri) {
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return;
                        }
                    }
                    break;
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * In state 2 the matching end tag pops the attributes pushed at entry and moves to state
         * 3, after which the element is complete.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int __context_state = state;
            switch (__context_state) {
                case  2 :
                    if ("invalid-namespace" == ___local) {
                        if ("urn:ietf:params:xml:ns:xmpp-streams" == ___uri) {
                            context.popAttributes();
                            state = 3;
                            return;
                        }
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Only after the element is complete are attribute events handed back to the parent;
         * before that the superclass handles them.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int __context_state = state;
            switch (__context_state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                default :
                    super.enterAttribute(___uri, ___local, ___qname);
                    return;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int __context_state = state;
            switch (__context_state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                default :
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return;
            }
        }

        /**
         * Text in state 1 becomes the value and moves the handler to state 2, text in state 3 goes
         * back to the parent, and a RuntimeException from either path is reported through
         * handleUnexpectedTextException.
         */
        public void handleText(String value) throws SAXException {
            try {
                int __context_state = state;
                switch (__context_state) {
                    case  1 :
                        eatText1(value);
                        state = 2;
                        return;
                    case  3 :
                        revertToParentFromText(value);
                        return;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the text unchanged, with no parsing, so the conversion handler is reached only if
         * the assignment itself throws.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                StreamsinvalidNamespaceImpl.this._Value = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
