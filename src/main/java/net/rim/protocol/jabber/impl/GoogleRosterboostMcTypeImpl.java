/*
 * Holds a jid string and a value string and moves them between XML attributes and Java fields.
 * Serialization writes each non-null field as an attribute with no namespace, jid first, and
 * writes no body or namespace URIs. Unmarshalling goes through the inner Unmarshaller, a state
 * machine on the shared state field. It reads the two attributes in a fixed order, jid then value,
 * writes them straight into the enclosing object's fields, and then hands control back to the
 * parent handler. Validation wraps a grammar that is deserialized on first use and cached in a
 * static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.GoogleRosterboostMcType;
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

public class GoogleRosterboostMcTypeImpl implements GoogleRosterboostMcType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Raw text of the value attribute; null means the attribute is left out when serializing.
     */
    protected String _Value;
    /**
     * Raw text of the jid attribute; null means the attribute is left out when serializing.
     */
    protected String _Jid;
    public final static Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;
    /**
     * Grammar shared by every instance; it is filled on the first createRawValidator call and
     * reused afterwards.
     */
    private static Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return GoogleRosterboostMcType.class;
    }

    public String getValue() {
        return this._Value;
    }

    public void setValue(String value) {
        this._Value = value;
    }

    public String getJid() {
        return this._Jid;
    }

    public void setJid(String value) {
        this._Jid = value;
    }

    /**
     * Each call builds a new handler bound to this instance, so parsed attributes land in this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new GoogleRosterboostMcTypeImpl.Unmarshaller(context);
    }

    /**
     * Empty because both properties are attributes; there is no child content to write.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Writes jid before value, and skips a null field entirely, so an unset property produces no
     * attribute rather than an empty one. A conversion failure in text goes to
     * Util.handlePrintConversionException. endAttribute still runs after it, so each
     * startAttribute stays paired with an end.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        if (this._Jid!= null) {
            context.startAttribute("", "jid");
            try {
                context.text(this._Jid, "Jid");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (this._Value!= null) {
            context.startAttribute("", "value");
            try {
                context.text(this._Value, "Value");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * Nothing is declared here since both attributes use the empty namespace.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return GoogleRosterboostMcType.class;
    }

    /**
     * The grammar is built only when the cached field is null; every call still returns a new
     * declaration wrapping that shared grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    // State machine: 0/3 look for the two attributes, 1-2 and 4-5 consume their text, 6 hands back to the parent.
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Lets a caller resume at a chosen state; for example, 3 skips the jid step and looks only
         * for value.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Gives the runtime the enclosing object being filled, not the handler itself.
         */
        public Object owner() {
            return GoogleRosterboostMcTypeImpl.this;
        }

        /**
         * A child element means no more attributes will arrive through enterAttribute. States 0
         * and 3 therefore take any remaining jid and value straight from the context's attribute
         * list, where a negative index means absent, and state 6 passes the event up. Example:
         * starting at 0 with only value present, 0 finds no jid and moves to 3; 3 eats value into
         * _Value and moves to 6; 6 reverts to the parent with the same element.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            final String value = context.eatAttribute(attIdx);
                            eatText1(value);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        attIdx = context.getAttribute("", "value");
                        if (attIdx >= 0) {
                            final String value = context.eatAttribute(attIdx);
                            eatText2(value);
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    default:
                        // States 1, 2, 4 and 5 are in the middle of an attribute, so an element
                        // arriving there is left to the base class.
                        super.enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
            }
        }

        /**
         * Stores the attribute text as the jid unchanged; an exception goes to
         * handleParseConversionException instead of propagating.
         */
        private void eatText1(final String value)
            throws SAXException
        {
            try {
                _Jid = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
                return ;
            }
        }

        /**
         * Stores the attribute text as the value unchanged, with the same exception routing as
         * eatText1.
         */
        private void eatText2(final String value)
            throws SAXException
        {
            try {
                _Value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
                return ;
            }
        }

        /**
         * Same fallback as enterElement: closing the element before the attributes were walked
         * still moves any jid and value from the context into the fields before leaving.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            final String value = context.eatAttribute(attIdx);
                            eatText1(value);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        attIdx = context.getAttribute("", "value");
                        if (attIdx >= 0) {
                            final String value = context.eatAttribute(attIdx);
                            eatText2(value);
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.leaveElement(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        /**
         * Drives the normal attribute path. A matching jid in state 0 moves to 1 to await its
         * text. Anything else skips ahead to 3, where only value is matched (moving to 4), and
         * otherwise to 6. Once the machine is past 0, a jid attribute is no longer claimed here
         * and goes to the parent.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        if (("jid" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        if (("value" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        /**
         * States 2 and 5 close the attribute just read and advance to 3 or 6. A mismatched name in
         * those states, or any unlisted state, breaks out to the base class. States 0 and 3 take
         * pending attributes from the context the same way as enterElement.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            final String value = context.eatAttribute(attIdx);
                            eatText1(value);
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  2 :
                        if (("jid" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break ;
                    case  3 :
                        attIdx = context.getAttribute("", "value");
                        if (attIdx >= 0) {
                            final String value = context.eatAttribute(attIdx);
                            eatText2(value);
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  5 :
                        if (("value" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break ;
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                // Reached only by a break from state 2, state 5 or the default case.
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * States 1 and 4 are where attribute text arrives: it is stored, and the machine advances
         * to 2 or 5 to await leaveAttribute. Example: enterAttribute for jid moves 0 to 1,
         * handleText stores the jid and moves to 2, and leaveAttribute moves to 3.
         */
        public void handleText(final String value)
            throws SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case  0 :
                            {
                                final int attIdx = context.getAttribute("", "jid");
                                if (attIdx >= 0) {
                                    final String v = context.eatAttribute(attIdx);
                                    eatText1(v);
                                    state = 3;
                                    continue;
                                }
                                state = 3;
                                continue;
                            }
                        case  1 :
                            eatText1(value);
                            state = 2;
                            return ;
                        case  3 :
                            {
                                final int attIdx = context.getAttribute("", "value");
                                if (attIdx >= 0) {
                                    final String v = context.eatAttribute(attIdx);
                                    eatText2(v);
                                    state = 6;
                                    continue;
                                }
                                state = 6;
                                continue;
                            }
                        case  4 :
                            eatText2(value);
                            state = 5;
                            return ;
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                        default:
                            // Text in states 2 or 5 is dropped, since that attribute's text was
                            // already stored.
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                // A runtime failure while handling text is reported together with the text rather
                // than thrown.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
