package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import net.rim.protocol.jabber.MucUserinviteType;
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

public class MucUserinviteTypeImpl implements MucUserinviteType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Value of the unqualified from attribute; null means the attribute is left out on output.
     */
    protected String _From;
    /**
     * Holds MucUserreasonImpl, MucUsercontinueImpl and PasswordImpl objects in document order;
     * stays null until first asked for, and the serialize methods treat null as an empty list.
     */
    protected ListImpl _ReasonOrContinueOrPassword;
    /**
     * Value of the unqualified to attribute; null means the attribute is left out on output.
     */
    protected String _To;
    public final static Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Grammar shared by every instance, deserialized on the first createRawValidator call and kept
     * from then on.
     */
    private static Grammar schemaFragment;

    private static final Class PRIMARY_INTERFACE_CLASS() {
        return MucUserinviteType.class;
    }

    public String getFrom() {
        return _From;
    }

    public void setFrom(String value) {
        _From = value;
    }

    /**
     * Creates the backing list on first use so callers and the unmarshaller always get a non-null
     * list to add to.
     */
    protected ListImpl _getReasonOrContinueOrPassword() {
        if (_ReasonOrContinueOrPassword == null) {
            _ReasonOrContinueOrPassword = new ListImpl(new ArrayList());
        }
        return _ReasonOrContinueOrPassword;
    }

    /**
     * Returns the live list, not a copy, so items added here are written by the serialize methods
     * and parsed children land here too.
     */
    public List getReasonOrContinueOrPassword() {
        return this._getReasonOrContinueOrPassword();
    }

    public String getTo() {
        return _To;
    }

    public void setTo(String value) {
        _To = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new MucUserinviteTypeImpl.Unmarshaller(context);
    }

    /**
     * Writes only the children's content; the start tag of this element is written by the caller,
     * using serializeAttributes for its attributes.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        // A null list counts as empty, so with no children the loop body never runs and the list
        // is not created.
        int len = ((_ReasonOrContinueOrPassword == null)? 0 :_ReasonOrContinueOrPassword.size());
        for (; idx!= len; ) {
            int idx_1 = 1;
            // The inner loop runs at most once per outer pass because idx_1 starts at 1, so each
            // item is written exactly once and in order; three items give three outer passes, each
            // writing one child.
            for (; (idx_1 >0 && (idx!= len)); ) {
                context.childAsBody(((JAXBObject) _ReasonOrContinueOrPassword.get(idx++)), "ReasonOrContinueOrPassword");
                idx_1 -= 1;
            }
        }
    }

    /**
     * Writes from, then to, then lets each child add its attributes; a child that writes its own
     * element, such as PasswordImpl, adds none here.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = ((_ReasonOrContinueOrPassword == null)? 0 :_ReasonOrContinueOrPassword.size());
        // An unset attribute is skipped, not written empty; any failure while printing the value
        // goes to Util.handlePrintConversionException instead of ending serialization.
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
        // Same single-step walk as serializeBody, here passing each child through
        // childAsAttributes.
        for (; idx!= len; ) {
            int idx_1 = 1;
            for (; (idx_1 >0 && (idx!= len)); ) {
                context.childAsAttributes(((JAXBObject) _ReasonOrContinueOrPassword.get(idx++)), "ReasonOrContinueOrPassword");
                idx_1 -= 1;
            }
        }
    }

    /**
     * Lets each child report the namespace URIs it needs; this element adds none of its own.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = ((_ReasonOrContinueOrPassword == null)? 0 :_ReasonOrContinueOrPassword.size());
        for (; idx!= len; ) {
            int idx_2 = 1;
            for (; (idx_2 >0 && (idx!= len)); ) {
                context.childAsURIs(((JAXBObject) _ReasonOrContinueOrPassword.get(idx++)), "ReasonOrContinueOrPassword");
                idx_2 -= 1;
            }
        }
    }

    public Class getPrimaryInterface() {
        return MucUserinviteType.class;
    }

    /**
     * Each call returns a new declaration, but the grammar behind it is built only once and shared
     * by all instances.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Binds the password element: a start tag in the muc#user namespace with text content and no
     * attributes. Unlike the outer type it writes its own start and end tags, so it can stand in
     * the list as a complete child.
     */
    public static class PasswordImpl implements MucUserinviteType.Password, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
    {

        /**
         * Text content of the password element; it is passed as is to context.text when written.
         */
        protected String _Value;
        public final static Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
        private static Grammar schemaFragment;

        public PasswordImpl() {
        }

        public PasswordImpl(String _Value) {
            this._Value = _Value;
        }

        private static final Class PRIMARY_INTERFACE_CLASS() {
            return MucUserinviteType.Password.class;
        }

        /**
         * Namespace and local name that identify this element to the runtime; they must match the
         * names written in serializeBody and tested by the Unmarshaller.
         */
        public String ____jaxb_ri____getNamespaceURI() {
            return "http://jabber.org/protocol/muc#user";
        }

        public String ____jaxb_ri____getLocalName() {
            return "password";
        }

        public String getValue() {
            return _Value;
        }

        public void setValue(String value) {
            _Value = value;
        }

        public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
            return new Unmarshaller(context);
        }

        /**
         * Writes the whole element: start tag, closing of the namespace declarations and attribute
         * list (none are added), the text, then the end tag.
         */
        public void serializeBody(XMLSerializer context)
            throws SAXException
        {
            context.startElement("http://jabber.org/protocol/muc#user", "password");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(_Value, "Value");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }

        /**
         * Empty because the element's tag and content are all written in serializeBody; the
         * parent's childAsAttributes call therefore adds nothing.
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
            return MucUserinviteType.Password.class;
        }

        /**
         * Builds the grammar lazily and caches it in this class's own static field, apart from the
         * outer class's fragment.
         */
        public DocumentDeclaration createRawValidator() {
            if (schemaFragment == null) {
                schemaFragment = SchemaDeserializer.deserialize("");
            }
            return new REDocumentDeclaration(schemaFragment);
        }

        /**
         * Reads one password element. State 0 waits for the start tag, 1 takes the text, 2 waits
         * for the end tag, and 3 means done, handing every later event back to the parent handler.
         */
        @SuppressWarnings("unchecked")
        public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl
        {


            public Unmarshaller(UnmarshallingContext context) {
                super(context, "----");
            }

            /**
             * Starts the handler at a given state instead of 0, so it can take over partway
             * through the element.
             */
            protected Unmarshaller(UnmarshallingContext context, int startState) {
                this(context);
                state = startState;
            }

            /**
             * The object this handler fills; the parent takes it when control comes back to it.
             */
            public Object owner() {
                return PasswordImpl.this;
            }

            /**
             * Accepts only the password start tag in state 0 and pushes its attributes so the
             * matching pop in leaveElement keeps the context's attribute stack balanced.
             */
            public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
                throws SAXException
            {
                while (true) {
                    switch (state) {
                        case  0 :
                            // Names are compared with ==, so this matches only when the runtime
                            // passes the same String instances as these literals, as with interned
                            // names.
                            if (("password" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return ;
                            }
                            break;
                        // Once the element is finished, any sibling start tag belongs to the
                        // parent, which is re-entered with the same event.
                        case  3 :
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        default:
                            break;
                    }
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    return ;
                }
            }

            /**
             * The end tag is accepted only in state 2, that is after a text event set the value;
             * every other state without a match falls through to the superclass.
             */
            public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException
            {
                switch (state) {
                    case  2 :
                        if (("password" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
            }

            public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException
            {
                switch (state) {
                    case  3 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                super.enterAttribute(___uri, ___local, ___qname);
            }

            public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException
            {
                switch (state) {
                    case  3 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
            }

            /**
             * State 1 stores the text and moves to 2; state 3 passes stray text to the parent;
             * other states drop the text. A RuntimeException from any step is reported through
             * handleUnexpectedTextException.
             */
            public void handleText(String value)
                throws SAXException
            {
                try {
                    switch (state) {
                        case  1 :
                            eatText1(value);
                            state = 2;
                            break;
                        case  3 :
                            revertToParentFromText(value);
                            break;
                    }
                } catch (RuntimeException e) {
                    handleUnexpectedTextException(value, e);
                }
            }

            /**
             * Takes the raw text without conversion; a failure goes to
             * handleParseConversionException instead of being thrown.
             */
            private void eatText1(String value)
                throws SAXException
            {
                try {
                    _Value = value;
                } catch (Exception e) {
                    handleParseConversionException(e);
                }
            }

        }

    }


    /**
     * Reads the outer element after its start tag. States 0 and 3 take in the from and to
     * attributes from the context, 6 and 7 take children, and states 1, 2, 4 and 5 follow
     * attribute events for from and to. Each event handler first runs through 0, 3 and 6 so the
     * attributes are always taken in before any child or the end tag is handled.
     */
    @SuppressWarnings("unchecked")
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * Starts at state 0, so the first event of any kind first collects the from and to
         * attributes.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "--------");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return MucUserinviteTypeImpl.this;
        }

        /**
         * On a child start tag the loop goes 0 to 3 to 6, reading each attribute on the way. For
         * example, from and to both present with a reason child: state 0 stores from, 3 stores to,
         * and 6 spawns a MucUserreasonImpl handler that resumes this one in state 7.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            outer : while (true) {
                switch (state) {
                    // eatAttribute returns the value and marks the attribute used; with no from
                    // attribute the field keeps its value and parsing still goes on to state 3.
                    case  0 :
                        attIdx = context.getAttribute("", "from");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        attIdx = context.getAttribute("", "to");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    // The first child may be any of the three kinds; each new child object is
                    // added to the list before it is filled, and its handler comes back here in
                    // state 7.
                    case  6 :
                        if (("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            _getReasonOrContinueOrPassword().add(((MucUserreasonImpl) spawnChildFromEnterElement((MucUserreasonImpl.class), 7, ___uri, ___local, ___qname, __atts)));
                            break outer;
                        }
                        if (("continue" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            _getReasonOrContinueOrPassword().add(((MucUsercontinueImpl) spawnChildFromEnterElement((MucUsercontinueImpl.class), 7, ___uri, ___local, ___qname, __atts)));
                            break outer;
                        }
                        if (("password" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            _getReasonOrContinueOrPassword().add(((PasswordImpl) spawnChildFromEnterElement((PasswordImpl.class), 7, ___uri, ___local, ___qname, __atts)));
                            break outer;
                        }
                        // No known child here means none at all, which is allowed; state 7 then
                        // hands the event to the parent.
                        state = 7;
                        continue;
                    // Repeats the child test, so any number of children in any order is accepted;
                    // the first other start tag ends this element and goes to the parent.
                    case  7 :
                        if (("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            _getReasonOrContinueOrPassword().add(((MucUserreasonImpl) spawnChildFromEnterElement((MucUserreasonImpl.class), 7, ___uri, ___local, ___qname, __atts)));
                            break outer;
                        }
                        if (("continue" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            _getReasonOrContinueOrPassword().add(((MucUsercontinueImpl) spawnChildFromEnterElement((MucUsercontinueImpl.class), 7, ___uri, ___local, ___qname, __atts)));
                            break outer;
                        }
                        if (("password" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            _getReasonOrContinueOrPassword().add(((PasswordImpl) spawnChildFromEnterElement((PasswordImpl.class), 7, ___uri, ___local, ___qname, __atts)));
                            break outer;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        break outer;
                    default:
                        break;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
        }

        /**
         * Stores the to value; numbered 1 though to is read after from.
         */
        private void eatText1(String value)
            throws SAXException
        {
            try {
                _To = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the from value; all three paths that can supply from (context attributes,
         * attribute events, text in state 1) come through here.
         */
        private void eatText2(String value)
            throws SAXException
        {
            try {
                _From = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * An element with no children still gets its attributes read through states 0 and 3 before
         * the end tag is handed to the parent in state 7.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer : while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "from");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        attIdx = context.getAttribute("", "to");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    // With no child seen yet, moves to 7 so the end tag is treated as the end of
                    // this element.
                    case  6 :
                        state = 7;
                        continue;
                    case  7 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        break outer;
                    default:
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Only an unqualified from in state 0 or an unqualified to in state 3 is taken; the state
         * then waits for its text (1 or 4). Anything else skips ahead and, once in state 7, goes
         * to the parent.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            outer : while (true) {
                switch (state) {
                    case  0 :
                        if (("from" == ___local)&&("" == ___uri)) {
                            state = 1;
                            break outer;
                        }
                        state = 3;
                        continue;
                    case  3 :
                        if (("to" == ___local)&&("" == ___uri)) {
                            state = 4;
                            break outer;
                        }
                        state = 6;
                        continue;
                    case  6 :
                        state = 7;
                        continue;
                    // The attribute belongs to an enclosing element, so the event is re-run in the
                    // parent handler.
                    case  7 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        break outer;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        break outer;
                }
            }
        }

        /**
         * States 2 and 5 close the from and to attributes after their text was read, moving to 3
         * and 6 so the next attribute or a child can be handled.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            outer : while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "from");
                        if (attIdx >= 0) {
                            eatText2(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    // Closing from without a matching name falls through to the superclass rather
                    // than moving on.
                    case  2 :
                        if (("from" == ___local)&&("" == ___uri)) {
                            state = 3;
                            break outer;
                        }
                        break;
                    case  3 :
                        attIdx = context.getAttribute("", "to");
                        if (attIdx >= 0) {
                            eatText1(context.eatAttribute(attIdx));
                            state = 6;
                            continue;
                        }
                        state = 6;
                        continue;
                    case  5 :
                        if (("to" == ___local)&&("" == ___uri)) {
                            state = 6;
                            break outer;
                        }
                        break;
                    case  6 :
                        state = 7;
                        continue;
                    case  7 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        break outer;
                    default:
                        break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Routes text by state: 1 is the from value and 4 the to value; in 0, 3 and 6 the
         * attributes are read first and the text then reaches 7, where it goes to the parent.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                int attIdx;
                outer : while (true) {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "from");
                            if (attIdx >= 0) {
                                eatText2(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        // From attribute-event text: stores from and waits for the matching
                        // leaveAttribute in state 2.
                        case  1 :
                            eatText2(value);
                            state = 2;
                            break outer;
                        case  3 :
                            attIdx = context.getAttribute("", "to");
                            if (attIdx >= 0) {
                                eatText1(context.eatAttribute(attIdx));
                                state = 6;
                                continue;
                            }
                            state = 6;
                            continue;
                        // To attribute-event text: stores to and waits for leaveAttribute in state
                        // 5.
                        case  4 :
                            eatText1(value);
                            state = 5;
                            break outer;
                        case  6 :
                            state = 7;
                            continue;
                        case  7 :
                            revertToParentFromText(value);
                            break outer;
                        // Text in state 2 or 5, between an attribute's value and its close, is
                        // dropped with no error.
                        default:
                            break outer;
                    }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
