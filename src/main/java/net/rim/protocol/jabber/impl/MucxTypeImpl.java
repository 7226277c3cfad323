package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.MucxType;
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

public class MucxTypeImpl implements MucxType, JAXBObject, UnmarshallableObject, XMLSerializable,ValidatableObject {

    /**
     * Text of the history child; null means the element is absent and nothing is written for it.
     */
    protected String _History;
    /**
     * Text of the password child; null means the element is absent and nothing is written for it.
     */
    protected String _Password;
    public final static Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return MucxType.class;
    }

    public String getHistory() {
        return _History;
    }

    public void setHistory(String value) {
        _History = value;
    }

    public String getPassword() {
        return _Password;
    }

    public void setPassword(String value) {
        _Password = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Each non-null child is written as start tag, empty namespace and attribute sections, text,
     * then end tag, keeping the serializer's per-element call order.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        java.lang.String history = _History;
        if (history!= null) {
            context.startElement("http://jabber.org/protocol/muc", "history");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_History, "History");
            } catch (java.lang.Exception e) {
                // A conversion failure goes to Util.handlePrintConversionException instead of
                // propagating here, so the end tag below is still written unless that handler
                // throws.
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        java.lang.String password = _Password;
        if (password!= null) {
            context.startElement("http://jabber.org/protocol/muc", "password");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Password, "Password");
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    /**
     * No attributes of its own; both values are child elements written by serializeBody.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * No namespace declarations of its own to add to an enclosing start tag.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (MucxType.class);
    }

    /**
     * Deserializes the grammar once into the static schemaFragment and reuses it, wrapping it in a
     * new REDocumentDeclaration on every call.
     */
    public DocumentDeclaration createRawValidator() {
        if ((MucxTypeImpl.schemaFragment) == null) {
            MucxTypeImpl.schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    private static Grammar schemaFragment;

    /**
     * SAX-event handler that fills the enclosing MucxTypeImpl; each event method switches on
     * state, the position in the sequence described above enterElement.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a parent handler start this one at a given state instead of state 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Values read by eatText1 and eatText2 are stored into this enclosing instance.
         */
        public java.lang.Object owner() {
            return MucxTypeImpl.this;
        }

        // States 0-2 handle the optional history element, 3-5 the optional password element, 6 is the end.
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // continue OUTER re-dispatches the same event after skipping an absent optional child,
            // so one event can pass 0, 3 and 6 before it is handled. Example: an element named
            // password in state 0 fails the history test, moves to 3, then matches and moves to 4.
            OUTER:
            while (true) {
                switch (state) {
                    case  3 :
                        // Names are compared with ==, so a match needs the same String instances
                        // as these literals.
                        if ("password" == ___local) {
                            if ("http://jabber.org/protocol/muc" == ___uri) {
                                context.pushAttributes(__atts, true);
                                state = 4;
                                return ;
                            }
                        }
                        // Any other element means password is absent; state 6 passes the element
                        // on.
                        state = 6;
                        continue OUTER;
                    case  0 :
                        if ("history" == ___local) {
                            if ("http://jabber.org/protocol/muc" == ___uri) {
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return ;
                            }
                        }
                        state = 3;
                        continue OUTER;
                    case  6 :
                        // Both children have been read or skipped, so the event belongs to the
                        // enclosing element and control goes back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                break;
            }
            // States 1, 2, 4 and 5 expect text or a closing tag, so an element arriving there goes
            // to the base class.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            OUTER:
            while (true) {
                switch (state) {
                    // A closing tag in state 0 or 3 is the parent's; an empty element walks 0, 3,
                    // 6 and is then reverted to the parent.
                    case  3 :
                        state = 6;
                        continue OUTER;
                    case  2 :
                        if ("history" == ___local) {
                            if ("http://jabber.org/protocol/muc" == ___uri) {
                                // Balances the pushAttributes made when history was entered.
                                context.popAttributes();
                                state = 3;
                                return ;
                            }
                        }
                        break;
                    case  0 :
                        state = 3;
                        continue OUTER;
                    case  5 :
                        if ("password" == ___local) {
                            if ("http://jabber.org/protocol/muc" == ___uri) {
                                context.popAttributes();
                                state = 6;
                                return ;
                            }
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * Attribute events take the same skip path as closing tags: states 0 and 3 fall through to
         * 6 and hand the event to the parent.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            OUTER:
            while (true) {
                switch (state) {
                    case  3 :
                        state = 6;
                        continue OUTER;
                    case  0 :
                        state = 3;
                        continue OUTER;
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            OUTER:
            while (true) {
                switch (state) {
                    case  3 :
                        state = 6;
                        continue OUTER;
                    case  0 :
                        state = 3;
                        continue OUTER;
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Trace: in state 1 the text "10" is stored by eatText2 into _History and state becomes 2
         * to await the history end tag; state 4 does the same for password and moves to 5.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                OUTER:
                while (true) {
                    switch (state) {
                        case  3 :
                            state = 6;
                            continue OUTER;
                        case  1 :
                            this.eatText2(value);
                            state = 2;
                            return ;
                        case  4 :
                            this.eatText1(value);
                            state = 5;
                            return ;
                        case  0 :
                            state = 3;
                            continue OUTER;
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                // Runtime failures while storing or dispatching text are reported through
                // handleUnexpectedTextException rather than escaping unchecked.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores password text read in state 4; the numbering does not follow element order, as
         * eatText2 handles history.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _Password = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores history text read in state 1.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                _History = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
