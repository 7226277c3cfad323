/*
 * Holds a multi-user-chat decline record with optional from, to and reason strings, writes it out
 * as XML and rebuilds it from parser callbacks. On output, serializeAttributes writes from and to
 * as attributes with no namespace, and serializeBody writes reason as a child element in the
 * muc#user namespace; any part whose field is null is left out. The inner Unmarshaller is a state
 * machine fed by element, attribute and text callbacks. It writes straight into the enclosing
 * object's fields and hands control back to its parent handler once it reaches state 9.
 * createRawValidator builds one grammar on first use and keeps it in a static field shared by
 * every instance.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.MucUserdeclineType;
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

public class MucUserdeclineTypeImpl implements MucUserdeclineType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * All three fields start as null, and null means the matching attribute or element is left out
     * when serializing.
     */
    protected String _From;
    protected String _To;
    protected String _Reason;
    public final static Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (MucUserdeclineType.class);
    }

    public String getFrom() {
        return _From;
    }

    public void setFrom(String value) {
        _From = value;
    }

    public String getTo() {
        return _To;
    }

    public void setTo(String value) {
        _To = value;
    }

    public String getReason() {
        return _Reason;
    }

    public void setReason(String value) {
        _Reason = value;
    }

    /**
     * Each call returns a new Unmarshaller bound to this instance, so the parsed values go into
     * this object's fields rather than into a new object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new MucUserdeclineTypeImpl.Unmarshaller(context);
    }

    /**
     * Only reason counts as body content, because from and to are written by serializeAttributes.
     * The serializer is told that namespace declarations and attributes are finished before the
     * text is written.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException {
        if (_Reason!= null) {
            context.startElement("http://jabber.org/protocol/muc#user", "reason");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Reason, "Reason");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException {
        // Attributes are written in a fixed order, from and then to, each under an empty namespace
        // URI.
        if (_From!= null) {
            context.startAttribute("", "from");
            try {
                context.text(_From, "From");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (_To!= null) {
            context.startAttribute("", "to");
            try {
                context.text(_To, "To");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * Writes nothing.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException {
    }

    public Class getPrimaryInterface() {
        return (MucUserdeclineType.class);
    }

    /**
     * The grammar is deserialized only when the static field is still null. Each later call wraps
     * the same cached grammar in a new REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    private static Grammar schemaFragment;

    // States: 0-2 "from" attribute, 3-5 second attribute, 6-8 "reason" element, 9 done.
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Lets a caller resume parsing at a given state instead of the default one.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing object being filled, not the handler itself.
         */
        public Object owner() {
            return (net.rim.protocol.jabber.impl.MucUserdeclineTypeImpl.this);
        }

        /**
         * The loop re-runs the switch after every change of state until a case returns. This lets
         * one event first consume the decline element's pending attributes and then be matched
         * against the next expected item. For example, with from="a" and a reason child,
         * enterElement for reason starts at state 0, stores "a" and moves to 3, finds no to and
         * moves to 6, then matches reason and stops at 7.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException {
            int attIdx;
            while (true) {
                switch (state) {
                    case  6 :
                        if (("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            // Pushing the reason element's own attributes keeps them apart from
                            // the decline element's attributes; they are popped again in
                            // leaveElement at state 8.
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return ;
                        }
                        // Any other child element means there is no reason, so parsing of this
                        // record ends. The next pass through the loop passes the event to the
                        // parent.
                        state = 9;
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "to");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        break;
                    case  9 :
                        // The same element event is handed back to the parent handler unchanged.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  0 :
                        attIdx = context.getAttribute("", "from");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        break;
                    // States 1, 2, 4, 5, 7 and 8 are inside an attribute value or the reason text,
                    // so a child element there goes to the base class.
                    default:
                        super.enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
            }
        }

        /**
         * Stores the value of the to attribute. eatText2 below does the same for from, and
         * eatText3 for the reason text.
         */
        private void eatText1(String value) throws SAXException {
            try {
                _To = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void eatText2(String value) throws SAXException {
            try {
                _From = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * If the decline element closes with no reason, the pending attributes are consumed first
         * and the record then finishes. For example, for an element with only to="b", state 0
         * finds no from and moves to 3, state 3 stores "b" and moves to 6, 6 moves to 9, and 9
         * passes the end tag to the parent.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException {
            while (true) {
                switch (state) {
                    case  3 :
                        {
                            int attIdx = context.getAttribute("", "to");
                            if (attIdx >= 0) {
                                eatText1(context.eatAttribute(attIdx));
                                state = 6;
                                continue;
                            }
                            state = 6;
                            continue;
                        }
                    case  9 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  6 :
                        state = 9;
                        continue;
                    case  0 :
                        {
                            int attIdx = context.getAttribute("", "from");
                            if (attIdx >= 0) {
                                eatText2(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        }
                    // The end tag of reason pops its attributes and stops at 9 without going back
                    // to the parent. The decline element's own end tag arrives next and is handed
                    // up from state 9.
                    case  8 :
                        if (("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                // Any end tag that fits no state here goes to the base class.
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * This path handles attributes that arrive as separate events rather than through
         * context.getAttribute. At state 0, a from attribute moves to 1 to wait for its value; any
         * other attribute moves on to 3 and is checked again.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException {
            while (true) {
                switch (state) {
                    case  0 :
                        if (("from" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        break;
                    // No attribute is expected once both attribute slots have passed, so the
                    // record is finished and the event goes to the parent.
                    case  6 :
                        state = 9;
                        break;
                    case  3 :
                        if (("to" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        state = 6;
                        break;
                    case  9 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        /**
         * States 2 and 5 close the from and to attribute events opened in enterAttribute. States
         * 0, 3 and 6 first consume pending attributes, as leaveElement does.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException {
            while (true) {
                switch (state) {
                    case  0 :
                        {
                            int attIdx = context.getAttribute("", "from");
                            if (attIdx >= 0) {
                                eatText2(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        }
                    case  9 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  2 :
                        if (("from" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        {
                            int attIdx = context.getAttribute("", "to");
                            if (attIdx >= 0) {
                                eatText1(context.eatAttribute(attIdx));
                                state = 6;
                                continue;
                            }
                            state = 6;
                            continue;
                        }
                    case  6 :
                        state = 9;
                        continue;
                    case  5 :
                        if (("to" == ___local)&&("" == ___uri)) {
                            state = 6;
                            return ;
                        }
                        break;
                    default:
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Text becomes the from value at state 1, the to value at state 4 and the reason at state
         * 7. For example, "busy" at state 7 sets _Reason and moves to 8. In states 2, 5 and 8 no
         * case matches, so the loop exits and the text is ignored.
         */
        public void handleText(String value) throws SAXException {
            try {
                while (true) {
                    switch (state) {
                        case  6 :
                            state = 9;
                            continue;
                        case  3 :
                            {
                                int attIdx = context.getAttribute("", "to");
                                if (attIdx >= 0) {
                                    eatText1(context.eatAttribute(attIdx));
                                    state = 6;
                                    continue;
                                }
                                state = 6;
                                continue;
                            }
                        case  4 :
                            eatText1(value);
                            state = 5;
                            return ;
                        case  7 :
                            eatText3(value);
                            state = 8;
                            return ;
                        case  0 :
                            {
                                int attIdx = context.getAttribute("", "from");
                                if (attIdx >= 0) {
                                    eatText2(context.eatAttribute(attIdx));
                                    state = 3;
                                    continue;
                                }
                                state = 3;
                                continue;
                            }
                        case  1 :
                            eatText2(value);
                            state = 2;
                            return ;
                        case  9 :
                            revertToParentFromText(value);
                            return ;
                    }
                    break;
                }
            } catch (RuntimeException e) {
                // A RuntimeException thrown while handling text is passed to
                // handleUnexpectedTextException together with the text that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText3(String value) throws SAXException {
            try {
                _Reason = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
