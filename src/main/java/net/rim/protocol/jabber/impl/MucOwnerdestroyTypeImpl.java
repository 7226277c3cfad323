/*
 * Maps a Multi-User Chat owner "destroy" element to and from Java: an optional jid attribute plus
 * optional password and reason child elements in the muc#owner namespace, each held as a String.
 * The serialize methods write non-null fields back out as XML. The inner Unmarshaller is a state
 * machine that consumes SAX-style events in schema order (jid, then password, then reason) and
 * stores each value through its eat methods. When the element is finished, control returns to the
 * parent handler.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

import net.rim.protocol.jabber.MucOwnerdestroyType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MucOwnerdestroyTypeImpl implements MucOwnerdestroyType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Each field stays null until set or parsed, and null means the item is left out when
     * serializing.
     */
    protected String _Password;
    protected String _Jid;
    protected String _Reason;
    /**
     * Refers to the package's JAXBVersion class so that this class is tied to that runtime version
     * marker.
     */
    public final static Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Grammar shared by all instances, built on the first createRawValidator call and reused after
     * that.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return MucOwnerdestroyType.class;
    }

    public String getPassword() {
        return _Password;  // return immutable reference to internal String
    }

    public void setPassword(String value) {
        // Stores the reference as given; passing null drops the password element from later
        // serialization.
        _Password = (value);
    }

    public String getJid() {
        return _Jid;  // return immutable reference to internal String
    }

    public void setJid(String value) {
        _Jid = (value);
    }

    public String getReason() {
        return _Reason;  // return immutable reference to internal String
    }

    public void setReason(String value) {
        _Reason = (value);
    }

    /**
     * Each call returns a fresh handler bound to this instance, so parsed values land in this
     * object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes password before reason, which matches the order the Unmarshaller expects; a null
     * field produces no element at all.
     */
    public void serializeBody(XMLSerializer context) throws org.xml.sax.SAXException {
        if (_Password != null) {
            context.startElement("http://jabber.org/protocol/muc#owner", "password");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                // The second argument labels the field for error reporting; any conversion failure
                // goes to Util.handlePrintConversionException instead of propagating directly.
                context.text(this._Password, "Password");
            } catch (Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
        if (_Reason != null) {
            context.startElement("http://jabber.org/protocol/muc#owner", "reason");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(this._Reason, "Reason");
            } catch (Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }

    /**
     * The jid is written as an unqualified attribute (empty namespace URI), and only when it is
     * non-null.
     */
    public void serializeAttributes(XMLSerializer context) throws org.xml.sax.SAXException {
        if (_Jid != null) {
            context.startAttribute("", "jid");
            try {
                context.text(this._Jid, "Jid");
            } catch (Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    /**
     * No extra namespace URIs need declaring beyond those written by startElement.
     */
    public void serializeURIs(XMLSerializer context) throws org.xml.sax.SAXException {
    }

    public Class getPrimaryInterface() {
        return MucOwnerdestroyType.class;
    }

    public DocumentDeclaration createRawValidator() {
        // Lazy, one-time deserialization; later calls skip this and reuse the cached grammar.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
                ""));
        }
        // A new declaration is built on every call, but all of them share the single cached
        // grammar.
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * State values used across the handlers: 0 start, 1/2 inside the jid attribute, 3 expecting
     * password, 4/5 inside password, 6 expecting reason, 7/8 inside reason, 9 done. States 3 and 6
     * fall through when their element is absent, so both children stay optional.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----------");
        }

        /**
         * Lets a caller resume parsing partway through, for example at state 3 once the attribute
         * has been handled elsewhere.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return MucOwnerdestroyTypeImpl.this;
        }

        /**
         * Loops until one state consumes the event. Example: a reason element arriving in state 0
         * with no jid attribute goes 0 to 3, then 3 to 6 because it is not password, then 6
         * matches, pushes its attributes and moves to 7.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        // The attribute may already sit in the context's pushed attribute set;
                        // eating it here consumes it so it is not reported again.
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            eatJid(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        if (("password" == ___local)&&("http://jabber.org/protocol/muc#owner" == ___uri)) {
                            // Pushes the child's attributes so the context tracks them until the
                            // matching popAttributes in leaveElement.
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        if (("reason" == ___local)&&("http://jabber.org/protocol/muc#owner" == ___uri)) {
                            context.pushAttributes(__atts, true);
                            state = 7;
                            return ;
                        }
                        state = 9;
                        continue;
                    case  9 :
                        // Any other element is outside this type's content, so the event is handed
                        // back to the parent handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    default:
                        // States that expect text or an end tag (1, 2, 4, 5, 7, 8) cannot take a
                        // new element, so the base class deals with it.
                        super.enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
            }
        }

        /**
         * Attribute text is used unchanged as the jid; the catch routes any failure to the shared
         * parse-error handler.
         */
        private void eatJid(final String value)
            throws SAXException
        {
            try {
                _Jid = (value);
            } catch (Exception e) {
                this.handleParseConversionException(e);
            }
        }

        /**
         * Closes a child only from its "text read" state (5 for password, 8 for reason); a missing
         * or mismatched end tag breaks out to the base class.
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
                            eatJid(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        // Password is optional, so an end tag arriving here skips straight on to
                        // the reason check.
                        state = 6;
                        continue;
                    case  5 :
                        if (("password" == ___local)&&("http://jabber.org/protocol/muc#owner" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case  6 :
                        state = 9;
                        continue;
                    case  8 :
                        if (("reason" == ___local)&&("http://jabber.org/protocol/muc#owner" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    // Reaching 9 means this element's own end tag has arrived, so control passes
                    // back to the parent.
                    case  9 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Only the unqualified jid attribute is accepted, and only in state 0; any other attribute
         * walks the states to 9 and is passed to the parent.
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
                        state = 6;
                        continue;
                    case  6 :
                        state = 9;
                        continue;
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
         * Closing the jid attribute is accepted only in state 2, after its value has been read;
         * that moves on to 3 so children can follow.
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
                            eatJid(context.eatAttribute(attIdx));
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
                        break;
                    case  3 :
                        state = 6;
                        continue;
                    case  6 :
                        state = 9;
                        continue;
                    case  9 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Text is stored only in states 1, 4 and 7, each matching a value just opened: jid,
         * password or reason.
         */
        public void handleText(final String value)
            throws SAXException
        {
            int attIdx;
            try {
                while (true) {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "jid");
                            if (attIdx >= 0) {
                                eatJid(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        case  1 :
                            // Moves to 2 so the next valid event is leaveAttribute for jid.
                            eatJid(value);
                            state = 2;
                            return ;
                        case  3 :
                            state = 6;
                            continue;
                        case  4 :
                            eatPassword(value);
                            state = 5;
                            return ;
                        case  6 :
                            state = 9;
                            continue;
                        case  7 :
                            eatReason(value);
                            state = 8;
                            return ;
                        case  9 :
                            revertToParentFromText(value);
                            return ;
                        // Text in states 2, 5 or 8, after a value was already taken, is dropped
                        // without being stored.
                        default:
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Element text is kept unchanged as the reason; state 7 is the only state that calls this.
         */
        private void eatReason(final String value)
            throws SAXException
        {
            try {
                _Reason = (value);
            } catch (Exception e) {
                this.handleParseConversionException(e);
            }
        }

        /**
         * Element text is kept unchanged as the password; state 4 is the only state that calls
         * this.
         */
        private void eatPassword(final String value)
            throws SAXException
        {
            try {
                _Password = (value);
            } catch (Exception e) {
                this.handleParseConversionException(e);
            }
        }

    }

}
