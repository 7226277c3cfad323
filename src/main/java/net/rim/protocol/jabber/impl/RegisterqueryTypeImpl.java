/*
 * Models a registration query as an ordered list of field elements, each a small object holding
 * one string. Reading starts in the query's Unmarshaller: each start tag in the jabber:iq:register
 * namespace whose local name is one of twenty known fields spawns a child handler for the matching
 * nested class, and the result is appended to the content list. Every other event goes back to the
 * parent. Each nested element class reads its own start tag, one text value and its end tag, then
 * returns control to its parent. Writing walks the content list in order and lets each entry write
 * its whole element, tags included.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.util.ListImpl;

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
 * Content of the jabber:iq:register query: a list of its field elements, each a text value.
 */
public class RegisterqueryTypeImpl implements net.rim.protocol.jabber.RegisterqueryType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Backing list for getContent. It stays null until first requested, and serializeBody treats
     * null as empty without creating the list.
     */
    protected ListImpl _Content;

    public final static Class version = JAXBVersion.class;

    /**
     * Creates the list on first use by wrapping a new ArrayList in ListImpl. Every later call
     * returns that same instance, so changes made through getContent are what serializeBody
     * writes.
     */
    protected ListImpl getContentList() {
        if (_Content == null) {
            _Content = new ListImpl(new java.util.ArrayList());
        }
        return _Content;
    }

    /**
     * Returns the live list itself. Callers add or remove field objects here, and the list order
     * is the output order.
     */
    public java.util.List getContent() {
        return getContentList();
    }

    /**
     * The handler is an inner class bound to this object through RegisterqueryTypeImpl.this, so it
     * needs only the context.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context) throws SAXException {
        // The size is read once before the loop. For three entries idx runs 0, 1 and 2, and each
        // entry writes its own start tag, text and end tag.
        int len = (_Content == null) ? 0 : _Content.size();
        for (int idx = 0; idx < len; idx++) {
            // Every entry is cast to JAXBObject, so an entry of another type added through
            // getContent makes this throw ClassCastException.
            context.childAsBody((JAXBObject) _Content.get(idx), "Content");
        }
    }

    /**
     * The query writes no attributes; all of its output comes from the children in serializeBody.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
    }

    public Class getPrimaryInterface() {
        return net.rim.protocol.jabber.RegisterqueryType.class;
    }

    /** No schema fragment ships with this binding. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("no schema fragment for RegisterqueryType");
    }

    /**
     * Adds each field element of the query to the content list; anything else goes back to the
     * parent.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * Unlike the field handlers, none of this handler's event methods read or change state.
         * Each event is decided by its names alone.
         */
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing query, the object whose content list the spawned children are
         * added to.
         */
        public Object owner() {
            return RegisterqueryTypeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
            // Only the jabber:iq:register namespace is considered, compared with == against the
            // literal. A field name in any other namespace goes to the parent.
            if ("jabber:iq:register" == ___uri) {
                if ("zip" == ___local) {
                    // spawnChildFromEnterElement gets the nested class, 0 and the same event, and
                    // whatever it returns is appended. Children therefore keep document order, and
                    // two email elements give two entries.
                    getContentList().add(spawnChildFromEnterElement(ZipImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                // The checks are independent and each local name matches at most one of them, so
                // their order does not change the result.
                if ("username" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(UsernameImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("url" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(UrlImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("text" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(TextImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("state" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(StateImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("remove" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(RemoveImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("registered" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(RegisteredImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("phone" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(PhoneImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("password" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(PasswordImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("nick" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(NickImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                // This name is an element in the register namespace and has nothing to do with the
                // name attribute read by the privacy bindings.
                if ("name" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(NameImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("misc" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(MiscImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("last" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(LastImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("key" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(KeyImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("instructions" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(InstructionsImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("first" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(FirstImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("email" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(EmailImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("date" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(DateImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("city" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(CityImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if ("address" == ___local) {
                    getContentList().add(spawnChildFromEnterElement(AddressImpl.class, 0, ___uri, ___local, ___qname, __atts));
                    return;
                }
            }
            // Any other element, including an unknown name in the register namespace, ends this
            // handler's part and goes to the parent.
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * The query handler never keeps an end tag. The query's own end tag, or any end tag it is
         * handed, goes to the parent.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
        }

        /**
         * Attributes are not read into the query; their events go straight to the parent.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text between the field elements, whitespace included, is not stored in the content list;
         * it goes to the parent.
         */
        public void handleText(String value) throws SAXException {
            revertToParentFromText(value);
        }
    }

        /**
         * The zip element of jabber:iq:register, holding one text value.
         */
        public static class ZipImpl implements net.rim.protocol.jabber.RegisterqueryType.Zip, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * Text of the zip element exactly as read, whitespace included. It is null until set,
             * and a null value makes serializeBody write the element with no text.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public ZipImpl() {
            }

            /**
             * Stores the text as given. The no-argument form leaves it null for the unmarshaller
             * or setValue to fill.
             */
            public ZipImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            /**
             * Returns the same namespace that serializeBody writes and the Unmarshaller matches.
             * Changing one without the others would make reading and writing disagree.
             */
            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * Must match the local name tested in the query handler's enterElement, in this
             * class's Unmarshaller and in serializeBody.
             */
            public String ____jaxb_ri____getLocalName() {
                return "zip";
            }

            /**
             * Each call gives a new handler in state 0 that writes straight into this object's
             * field.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // Unlike the privacy bindings, this class writes its own start and end tags, so
                // each entry in the query's list becomes a whole element.
                context.startElement("jabber:iq:register", "zip");
                context.endNamespaceDecls();
                // No attributes are written, so attribute output is closed straight after the
                // start tag and before the text.
                context.endAttributes();
                if (_Value != null) {
                    try {
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        // A conversion failure is reported through
                        // Util.handlePrintConversionException, and the end tag below is still
                        // written.
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                context.endElement();
            }

            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.Zip.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                throw new UnsupportedOperationException("no schema fragment for zip");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * The zip object being filled; owner() returns it.
                 */
                private final ZipImpl target;

                public Unmarshaller(ZipImpl target, UnmarshallingContext context) {
                    super(context, "----");
                    this.target = target;
                }

                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    switch (state) {
                        case 0:
                            // Names are compared by reference with ==, so the event must carry the
                            // identical literal instances. An element with another name in state 0
                            // goes to super.enterElement.
                            if (("zip" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // The attributes pushed here are popped in leaveElement when the
                                // matching end tag arrives in state 2; the two calls stay paired.
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    // States 1 and 2, and state 0 with a non-matching element, reach the base
                    // class. For example, an element nested inside zip lands here while the
                    // handler waits for text.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            // Only the zip end tag in state 2 closes the element. An end tag in
                            // state 1, when zip had no text event, has no case here and goes to
                            // super.leaveElement.
                            if (("zip" == ___local) && ("jabber:iq:register" == ___uri)) {
                                context.popAttributes();
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attributes of zip are not read into the object. Before state 3 they go to
                    // the base class, and from state 3 on to the parent.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // The text is stored without trimming or collapsing, so "<zip>
                                    // 12345 </zip>" keeps both spaces.
                                    target._Value = value;
                                } catch (Exception e) {
                                    handleParseConversionException(e);
                                }
                                // State moves to 2 even when the store reported an exception, so
                                // the end tag is still accepted.
                                state = 2;
                                return;
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Text in state 0 or 2 is not stored. A second text event after the value,
                        // for instance, goes to the base class.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        // A RuntimeException from either branch, including the hand-off to the
                        // parent in state 3, is reported with the text that caused it.
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The username element of jabber:iq:register, holding one text value.
         */
        public static class UsernameImpl implements net.rim.protocol.jabber.RegisterqueryType.Username, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * Username text as read, spaces kept. new UsernameImpl() starts with null here, while
             * new UsernameImpl("abc") starts with "abc".
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public UsernameImpl() {
            }

            public UsernameImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * Together with the namespace above, this names the element
             * {jabber:iq:register}username. The query handler dispatches on the same pair.
             */
            public String ____jaxb_ri____getLocalName() {
                return "username";
            }

            /**
             * Returns a new handler bound to this object. That handler tracks its progress in its
             * own state, so one handler serves one username element.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // Writes the start tag itself, so the object serializes as a whole username
                // element, name included.
                context.startElement("jabber:iq:register", "username");
                context.endNamespaceDecls();
                context.endAttributes();
                // When the value is null the text step is skipped and only the tags are written.
                if (_Value != null) {
                    try {
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                context.endElement();
            }

            /**
             * Writes nothing. username carries no attributes in this binding, and serializeBody
             * already closes attribute output with endAttributes.
             */
            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.Username.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                throw new UnsupportedOperationException("no schema fragment for username");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                private final UsernameImpl target;

                public Unmarshaller(UsernameImpl target, UnmarshallingContext context) {
                    // The string is four characters long, the same as the number of states this
                    // handler moves through, 0 to 3.
                    super(context, "----");
                    this.target = target;
                }

                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    switch (state) {
                        case 0:
                            // A username start tag in the register namespace moves 0 to 1. The ==
                            // tests need strings identical to these literals.
                            if (("username" == ___local) && ("jabber:iq:register" == ___uri)) {
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return;
                            }
                            break;
                        // After the end tag this handler is finished, and any further element
                        // event belongs to the parent.
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            if (("username" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Pops the attributes pushed at the start tag. State 3 then sends
                                // the next events back to the parent.
                                context.popAttributes();
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute ends are split the same way as in enterAttribute: the base class
                    // before state 3, the parent from state 3 on.
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // Writes the target's field directly, bypassing setValue. The
                                    // stored value is the text exactly as delivered.
                                    target._Value = value;
                                } catch (Exception e) {
                                    handleParseConversionException(e);
                                }
                                state = 2;
                                return;
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Reached for text in states 0 and 2, for example text that arrives before
                        // the start tag has been seen.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        // Runtime failures while handling text are reported together with the
                        // offending text instead of propagating.
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The url element of jabber:iq:register, holding one text value.
         */
        public static class UrlImpl implements net.rim.protocol.jabber.RegisterqueryType.Url, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * Holds the url text unchanged. The getter and setter read and write this field
             * directly with no checks, so any string, including null, is accepted.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public UrlImpl() {
            }

            public UrlImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            /**
             * Namespace of this element. The same literal appears in serializeBody, in the
             * Unmarshaller's tests and in the query's dispatch.
             */
            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            public String ____jaxb_ri____getLocalName() {
                return "url";
            }

            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            /**
             * Writes the whole element in one call: start tag, closed attribute list, optional
             * text, end tag.
             */
            public void serializeBody(XMLSerializer context) throws SAXException {
                context.startElement("jabber:iq:register", "url");
                context.endNamespaceDecls();
                context.endAttributes();
                if (_Value != null) {
                    try {
                        // Text goes out only after endAttributes, and only when the value is
                        // non-null.
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                // Written in every case, whether the value was null or its conversion failed.
                context.endElement();
            }

            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.Url.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                // Any caller that asks url for a raw validator gets an
                // UnsupportedOperationException.
                throw new UnsupportedOperationException("no schema fragment for url");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * Set once at construction; every stored value goes into this one UrlImpl.
                 */
                private final UrlImpl target;

                public Unmarshaller(UrlImpl target, UnmarshallingContext context) {
                    super(context, "----");
                    this.target = target;
                }

                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    // Trace for <url>abc</url>: enterElement moves 0 to 1, handleText stores "abc"
                    // and moves to 2, leaveElement pops the attributes and moves to 3, and the
                    // next event goes to the parent.
                    switch (state) {
                        case 0:
                            if (("url" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // The start tag's attributes are pushed onto the context now and
                                // popped at the end tag, so the push and pop follow the element's
                                // nesting.
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            // Only a url end tag in state 2 is handled here. An end tag for a
                            // different element falls to the base class.
                            if (("url" == ___local) && ("jabber:iq:register" == ___uri)) {
                                context.popAttributes();
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // In state 3, attribute events go to the parent unchanged.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // Stored as delivered; unlike the privacy bindings, no
                                    // whitespace collapse is applied.
                                    target._Value = value;
                                } catch (Exception e) {
                                    handleParseConversionException(e);
                                }
                                // Advancing to 2 means any later text before the end tag is no
                                // longer stored.
                                state = 2;
                                return;
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Text outside states 1 and 3 is handed to the base class instead of
                        // overwriting the stored url.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The text element of jabber:iq:register, holding one text value.
         */
        public static class TextImpl implements net.rim.protocol.jabber.RegisterqueryType.Text, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * Value of the register query's text field, a child element named text. It is distinct
             * from the character data that handleText receives.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public TextImpl() {
            }

            /**
             * Fills the value at construction, for building a query in code before serializing it.
             */
            public TextImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * The literal "text" here must match the test in enterElement below and the name
             * written by serializeBody.
             */
            public String ____jaxb_ri____getLocalName() {
                return "text";
            }

            /**
             * A new handler is made per call, so each text element read gets its own state machine
             * starting at 0.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // The start tag is written with this element's own namespace and local name.
                context.startElement("jabber:iq:register", "text");
                context.endNamespaceDecls();
                // Attribute output is closed with none written, because text carries no attributes
                // in this binding.
                context.endAttributes();
                // A null value leaves the element with no text between its tags.
                if (_Value != null) {
                    try {
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        // A failure converting the value is reported rather than thrown, and the
                        // end tag is still written.
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                // Always closes the element opened at the start of this method.
                context.endElement();
            }

            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            /**
             * Returns the Text interface this class implements, not the class itself.
             */
            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.Text.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                throw new UnsupportedOperationException("no schema fragment for text");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * The TextImpl this handler fills; owner() returns it.
                 */
                private final TextImpl target;

                public Unmarshaller(TextImpl target, UnmarshallingContext context) {
                    super(context, "----");
                    this.target = target;
                }

                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    // The switch covers only the states that react to element starts: 0 for the
                    // own start tag and 3 for hand-off. States 1 and 2 fall to the base class.
                    switch (state) {
                        case 0:
                            if (("text" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Paired with popAttributes in leaveElement; the start tag's
                                // attributes stay on the context until the text end tag.
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return;
                            }
                            break;
                        // Once the element has closed, any further start tag belongs to the
                        // parent, such as the next field of the query.
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            if (("text" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Runs only for the text end tag in state 2, so attributes pushed
                                // at the start are released exactly once.
                                context.popAttributes();
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    // Reached for end tags in states 0 and 1, and for a non-matching end tag in
                    // state 2.
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute events before state 3 go to the base class. This handler never
                    // stores attributes.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // The first text event after the start tag becomes the value,
                                    // with whitespace and line breaks kept as delivered.
                                    target._Value = value;
                                } catch (Exception e) {
                                    // Any exception from the store goes to
                                    // handleParseConversionException instead of leaving the
                                    // method.
                                    handleParseConversionException(e);
                                }
                                // From state 2 the handler waits only for the matching end tag.
                                state = 2;
                                return;
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Text in state 0 or 2 goes to the base class and does not replace the
                        // stored value.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The state element of jabber:iq:register, holding one text value.
         */
        public static class StateImpl implements net.rim.protocol.jabber.RegisterqueryType.State, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * String content of the state field element, stored and written unchanged. This
             * element has nothing to do with the handler's state field.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public StateImpl() {
            }

            /**
             * Stores the value as given; no trimming or validation is applied.
             */
            public StateImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * The literal "state" is only compared against element local names here and in the
             * handler; it never touches the handler's numeric state.
             */
            public String ____jaxb_ri____getLocalName() {
                return "state";
            }

            /**
             * Gives a fresh handler in state 0 that writes into this StateImpl.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // Writes the element's own start tag, so the query's list entry serializes as a
                // complete state element.
                context.startElement("jabber:iq:register", "state");
                context.endNamespaceDecls();
                context.endAttributes();
                // With a null value, only the start and end tags are written.
                if (_Value != null) {
                    try {
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        // Reports a failed text conversion and carries on to write the end tag.
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                // Closes the element in every path through this method.
                context.endElement();
            }

            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            /**
             * Returns the State interface rather than this class.
             */
            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.State.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                throw new UnsupportedOperationException("no schema fragment for state");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * Target object; handleText writes its value field directly.
                 */
                private final StateImpl target;

                public Unmarshaller(StateImpl target, UnmarshallingContext context) {
                    // Four characters in the string, the same count as the states 0 to 3 used
                    // below.
                    super(context, "----");
                    this.target = target;
                }

                /**
                 * Returns the StateImpl being filled.
                 */
                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    // Example: for <state>open</state> this switch sees the start tag in state 0
                    // and moves to 1. In state 3 a later sibling start tag goes to the parent.
                    switch (state) {
                        case 0:
                            // The local name and namespace must both match by reference; a start
                            // tag for another field in state 0 goes to the base class.
                            if (("state" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Pushed here and popped in leaveElement at the matching end tag.
                                context.pushAttributes(__atts, true);
                                // In state 1 the next text event is stored as the value.
                                state = 1;
                                return;
                            }
                            break;
                        // After completion, element starts belong to the parent handler.
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    // States 1 and 2 forward element starts to the base class; this handler does
                    // not accept child elements.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            // Only the state end tag after its text, in state 2, completes the
                            // element.
                            if (("state" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Releases the attributes pushed at the start tag before handing
                                // control back.
                                context.popAttributes();
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    // An end tag in state 1, before any text event, reaches the base class, and
                    // the value stays null.
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // From state 3 attribute events go to the parent; before that, to the base
                    // class.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Mirrors enterAttribute: the parent from state 3 on, the base class before.
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // Stores the text exactly as delivered into the target's
                                    // field.
                                    target._Value = value;
                                } catch (Exception e) {
                                    handleParseConversionException(e);
                                }
                                // Moves to 2 whether or not the store raised an exception.
                                state = 2;
                                return;
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Text in any state other than 1 or 3 goes to the base class.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        // Reports a runtime failure with the text that triggered it.
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The remove element of jabber:iq:register, holding one text value.
         */
        public static class RemoveImpl implements net.rim.protocol.jabber.RegisterqueryType.Remove, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * Text of the remove element, or null when none was read or set.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public RemoveImpl() {
            }

            /**
             * Stores the value as given; the no-argument constructor leaves it null.
             */
            public RemoveImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            /**
             * The same namespace literal is used when writing, when matching the start and end
             * tags, and in the query's dispatch.
             */
            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * Matched against "remove" in the query handler, so changing it alone would stop the
             * query from finding this class.
             */
            public String ____jaxb_ri____getLocalName() {
                return "remove";
            }

            /**
             * Gives a new handler in state 0 that fills this object.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // serializeBody writes the start tag, so a RemoveImpl placed in the query's list
                // becomes a whole remove element.
                context.startElement("jabber:iq:register", "remove");
                context.endNamespaceDecls();
                context.endAttributes();
                // For a RemoveImpl made with the no-argument constructor this is false, and the
                // output is an element with no text.
                if (_Value != null) {
                    try {
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        // Reports the failure and continues; endElement below still runs.
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                // Closing tag for the element opened at the top of this method.
                context.endElement();
            }

            /**
             * Writes nothing, because the remove element has no attributes here.
             */
            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            /**
             * Returns the Remove interface that this class implements.
             */
            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.Remove.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                // Raw validation is not offered for remove; callers get
                // UnsupportedOperationException.
                throw new UnsupportedOperationException("no schema fragment for remove");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * The RemoveImpl being filled, fixed at construction.
                 */
                private final RemoveImpl target;

                public Unmarshaller(RemoveImpl target, UnmarshallingContext context) {
                    // The string's four characters match the four states 0 to 3.
                    super(context, "----");
                    this.target = target;
                }

                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    // If no text event arrives for <remove/>, the value stays null and the handler
                    // is still in state 1 when the end tag comes.
                    switch (state) {
                        case 0:
                            // Matches only the remove start tag in the register namespace,
                            // compared by reference.
                            if (("remove" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Attributes are pushed at the start tag and popped at the
                                // matching end tag.
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return;
                            }
                            break;
                        // After the end tag, element starts go to the parent.
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    // States 1 and 2, and non-matching start tags in state 0, go to the base
                    // class.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            // The end tag closes the element only in state 2, that is, after a
                            // text event was stored.
                            if (("remove" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Pops what was pushed in enterElement, then moves to 3.
                                context.popAttributes();
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    // Covers the end tag in state 1, as in the empty remove case above, and
                    // unmatched end tags.
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Once finished, attribute starts go to the parent; before that, to the base
                    // class.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // Stores the text without any conversion or whitespace
                                    // handling.
                                    target._Value = value;
                                } catch (Exception e) {
                                    // Any exception here is reported instead of thrown, and the
                                    // state still advances below.
                                    handleParseConversionException(e);
                                }
                                // Further text before the end tag is no longer stored.
                                state = 2;
                                return;
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Text in states 0 and 2 reaches the base class instead of the stored
                        // value.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        // Reports a runtime failure with the text that caused it.
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The registered element of jabber:iq:register, holding one text value.
         */
        public static class RegisteredImpl implements net.rim.protocol.jabber.RegisterqueryType.Registered, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * Text of the registered element as read or set, possibly null.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public RegisteredImpl() {
            }

            /**
             * Convenience constructor that sets the value; setValue does the same later.
             */
            public RegisteredImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            /**
             * Namespace URI used in writing and matching; it must agree with the Unmarshaller's
             * tests and the query's dispatch.
             */
            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * The local name "registered" must stay identical to the literal tested in
             * enterElement and leaveElement below.
             */
            public String ____jaxb_ri____getLocalName() {
                return "registered";
            }

            /**
             * Each call returns an independent handler starting at state 0.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // Opens the element with its own namespace and name.
                context.startElement("jabber:iq:register", "registered");
                context.endNamespaceDecls();
                // No attributes, so attribute output ends right after the start tag.
                context.endAttributes();
                // A null value writes an element with no content.
                if (_Value != null) {
                    try {
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        // A conversion failure is reported; the end tag is still written.
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                // Closes the element opened by startElement above.
                context.endElement();
            }

            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            /**
             * Returns the Registered interface of the query type.
             */
            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.Registered.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                throw new UnsupportedOperationException("no schema fragment for registered");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * The RegisteredImpl this handler fills.
                 */
                private final RegisteredImpl target;

                public Unmarshaller(RegisteredImpl target, UnmarshallingContext context) {
                    // Four characters in the string, matching the states 0 to 3.
                    super(context, "----");
                    this.target = target;
                }

                /**
                 * owner() gives back the RegisteredImpl being filled.
                 */
                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    // Only state 0, waiting for the own start tag, and state 3, finished, act on
                    // element starts here.
                    switch (state) {
                        case 0:
                            // Compares both names with ==; a match moves to state 1.
                            if (("registered" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // The pushed attributes stay on the context until popAttributes in
                                // leaveElement.
                                context.pushAttributes(__atts, true);
                                // The next text event is taken as the value.
                                state = 1;
                                return;
                            }
                            break;
                        // Finished: the parent receives any following start tag.
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    // Element starts in states 1 and 2 are forwarded to the base class.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            // Completes only with the registered end tag after a stored value.
                            if (("registered" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Balances the pushAttributes of the start tag.
                                context.popAttributes();
                                // From now on every event type goes to the parent.
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    // Other end tags, or an end tag before any text, go to the base class.
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute events are not stored; they go to the parent once finished.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute ends follow the same rule: the parent in state 3, the base class
                    // before.
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // The value is the text as delivered, kept verbatim.
                                    target._Value = value;
                                } catch (Exception e) {
                                    handleParseConversionException(e);
                                }
                                // Set after the store whether or not it failed.
                                state = 2;
                                return;
                            // Text after completion belongs to the parent.
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Text outside states 1 and 3 goes to the base class.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        // Runtime failures are reported with the offending text.
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The phone element of jabber:iq:register, holding one text value.
         */
        public static class PhoneImpl implements net.rim.protocol.jabber.RegisterqueryType.Phone, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * Phone text stored verbatim; "12 34" keeps its inner space, since no collapse is
             * applied.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public PhoneImpl() {
            }

            /**
             * Sets the value directly at construction.
             */
            public PhoneImpl(String value) {
                _Value = value;
            }

            /**
             * Returns exactly what was stored by the unmarshaller, setValue or the constructor.
             */
            public String getValue() {
                return _Value;
            }

            /**
             * Replaces the value with no check; null makes serializeBody omit the text.
             */
            public void setValue(String value) {
                _Value = value;
            }

            /**
             * Namespace this element is written in and matched against.
             */
            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * The local name used for dispatch by the query and for matching in this handler.
             */
            public String ____jaxb_ri____getLocalName() {
                return "phone";
            }

            /**
             * Each phone element read gets its own new handler.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // Starts the phone element; this class always writes its own tags.
                context.startElement("jabber:iq:register", "phone");
                // This element declares no extra namespaces and no attributes, so both lists are
                // closed at once.
                context.endNamespaceDecls();
                context.endAttributes();
                // Text is written only for a non-null value.
                if (_Value != null) {
                    try {
                        // Written after the attribute list is closed and before the end tag.
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        // A failed conversion is reported, not thrown, and endElement still runs.
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                // The element is always closed, even if the text failed.
                context.endElement();
            }

            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            /**
             * Returns the Phone interface.
             */
            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.Phone.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                throw new UnsupportedOperationException("no schema fragment for phone");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * Target PhoneImpl; owner() returns it.
                 */
                private final PhoneImpl target;

                public Unmarshaller(PhoneImpl target, UnmarshallingContext context) {
                    // Four characters in the string, one per state 0 to 3.
                    super(context, "----");
                    this.target = target;
                }

                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    // Trace for <phone>12 34</phone>: 0 to 1 on the start tag, 1 to 2 on the text,
                    // 2 to 3 on the end tag.
                    switch (state) {
                        case 0:
                            // The reference comparisons need the same String instances as the
                            // literals.
                            if (("phone" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Pushes the start tag's attributes; popped at the phone end tag.
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return;
                            }
                            break;
                        // Element starts after completion belong to the parent.
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    // Nested or unexpected start tags in states 1 and 2 go to the base class.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            // Matching end tag in state 2 completes the element.
                            if (("phone" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Pops the attributes pushed at the start.
                                context.popAttributes();
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    // Any end tag this handler does not expect reaches the base class.
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // In state 3 attribute starts belong to the parent.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Likewise for attribute ends after completion.
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // Stored exactly as received, with no conversion.
                                    target._Value = value;
                                } catch (Exception e) {
                                    // Reports a failure from the store instead of throwing it.
                                    handleParseConversionException(e);
                                }
                                // The handler now waits for the phone end tag.
                                state = 2;
                                return;
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Text in states 0 and 2 is passed to the base class.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        // Runtime failures are reported with the text.
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The password element of jabber:iq:register, holding one text value.
         */
        public static class PasswordImpl implements net.rim.protocol.jabber.RegisterqueryType.Password, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * Password text as read or set; serializeBody writes it back unchanged as element
             * text.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public PasswordImpl() {
            }

            /**
             * Sets the value at construction.
             */
            public PasswordImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            /**
             * Must match the namespace literal in this handler's tests and in the query's
             * dispatch.
             */
            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * The query handler spawns this class when it sees this same local name.
             */
            public String ____jaxb_ri____getLocalName() {
                return "password";
            }

            /**
             * Returns a new handler starting in state 0.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // Writes the start tag for the password element in its namespace.
                context.startElement("jabber:iq:register", "password");
                context.endNamespaceDecls();
                context.endAttributes();
                // Omits the text when the value is null.
                if (_Value != null) {
                    try {
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        // Reports a conversion failure; the end tag is written anyway.
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                // Closes the element in every case.
                context.endElement();
            }

            /**
             * Writes nothing; serializeBody closes attribute output itself.
             */
            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            /**
             * Returns the Password interface.
             */
            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.Password.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                throw new UnsupportedOperationException("no schema fragment for password");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * The PasswordImpl being filled.
                 */
                private final PasswordImpl target;

                public Unmarshaller(PasswordImpl target, UnmarshallingContext context) {
                    // Four characters in the string, matching states 0 to 3.
                    super(context, "----");
                    this.target = target;
                }

                /**
                 * Returns the target object to the runtime.
                 */
                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    // Only state 0 and state 3 handle element starts directly.
                    switch (state) {
                        case 0:
                            // Checks both local name and namespace by reference before accepting
                            // the start tag.
                            if (("password" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Attributes pushed here are popped in leaveElement.
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return;
                            }
                            break;
                        // Later start tags go to the parent.
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    // Start tags in states 1 and 2 reach the base class.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            // Accepts only the password end tag, and only in state 2.
                            if (("password" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Pops the attributes pushed in enterElement.
                                context.popAttributes();
                                // The handler is done; later events go to the parent.
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    // An end tag in state 1, with no text event before it, goes to the base class,
                    // and the value stays null.
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute starts go to the parent only after completion.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute ends follow the same rule.
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // Stored exactly as delivered, spaces included.
                                    target._Value = value;
                                } catch (Exception e) {
                                    handleParseConversionException(e);
                                }
                                // Advances even after a reported store failure.
                                state = 2;
                                return;
                            // Text after the end tag belongs to the parent.
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Text in states 0 and 2 goes to the base class.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        // Runtime failures are reported with the text.
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The nick element of jabber:iq:register, holding one text value.
         */
        public static class NickImpl implements net.rim.protocol.jabber.RegisterqueryType.Nick, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * Nick text kept as received; null until read or set.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public NickImpl() {
            }

            /**
             * Builds a NickImpl that already holds a value.
             */
            public NickImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            /**
             * Namespace literal shared with serializeBody and the handler's checks.
             */
            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * Local name "nick", the same literal the query handler dispatches on.
             */
            public String ____jaxb_ri____getLocalName() {
                return "nick";
            }

            /**
             * New handler per call, starting at state 0.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // Writes the start tag; the element is complete once endElement runs below.
                context.startElement("jabber:iq:register", "nick");
                context.endNamespaceDecls();
                context.endAttributes();
                // Text only when the value is non-null.
                if (_Value != null) {
                    try {
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        // Failure is reported; output continues with the end tag.
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                // Closes the nick element.
                context.endElement();
            }

            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            /**
             * Returns the Nick interface.
             */
            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.Nick.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                // No raw validator is built for nick; asking for one throws.
                throw new UnsupportedOperationException("no schema fragment for nick");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * The NickImpl that receives the text.
                 */
                private final NickImpl target;

                public Unmarshaller(NickImpl target, UnmarshallingContext context) {
                    // Four characters in the string, one per state 0 to 3.
                    super(context, "----");
                    this.target = target;
                }

                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    // Handles the own start tag in state 0 and hands off start tags in state 3.
                    switch (state) {
                        case 0:
                            // Both names must be the identical literal instances to match.
                            if (("nick" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Attributes pushed now stay until the matching end tag.
                                context.pushAttributes(__atts, true);
                                // The next text becomes the value.
                                state = 1;
                                return;
                            }
                            break;
                        // After completion, start tags go to the parent.
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    // Other start tags go to the base class.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            // Accepts the nick end tag only after the text was stored.
                            if (("nick" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Releases the attributes pushed at the start tag.
                                context.popAttributes();
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    // End tags in states 0 and 1, or with another name, go to the base class.
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute events are passed to the parent after completion.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // Stored verbatim into the target.
                                    target._Value = value;
                                } catch (Exception e) {
                                    // Store failures are reported, not thrown.
                                    handleParseConversionException(e);
                                }
                                // Only the end tag is expected now.
                                state = 2;
                                return;
                            // Text after completion goes to the parent.
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Other text goes to the base class.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        // Reports runtime failures with the text.
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The name element of jabber:iq:register, holding one text value.
         */
        public static class NameImpl implements net.rim.protocol.jabber.RegisterqueryType.Name, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * Text of the register query's name element, unrelated to the name attribute of the
             * privacy bindings.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public NameImpl() {
            }

            /**
             * Sets the value at construction.
             */
            public NameImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            /**
             * Namespace for writing and matching this element.
             */
            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * Returns "name"; the query handler spawns this class for that local name in the
             * register namespace.
             */
            public String ____jaxb_ri____getLocalName() {
                return "name";
            }

            /**
             * New handler bound to this object.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // Starts the name element with its own namespace.
                context.startElement("jabber:iq:register", "name");
                context.endNamespaceDecls();
                // No attributes are written for this element.
                context.endAttributes();
                // A null value writes no text.
                if (_Value != null) {
                    try {
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        // Reports a conversion failure, then still closes the element.
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                // Closes the element.
                context.endElement();
            }

            /**
             * Writes nothing, because name has no attributes here.
             */
            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            /**
             * Returns the Name interface.
             */
            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.Name.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                throw new UnsupportedOperationException("no schema fragment for name");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * The NameImpl being filled.
                 */
                private final NameImpl target;

                public Unmarshaller(NameImpl target, UnmarshallingContext context) {
                    // Four characters in the string, matching states 0 to 3.
                    super(context, "----");
                    this.target = target;
                }

                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    // Element starts are handled only in states 0 and 3.
                    switch (state) {
                        case 0:
                            // Accepts only the name element in the register namespace, so a name
                            // element from another namespace goes to the base class.
                            if (("name" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Paired with popAttributes at the matching end tag.
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return;
                            }
                            break;
                        // Any start tag after completion is the parent's.
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    // Start tags in states 1 and 2 go to the base class.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            // Completes the element on its end tag after the text.
                            if (("name" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Pops the attributes pushed at the start tag.
                                context.popAttributes();
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    // Unexpected end tags go to the base class.
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute starts go to the parent after completion.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute ends go to the parent after completion.
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // Stored as delivered, with no trimming.
                                    target._Value = value;
                                } catch (Exception e) {
                                    handleParseConversionException(e);
                                }
                                // Advances whether or not the store failed.
                                state = 2;
                                return;
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Text outside states 1 and 3 goes to the base class.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        // Reports runtime failures with the text.
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The misc element of jabber:iq:register, holding one text value.
         */
        public static class MiscImpl implements net.rim.protocol.jabber.RegisterqueryType.Misc, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * Text of the misc element, stored and written unchanged.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public MiscImpl() {
            }

            /**
             * Fills the value when building the object in code.
             */
            public MiscImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            /**
             * Shared with the tag tests and serializeBody.
             */
            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * Must equal the literal tested for misc in the query handler.
             */
            public String ____jaxb_ri____getLocalName() {
                return "misc";
            }

            /**
             * Returns a new handler starting in state 0.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // Opens the misc element; this class writes its own tags.
                context.startElement("jabber:iq:register", "misc");
                context.endNamespaceDecls();
                context.endAttributes();
                // Skips the text for a null value.
                if (_Value != null) {
                    try {
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        // Reports a failed conversion and goes on.
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                // Always closes the element.
                context.endElement();
            }

            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            /**
             * Returns the Misc interface.
             */
            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.Misc.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                throw new UnsupportedOperationException("no schema fragment for misc");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * The MiscImpl being filled.
                 */
                private final MiscImpl target;

                public Unmarshaller(MiscImpl target, UnmarshallingContext context) {
                    // Four characters in the string, one per state 0 to 3.
                    super(context, "----");
                    this.target = target;
                }

                /**
                 * Returns the target object.
                 */
                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    // Example: <misc>a</misc> moves 0 to 1 here; in state 3 a following sibling
                    // start tag goes to the parent.
                    switch (state) {
                        case 0:
                            // Reference comparison of both names against the literals.
                            if (("misc" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Pushed now, popped at the misc end tag.
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return;
                            }
                            break;
                        // Start tags after completion go to the parent.
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    // Other start tags go to the base class.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            // Completes on the misc end tag in state 2.
                            if (("misc" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Balances the pushAttributes call.
                                context.popAttributes();
                                // Every later event goes to the parent.
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    // Other end tags go to the base class.
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute starts go to the parent once finished.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute ends go to the parent once finished.
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // The text is stored verbatim.
                                    target._Value = value;
                                } catch (Exception e) {
                                    // Store failures are reported here.
                                    handleParseConversionException(e);
                                }
                                // Later text is no longer stored.
                                state = 2;
                                return;
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Text in states 0 and 2 goes to the base class.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        // Reports runtime failures with the text.
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The last element of jabber:iq:register, holding one text value.
         */
        public static class LastImpl implements net.rim.protocol.jabber.RegisterqueryType.Last, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * Text of the last element, as read or set.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public LastImpl() {
            }

            /**
             * Sets the value at construction.
             */
            public LastImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            /**
             * Namespace used for both writing and matching.
             */
            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * The query dispatches "last" to this class.
             */
            public String ____jaxb_ri____getLocalName() {
                return "last";
            }

            /**
             * New handler per call.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // Starts the element; serializeBody produces the whole element.
                context.startElement("jabber:iq:register", "last");
                // No namespace declarations or attributes are added, so both lists are closed
                // immediately.
                context.endNamespaceDecls();
                context.endAttributes();
                // A null value gives an element with no text.
                if (_Value != null) {
                    try {
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        // Reports a conversion failure without throwing.
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                // Closes the element in every path.
                context.endElement();
            }

            /**
             * Writes nothing; the element has no attributes.
             */
            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            /**
             * Returns the Last interface.
             */
            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.Last.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                // Throws for any request for a raw validator.
                throw new UnsupportedOperationException("no schema fragment for last");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * The LastImpl receiving the text.
                 */
                private final LastImpl target;

                public Unmarshaller(LastImpl target, UnmarshallingContext context) {
                    // Four characters in the string, matching states 0 to 3.
                    super(context, "----");
                    this.target = target;
                }

                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    // Start tags are handled only in states 0 and 3.
                    switch (state) {
                        case 0:
                            // Names must match by reference to be accepted.
                            if (("last" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Pushed at the start tag, popped at the end tag.
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return;
                            }
                            break;
                        // The parent takes start tags after completion.
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    // Other start tags go to the base class.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            // Completes only after the text has been stored.
                            if (("last" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Pops the attributes pushed in enterElement.
                                context.popAttributes();
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    // Unmatched end tags go to the base class.
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute starts are passed to the parent once finished.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // Stored exactly as received.
                                    target._Value = value;
                                } catch (Exception e) {
                                    handleParseConversionException(e);
                                }
                                // Waits for the end tag next.
                                state = 2;
                                return;
                            // Text after completion goes to the parent.
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Other text goes to the base class.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        // Reports runtime failures with the text.
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The key element of jabber:iq:register, holding one text value.
         */
        public static class KeyImpl implements net.rim.protocol.jabber.RegisterqueryType.Key, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * Text of the key element, held as an opaque string and written back unchanged.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public KeyImpl() {
            }

            /**
             * Sets the value at construction.
             */
            public KeyImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            /**
             * Namespace used when writing and matching.
             */
            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * Local name matched by the query handler and by this class's handler.
             */
            public String ____jaxb_ri____getLocalName() {
                return "key";
            }

            /**
             * Returns a new handler in state 0.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // Writes the start tag of the key element.
                context.startElement("jabber:iq:register", "key");
                context.endNamespaceDecls();
                context.endAttributes();
                // Only a non-null value is written as text.
                if (_Value != null) {
                    try {
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        // Reports a failed conversion and continues.
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                // Closes the element.
                context.endElement();
            }

            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            /**
             * Returns the Key interface.
             */
            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.Key.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                throw new UnsupportedOperationException("no schema fragment for key");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * The KeyImpl being filled.
                 */
                private final KeyImpl target;

                public Unmarshaller(KeyImpl target, UnmarshallingContext context) {
                    // Four characters in the string, one per state 0 to 3.
                    super(context, "----");
                    this.target = target;
                }

                /**
                 * Returns the target object.
                 */
                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    // Only states 0 and 3 handle start tags directly.
                    switch (state) {
                        case 0:
                            // Identity comparison of both names.
                            if (("key" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Paired with popAttributes at the end tag.
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return;
                            }
                            break;
                        // Start tags after completion go to the parent.
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    // Other start tags go to the base class.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            // Completes on the key end tag in state 2.
                            if (("key" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Pops the attributes pushed at the start tag.
                                context.popAttributes();
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    // Unexpected end tags go to the base class.
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute starts go to the parent after completion.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute ends go to the parent after completion.
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // Stored verbatim into the target.
                                    target._Value = value;
                                } catch (Exception e) {
                                    // Store failures are reported, not thrown.
                                    handleParseConversionException(e);
                                }
                                // Now waits for the end tag.
                                state = 2;
                                return;
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Text in states 0 and 2 goes to the base class.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        // Reports runtime failures with the text.
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The instructions element of jabber:iq:register, holding one text value.
         */
        public static class InstructionsImpl implements net.rim.protocol.jabber.RegisterqueryType.Instructions, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * Instructions text, kept as delivered, line breaks and spaces included.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public InstructionsImpl() {
            }

            /**
             * Sets the value at construction.
             */
            public InstructionsImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            /**
             * Namespace used for writing and matching.
             */
            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * The query dispatches "instructions" to this class.
             */
            public String ____jaxb_ri____getLocalName() {
                return "instructions";
            }

            /**
             * New handler per call.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // Opens the instructions element.
                context.startElement("jabber:iq:register", "instructions");
                context.endNamespaceDecls();
                // No attributes, so attribute output ends immediately.
                context.endAttributes();
                // A null value writes no text.
                if (_Value != null) {
                    try {
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        // Reports a failed conversion without throwing.
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                // Closes the element.
                context.endElement();
            }

            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            /**
             * Returns the Instructions interface.
             */
            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.Instructions.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                throw new UnsupportedOperationException("no schema fragment for instructions");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * The InstructionsImpl being filled.
                 */
                private final InstructionsImpl target;

                public Unmarshaller(InstructionsImpl target, UnmarshallingContext context) {
                    // Four characters in the string, matching states 0 to 3.
                    super(context, "----");
                    this.target = target;
                }

                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    // Start tags are handled in states 0 and 3.
                    switch (state) {
                        case 0:
                            // Both names are compared by reference.
                            if (("instructions" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Pushed here, popped at the matching end tag.
                                context.pushAttributes(__atts, true);
                                // The next text event becomes the value.
                                state = 1;
                                return;
                            }
                            break;
                        // After completion, start tags go to the parent.
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    // Other start tags go to the base class.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            // Completes on the instructions end tag after the text.
                            if (("instructions" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Balances the push made at the start tag.
                                context.popAttributes();
                                // Later events go to the parent.
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    // Other end tags go to the base class.
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute starts go to the parent once finished.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute ends go to the parent once finished.
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // Stored as one string; a multi-line text keeps its newlines.
                                    target._Value = value;
                                } catch (Exception e) {
                                    handleParseConversionException(e);
                                }
                                // Advances even after a reported failure.
                                state = 2;
                                return;
                            // Text after completion goes to the parent.
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Text in other states goes to the base class.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        // Reports runtime failures with the text.
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The first element of jabber:iq:register, holding one text value.
         */
        public static class FirstImpl implements net.rim.protocol.jabber.RegisterqueryType.First, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * Text of the first element, as read or set.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public FirstImpl() {
            }

            /**
             * Sets the value at construction.
             */
            public FirstImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            /**
             * Namespace used for writing and matching.
             */
            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * Local name matched by the query handler.
             */
            public String ____jaxb_ri____getLocalName() {
                return "first";
            }

            /**
             * Returns a new handler in state 0.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // Starts the first element.
                context.startElement("jabber:iq:register", "first");
                context.endNamespaceDecls();
                context.endAttributes();
                // Writes text only when the value is non-null.
                if (_Value != null) {
                    try {
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        // Reports a failed conversion and continues.
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                // Closes the element.
                context.endElement();
            }

            /**
             * Writes nothing; first has no attributes.
             */
            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            /**
             * Returns the First interface.
             */
            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.First.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                throw new UnsupportedOperationException("no schema fragment for first");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * The FirstImpl being filled.
                 */
                private final FirstImpl target;

                public Unmarshaller(FirstImpl target, UnmarshallingContext context) {
                    // Four characters in the string, one per state 0 to 3.
                    super(context, "----");
                    this.target = target;
                }

                /**
                 * Returns the target object.
                 */
                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    // Start tags are handled in states 0 and 3.
                    switch (state) {
                        case 0:
                            // Both names must match by reference.
                            if (("first" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Paired with popAttributes at the end tag.
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return;
                            }
                            break;
                        // Start tags after completion go to the parent.
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    // Other start tags go to the base class.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            // Completes on the first end tag in state 2.
                            if (("first" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Pops the attributes pushed at the start tag.
                                context.popAttributes();
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    // Unexpected end tags go to the base class.
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute starts go to the parent after completion.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute ends go to the parent after completion.
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // Stored verbatim.
                                    target._Value = value;
                                } catch (Exception e) {
                                    // Store failures are reported.
                                    handleParseConversionException(e);
                                }
                                // Waits for the end tag next.
                                state = 2;
                                return;
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Text in states 0 and 2 goes to the base class.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        // Reports runtime failures with the text.
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The email element of jabber:iq:register, holding one text value.
         */
        public static class EmailImpl implements net.rim.protocol.jabber.RegisterqueryType.Email, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * Email text stored as a plain string; no format check is made when reading or setting
             * it.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public EmailImpl() {
            }

            /**
             * Sets the value at construction.
             */
            public EmailImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            /**
             * Namespace used for writing and matching.
             */
            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * The query dispatches "email" here.
             */
            public String ____jaxb_ri____getLocalName() {
                return "email";
            }

            /**
             * New handler per call.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // Opens the email element.
                context.startElement("jabber:iq:register", "email");
                // No namespace declarations or attributes follow the start tag.
                context.endNamespaceDecls();
                context.endAttributes();
                // Null gives an element with no text.
                if (_Value != null) {
                    try {
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        // Reports a failed conversion without throwing.
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                // Closes the element.
                context.endElement();
            }

            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            /**
             * Returns the Email interface.
             */
            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.Email.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                // Requests for a raw validator throw.
                throw new UnsupportedOperationException("no schema fragment for email");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * The EmailImpl being filled.
                 */
                private final EmailImpl target;

                public Unmarshaller(EmailImpl target, UnmarshallingContext context) {
                    // Four characters in the string, matching states 0 to 3.
                    super(context, "----");
                    this.target = target;
                }

                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    // Start tags are handled in states 0 and 3.
                    switch (state) {
                        case 0:
                            // Compares both names with ==.
                            if (("email" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Pushed now, popped at the email end tag.
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return;
                            }
                            break;
                        // Start tags after completion go to the parent.
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    // Other start tags go to the base class.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            // Completes on the end tag after the text.
                            if (("email" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Balances the pushAttributes call.
                                context.popAttributes();
                                // Later events go to the parent.
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    // Other end tags go to the base class.
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute starts go to the parent once finished.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // Stored as received, with no validation.
                                    target._Value = value;
                                } catch (Exception e) {
                                    handleParseConversionException(e);
                                }
                                // Advances even after a reported failure.
                                state = 2;
                                return;
                            // Text after completion goes to the parent.
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Other text goes to the base class.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        // Reports runtime failures with the text.
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The date element of jabber:iq:register, holding one text value.
         */
        public static class DateImpl implements net.rim.protocol.jabber.RegisterqueryType.Date, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * Date kept as a string; it is never parsed into a date type here.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public DateImpl() {
            }

            /**
             * Sets the value at construction.
             */
            public DateImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            /**
             * Namespace used for writing and matching.
             */
            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * Local name matched by the query handler.
             */
            public String ____jaxb_ri____getLocalName() {
                return "date";
            }

            /**
             * Returns a new handler in state 0.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // Starts the date element.
                context.startElement("jabber:iq:register", "date");
                context.endNamespaceDecls();
                context.endAttributes();
                // Writes text only for a non-null value.
                if (_Value != null) {
                    try {
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        // Reports a failed conversion and continues.
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                // Closes the element.
                context.endElement();
            }

            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            /**
             * Returns the Date interface of the query type.
             */
            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.Date.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                throw new UnsupportedOperationException("no schema fragment for date");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * The DateImpl being filled.
                 */
                private final DateImpl target;

                public Unmarshaller(DateImpl target, UnmarshallingContext context) {
                    // Four characters in the string, one per state 0 to 3.
                    super(context, "----");
                    this.target = target;
                }

                /**
                 * Returns the target object.
                 */
                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    // Start tags are handled in states 0 and 3.
                    switch (state) {
                        case 0:
                            // Both names are compared by reference.
                            if (("date" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Paired with popAttributes at the end tag.
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return;
                            }
                            break;
                        // Start tags after completion go to the parent.
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    // Other start tags go to the base class.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            // Completes on the date end tag in state 2.
                            if (("date" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Pops the attributes pushed at the start tag.
                                context.popAttributes();
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    // Unexpected end tags go to the base class.
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute starts go to the parent after completion.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute ends go to the parent after completion.
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // The text is stored as is, with no parsing.
                                    target._Value = value;
                                } catch (Exception e) {
                                    // Store failures are reported.
                                    handleParseConversionException(e);
                                }
                                // Waits for the end tag next.
                                state = 2;
                                return;
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Text in states 0 and 2 goes to the base class.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        // Reports runtime failures with the text.
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The city element of jabber:iq:register, holding one text value.
         */
        public static class CityImpl implements net.rim.protocol.jabber.RegisterqueryType.City, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * City text, as read or set.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public CityImpl() {
            }

            /**
             * Sets the value at construction.
             */
            public CityImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            /**
             * Namespace used for writing and matching.
             */
            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * The query dispatches "city" here.
             */
            public String ____jaxb_ri____getLocalName() {
                return "city";
            }

            /**
             * New handler per call.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // Opens the city element.
                context.startElement("jabber:iq:register", "city");
                context.endNamespaceDecls();
                // No attributes, so attribute output ends at once.
                context.endAttributes();
                // A null value writes no text.
                if (_Value != null) {
                    try {
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        // Reports a failed conversion without throwing.
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                // Closes the element.
                context.endElement();
            }

            /**
             * Writes nothing; city has no attributes.
             */
            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            /**
             * Returns the City interface.
             */
            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.City.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                throw new UnsupportedOperationException("no schema fragment for city");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * The CityImpl being filled.
                 */
                private final CityImpl target;

                public Unmarshaller(CityImpl target, UnmarshallingContext context) {
                    // Four characters in the string, matching states 0 to 3.
                    super(context, "----");
                    this.target = target;
                }

                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    // Start tags are handled in states 0 and 3.
                    switch (state) {
                        case 0:
                            // Identity comparison of both names.
                            if (("city" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Pushed here, popped at the matching end tag.
                                context.pushAttributes(__atts, true);
                                state = 1;
                                return;
                            }
                            break;
                        // Start tags after completion go to the parent.
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    // Other start tags go to the base class.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            // Completes on the city end tag after the text.
                            if (("city" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Balances the push made at the start tag.
                                context.popAttributes();
                                // Later events go to the parent.
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    // Other end tags go to the base class.
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute starts go to the parent once finished.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute ends go to the parent once finished.
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // Stored verbatim.
                                    target._Value = value;
                                } catch (Exception e) {
                                    handleParseConversionException(e);
                                }
                                // Advances even after a reported failure.
                                state = 2;
                                return;
                            // Text after completion goes to the parent.
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Other text goes to the base class.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        // Reports runtime failures with the text.
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

        /**
         * The address element of jabber:iq:register, holding one text value.
         */
        public static class AddressImpl implements net.rim.protocol.jabber.RegisterqueryType.Address, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
        {

            /**
             * Address text, the last of the twenty register fields, stored unchanged.
             */
            protected String _Value;

            public final static Class version = JAXBVersion.class;

            public AddressImpl() {
            }

            /**
             * Sets the value at construction.
             */
            public AddressImpl(String value) {
                _Value = value;
            }

            public String getValue() {
                return _Value;
            }

            public void setValue(String value) {
                _Value = value;
            }

            /**
             * Namespace used for writing and matching.
             */
            public String ____jaxb_ri____getNamespaceURI() {
                return "jabber:iq:register";
            }

            /**
             * Local name matched by the query handler's final check.
             */
            public String ____jaxb_ri____getLocalName() {
                return "address";
            }

            /**
             * Returns a new handler in state 0.
             */
            public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
                return new Unmarshaller(this, context);
            }

            public void serializeBody(XMLSerializer context) throws SAXException {
                // Starts the address element.
                context.startElement("jabber:iq:register", "address");
                context.endNamespaceDecls();
                context.endAttributes();
                // Writes text only for a non-null value.
                if (_Value != null) {
                    try {
                        context.text(_Value, "Value");
                    } catch (Exception e) {
                        // Reports a failed conversion and continues.
                        Util.handlePrintConversionException(this, e, context);
                    }
                }
                // Closes the element.
                context.endElement();
            }

            public void serializeAttributes(XMLSerializer context) throws SAXException {
            }

            public void serializeURIs(XMLSerializer context) throws SAXException {
            }

            /**
             * Returns the Address interface.
             */
            public Class getPrimaryInterface() {
                return net.rim.protocol.jabber.RegisterqueryType.Address.class;
            }

            /** No schema fragment ships with this binding. */
            public DocumentDeclaration createRawValidator() {
                // Requests for a raw validator throw.
                throw new UnsupportedOperationException("no schema fragment for address");
            }

            /**
             * State 0 waits for the start tag, 1 for the text, 2 for the end tag; 3 gives every later
             * event back to the parent.
             */
            public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
            {
                /**
                 * The AddressImpl being filled.
                 */
                private final AddressImpl target;

                public Unmarshaller(AddressImpl target, UnmarshallingContext context) {
                    // Four characters in the string, one per state 0 to 3.
                    super(context, "----");
                    this.target = target;
                }

                /**
                 * Returns the target object.
                 */
                public Object owner() {
                    return target;
                }

                public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
                    // Start tags are handled in states 0 and 3.
                    switch (state) {
                        case 0:
                            // Both names must match by reference.
                            if (("address" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Paired with popAttributes at the end tag.
                                context.pushAttributes(__atts, true);
                                // The next text event becomes the value.
                                state = 1;
                                return;
                            }
                            break;
                        // Start tags after completion go to the parent.
                        case 3:
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return;
                    }
                    // Other start tags go to the base class.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                }

                public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
                    switch (state) {
                        case 2:
                            // Completes on the address end tag in state 2.
                            if (("address" == ___local) && ("jabber:iq:register" == ___uri)) {
                                // Pops the attributes pushed at the start tag.
                                context.popAttributes();
                                // Later events go to the parent.
                                state = 3;
                                return;
                            }
                            break;
                        case 3:
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return;
                    }
                    // Unexpected end tags go to the base class.
                    super.leaveElement(___uri, ___local, ___qname);
                }

                public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute starts go to the parent after completion.
                    if (state == 3) {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.enterAttribute(___uri, ___local, ___qname);
                }

                public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
                    // Attribute ends go to the parent after completion.
                    if (state == 3) {
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    super.leaveAttribute(___uri, ___local, ___qname);
                }

                public void handleText(String value) throws SAXException {
                    try {
                        switch (state) {
                            case 1:
                                try {
                                    // Stored as delivered, with no whitespace handling.
                                    target._Value = value;
                                } catch (Exception e) {
                                    // Store failures are reported, not thrown.
                                    handleParseConversionException(e);
                                }
                                // Waits for the end tag next.
                                state = 2;
                                return;
                            // Text after completion goes to the parent.
                            case 3:
                                revertToParentFromText(value);
                                return;
                        }
                        // Text in states 0 and 2 goes to the base class.
                        super.handleText(value);
                    } catch (RuntimeException e) {
                        // Reports runtime failures with the text.
                        handleUnexpectedTextException(value, e);
                    }
                }
            }
        }

}
