/*
 * Maps the starttls element to and from Java objects by keeping the text of an optional "required"
 * child in the xmpp-tls namespace. When that text is set, the serializer writes the child back
 * out. An inner state-machine Unmarshaller reads it in. createUnmarshaller binds that Unmarshaller
 * to this instance, so parsed text lands in the same field that the getter and serializeBody read.
 * The class writes no attributes or namespace URIs of its own; only the body carries content.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StarttlsType;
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
 * Content class for the starttls element, holding the text of an optional
 * "required" child element.
 */
public class StarttlsTypeImpl implements StarttlsType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Null means there is no "required" child, and serializeBody then writes nothing. Setting it
     * back to null removes the element from the output.
     */
    protected java.lang.String _Required;
    public final static Class version = JAXBVersion.class;

    /**
     * 
     * @return
     *     returns a string value
     */
    public java.lang.String getRequired() {
        return _Required;
    }

    /**
     * 
     * @param value
     *     allowed object is
     *     {@link java.lang.String}
     */
    public void setRequired(java.lang.String value) {
        _Required = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StarttlsTypeImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The calls follow a fixed order: start the element, close the namespace declarations,
        // close the attributes, write the text, then end the element. The serializer expects
        // declarations and attributes to be closed before any text.
        if (_Required!= null) {
            context.startElement("urn:ietf:params:xml:ns:xmpp-tls", "required");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                // A print conversion failure is passed to Util rather than thrown from here.
                // endElement still runs afterwards, so the element is closed.
                context.text(_Required, "Required");
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.StarttlsType.class);
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and kept in a static field shared by all
        // instances. Each call wraps that grammar in a new document declaration.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }
    private static Grammar schemaFragment;
    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.jabber.StarttlsType.class);
    }

    /**
     * States: 0 before "required", 1 inside it awaiting text,
     * 2 after its text, 3 done (events go back to the parent).
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume parsing at a given state instead of the starting one.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return StarttlsTypeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        // In state 0, a "required" start tag pushes its attributes and moves to
                        // state 1 to wait for its text.
                        if (("required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-tls" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 1;
                            return ;
                        }
                        // Any other element means the optional child is absent, so the state jumps
                        // to 3 and the loop runs again to hand the event to the parent. For
                        // example, starttls followed by a sibling element goes 0 to 3, then to the
                        // parent.
                        state = 3;
                        continue ;
                    case  3 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                // States 1 and 2 drop out of the switch, because an element nested inside
                // "required" is not expected here; the base handler deals with it.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    // An end tag in state 0 means starttls closed without a child, so control
                    // passes to the parent through state 3.
                    case  0 :
                        state = 3;
                        continue ;
                    case  2 :
                        if (("required" == ___local)&&("urn:ietf:params:xml:ns:xmpp-tls" == ___uri)) {
                            // Popping here balances the push made when "required" opened, which
                            // keeps the context's attribute stack even. Afterwards the state moves
                            // to 3, meaning done.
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
            // Any end tag that the switch does not consume, including those in state 1, goes to
            // the base handler.
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    // Attribute events in state 0 also end this content and pass to the parent,
                    // since starttls declares no attributes.
                    case  0 :
                        state = 3;
                        continue ;
                    case  3 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        state = 3;
                        continue ;
                    case  3 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case  0 :
                            state = 3;
                            continue ;
                        // Text in state 1 becomes the value and moves the state to 2. In state 2
                        // further text falls into the default branch and is ignored.
                        case  1 :
                            eatText1(value);
                            state = 2;
                            return ;
                        case  3 :
                            revertToParentFromText(value);
                            return ;
                        default:
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                // Runtime errors raised while handling text are reported through the handler for
                // unexpected text instead of propagating.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(java.lang.String value)
            throws SAXException
        {
            try {
                // The text is stored unchanged, with no conversion step for a string.
                _Required = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
