/*
 * Holds the content of the muc#user x element as one mixed list of decline, destroy, invite, item,
 * password and status objects, kept in document order. The static Unmarshaller matches each known
 * child by namespace and local name, spawns a handler for that child's class and appends the
 * result to the shared list; anything unknown is handed back to the parent handler. serializeBody
 * walks the same list in order, so parsing and writing see one sequence. The nested PasswordImpl
 * is the only child type defined here: it holds a single string and has its own start, text and
 * end state machine.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.util.ListImpl;

import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
/**
 * Content of the muc#user x element: a list of decline, destroy, invite, item, password and status
 * elements.
 */
public class MucUserxTypeImpl implements net.rim.protocol.jabber.MucUserxType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Null until getContentList first runs; serializeBody treats null as an empty list, so an
     * object that never had children writes nothing.
     */
    protected ListImpl _DeclineOrDestroyOrInvite;

    /**
     * Same JAXBVersion reference as the other generated classes.
     */
    public final static Class version = JAXBVersion.class;

    /**
     * Creates the list lazily, then always returns that one instance, so the public getter and the
     * unmarshaller add to the same list.
     */
    protected ListImpl getContentList() {
        if (_DeclineOrDestroyOrInvite == null) {
            _DeclineOrDestroyOrInvite = new ListImpl(new java.util.ArrayList());
        }
        return _DeclineOrDestroyOrInvite;
    }

    /**
     * Never returns null and hands back the live list: adding to it changes what serializeBody
     * writes, e.g. appending a PasswordImpl makes it the last child written.
     */
    public java.util.List getDeclineOrDestroyOrInvite() {
        return getContentList();
    }

    /**
     * Unlike the element classes, this handler is a static nested class, so the object to fill is
     * passed in explicitly.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context) throws SAXException {
        // Reads the field directly, so serializing an object that has no list does not create one.
        int len = (_DeclineOrDestroyOrInvite == null) ? 0 : _DeclineOrDestroyOrInvite.size();
        for (int idx = 0; idx < len; idx++) {
            // Children are written in index order; each entry must be a JAXBObject, otherwise this
            // cast throws ClassCastException.
            context.childAsBody((JAXBObject) _DeclineOrDestroyOrInvite.get(idx), "DeclineOrDestroyOrInvite");
        }
    }

    /**
     * The x content has no attributes or namespace declarations of its own to write.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
    }

    public Class getPrimaryInterface() {
        return net.rim.protocol.jabber.MucUserxType.class;
    }

    /** No schema fragment ships with this binding. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("no schema fragment for MucUserxType");
    }

    /**
     * The password element of http://jabber.org/protocol/muc#user, holding one text value.
     */
    public static class PasswordImpl implements net.rim.protocol.jabber.MucUserxType.Password, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
    {

        /**
         * Null means no text, and serializeBody then writes an empty password element.
         */
        protected String value;

        public final static Class version = JAXBVersion.class;

        /**
         * Leaves value null until it is set or parsed.
         */
        public PasswordImpl() {
        }

        public PasswordImpl(String value) {
            this.value = value;
        }

        /**
         * Returns the text as parsed or set, or null if neither happened.
         */
        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        /**
         * With the local name below, the qualified name that serializeBody writes and the state-0
         * check requires.
         */
        public String ____jaxb_ri____getNamespaceURI() {
            return "http://jabber.org/protocol/muc#user";
        }

        public String ____jaxb_ri____getLocalName() {
            return "password";
        }

        /**
         * The handler gets this instance and writes the parsed text into its value field.
         */
        public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
            return new Unmarshaller(this, context);
        }

        /**
         * No namespace declarations or attributes are written: endNamespaceDecls and endAttributes
         * follow the start tag directly.
         */
        public void serializeBody(XMLSerializer context) throws SAXException {
            context.startElement("http://jabber.org/protocol/muc#user", "password");
            context.endNamespaceDecls();
            context.endAttributes();
            // With value null the text call is skipped, giving an empty password element.
            if (value != null) {
                try {
                    // A failure while writing the text goes to Util.handlePrintConversionException
                    // instead of escaping, and the element is still closed below.
                    context.text(value, "Value");
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
            }
            context.endElement();
        }

        /**
         * Empty: password has no attributes, and serializeBody opens its own start tag.
         */
        public void serializeAttributes(XMLSerializer context) throws SAXException {
        }

        public void serializeURIs(XMLSerializer context) throws SAXException {
        }

        public Class getPrimaryInterface() {
            return net.rim.protocol.jabber.MucUserxType.Password.class;
        }

        /** No schema fragment ships with this binding. */
        public DocumentDeclaration createRawValidator() {
            throw new UnsupportedOperationException("no schema fragment for password");
        }

        /**
         * Parses one muc#user password element. State 0 waits for the element, 1 expects its text, 2
         * expects its end tag, and 3 passes anything after it to the unknown-content handlers.
         */
        public static class Unmarshaller extends
                AbstractUnmarshallingEventHandlerImpl {
            /**
             * The object being filled; owner() returns it.
             */
            private final PasswordImpl passwordImpl;

            public Unmarshaller(
                    PasswordImpl passwordImpl,
                    UnmarshallingContext context) {
                // One character for each state, 0 to 3.
                super(context, "----");
                this.passwordImpl = passwordImpl;
            }

            /**
             * Lets a caller resume parsing from a given state instead of 0.
             */
            protected Unmarshaller(
                    final PasswordImpl passwordImpl,
                    final UnmarshallingContext context, final int startState) {
                this(passwordImpl, context);
                state = startState;
            }

            public Object owner() {
                return passwordImpl;
            }

            public void enterElement(final String __uri, final String __local,
                    final String __qname, final Attributes __atts) throws SAXException {
                switch (state) {
                case 0:
                    // Names are compared by reference, so only interned strings match; equal but distinct
                    // strings go to the superclass.
                    if (("password" == __local)
                            && ("http://jabber.org/protocol/muc#user" == __uri)) {
                        // Balanced by popAttributes when the element closes in state 2.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return;
                    } else {
                        // A start tag other than password in state 0 is left to the superclass's
                        // default handling.
                        super.enterElement(__uri, __local, __qname, __atts);
                    }
                    return;
                case 3:
                    // Once the password element has closed, any further start tag belongs to the
                    // parent.
                    revertToParentFromEnterElement(__uri, __local, __qname, __atts);
                    return;
                }
                // States 1 and 2 have no case, so an element nested inside password goes to the
                // superclass.
                super.enterElement(__uri, __local, __qname, __atts);
            }

            public void leaveElement(final String __uri, final String __local,
                    final String __qname) throws SAXException {
                switch (state) {
                case 2:
                    // An empty password element sends no text, so the state stays 1 and its end tag goes
                    // to the superclass default.
                    if (("password" == __local)
                            && ("http://jabber.org/protocol/muc#user" == __uri)) {
                        // Balances the pushAttributes from state 0.
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    super.leaveElement(__uri, __local, __qname);
                    return;
                case 3:
                    // State 3: this end tag belongs to the enclosing element, so it is returned to
                    // the parent.
                    revertToParentFromLeaveElement(__uri, __local, __qname);
                    return;
                default:
                    // States 0 and 1 fall to the superclass; in state 0 this means an end tag
                    // arrived before any password start tag.
                    super.leaveElement(__uri, __local, __qname);
                    return;
                }
            }

            public void enterAttribute(final String __uri, final String __local,
                    final String __qname) throws SAXException {
                switch (state) {
                case 3:
                    revertToParentFromEnterAttribute(__uri, __local, __qname);
                    return;
                }
                // In states 0 to 2, attribute events go to the superclass.
                super.enterAttribute(__uri, __local, __qname);
            }

            public void leaveAttribute(final String __uri, final String __local,
                    final String __qname) throws SAXException {
                switch (state) {
                case 3:
                    revertToParentFromLeaveAttribute(__uri, __local, __qname);
                    return;
                }
                super.leaveAttribute(__uri, __local, __qname);
            }

            /**
             * Text in states 0 and 2 is dropped, and runtime failures are reported together with the
             * offending text.
             */
            public void handleText(final String value) throws SAXException {
                try {
                    switch (state) {
                    case 1:
                        // The text is stored whole; a second text call then meets state 2, falls
                        // out of the switch and is ignored.
                        storePassword(value);
                        state = 2;
                        return;
                    case 3:
                        // After the end tag, text such as whitespace before the next sibling goes
                        // back to the parent.
                        revertToParentFromText(value);
                        return;
                    }
                } catch (final RuntimeException e) {
                    // Only RuntimeException is caught; a SAXException from the calls above
                    // propagates to the caller.
                    handleUnexpectedTextException(value, e);
                }
            }

            /**
             * Copies the text as given, with no trimming or conversion, into the bound
             * PasswordImpl.
             */
            private void storePassword(final String value) throws SAXException {
                try {
                    passwordImpl.value = value;
                } catch (final Exception e) {
                    handleParseConversionException(e);
                }
            }
        }
    }

    /**
     * Parses the muc#user x element. Known children are delegated to child handlers. State 0 becomes 1
     * after the first unknown element, attribute or text, and both states still accept more known
     * children.
     */
    public static class Unmarshaller extends
            AbstractUnmarshallingEventHandlerImpl {
        /**
         * The x content object that matched children are appended to.
         */
        private final MucUserxTypeImpl typeImpl;

        public Unmarshaller(final MucUserxTypeImpl typeImpl,
                final UnmarshallingContext context) {
            // Two characters, one for each of states 0 and 1.
            super(context, "--");
            this.typeImpl = typeImpl;
        }

        /**
         * Lets a caller resume parsing from a given state instead of 0.
         */
        protected Unmarshaller(final MucUserxTypeImpl typeImpl,
                final UnmarshallingContext context, final int startState) {
            this(typeImpl, context);
            state = startState;
        }

        public Object owner() {
            return typeImpl;
        }

        public void enterElement(final String __uri, final String __local,
                final String __qname, final Attributes __atts) throws SAXException {
            // Only states 0 and 1 dispatch children; any other state goes to the superclass.
            switch (state) {
            // Example: for children decline, item, decline, the list ends up holding a decline, an
            // item and a decline object in that order.
            case 0:
            case 1:
                // Names are compared by reference, so only interned URI and local-name strings match a
                // known child.
                if (("decline" == __local)
                        && ("http://jabber.org/protocol/muc#user" == __uri)) {
                    // Every child kind is appended to the one content list, which keeps document order
                    // across kinds. The handler class is loaded on first use and cached in a static
                    // field for later elements.
                    typeImpl.getContentList().add(
                            (MucUserdeclineImpl) spawnChildFromEnterElement(net.rim.protocol.jabber.impl.MucUserdeclineImpl.class, 1, __uri,
                                    __local, __qname, __atts));
                } else {
                    // Each branch differs only in the local name and the class spawned; all of
                    // them require the muc#user namespace.
                    if (("destroy" == __local)
                            && ("http://jabber.org/protocol/muc#user" == __uri)) {
                        typeImpl.getContentList().add(
                                (MucUserdestroyImpl) spawnChildFromEnterElement(net.rim.protocol.jabber.impl.MucUserdestroyImpl.class, 1, __uri,
                                        __local, __qname, __atts));
                    } else {
                        if (("invite" == __local)
                                && ("http://jabber.org/protocol/muc#user" == __uri)) {
                            typeImpl.getContentList().add(
                                    (MucUserinviteImpl) spawnChildFromEnterElement(net.rim.protocol.jabber.impl.MucUserinviteImpl.class, 1,
                                            __uri, __local, __qname, __atts));
                        } else {
                            if (("item" == __local)
                                    && ("http://jabber.org/protocol/muc#user" == __uri)) {
                                typeImpl.getContentList().add(
                                        (MucUseritemImpl) spawnChildFromEnterElement(net.rim.protocol.jabber.impl.MucUseritemImpl.class, 1,
                                                __uri, __local, __qname, __atts));
                            } else {
                                // password is the one child whose class, PasswordImpl, is nested
                                // in this file.
                                if (("password" == __local)
                                        && ("http://jabber.org/protocol/muc#user" == __uri)) {
                                    typeImpl.getContentList().add(
                                            (MucUserxTypeImpl.PasswordImpl) spawnChildFromEnterElement(net.rim.protocol.jabber.impl.MucUserxTypeImpl.PasswordImpl.class,
                                                    1, __uri, __local, __qname,
                                                    __atts));
                                } else {
                                    // status is the last name tried; anything else, including a
                                    // known local name in another namespace, takes the else
                                    // branch.
                                    if (("status" == __local)
                                            && ("http://jabber.org/protocol/muc#user" == __uri)) {
                                        typeImpl.getContentList().add(
                                                (MucUserstatusImpl) spawnChildFromEnterElement(net.rim.protocol.jabber.impl.MucUserstatusImpl.class,
                                                        1, __uri, __local, __qname,
                                                        __atts));
                                    } else {
                                        // no known child matched: the start state moves on to state 1
                                        state = 1;
                                        // The unmatched element goes back to the parent handler
                                        // and is not added to the list, so, for example, a destroy
                                        // element from the muc#owner namespace is never stored
                                        // here.
                                        revertToParentFromEnterElement(__uri, __local, __qname,
                                                __atts);
                                    }
                                }
                            }
                        }
                    }
                }
                // Known children leave the state unchanged, so an element holding only known children
                // stays in state 0.
                return;
            }
            super.enterElement(__uri, __local, __qname, __atts);
        }

        public void leaveElement(final String __uri, final String __local,
                final String __qname) throws SAXException {
            switch (state) {
            // No break here: state 0 moves to 1 and then gets state 1's handling. The attribute and
            // text handlers below follow the same pattern.
            case 0:
                state = 1;
            case 1:
                // Any end tag, normally that of the enclosing x element, returns control to the
                // parent; an x with no children reaches this from state 0.
                revertToParentFromLeaveElement(__uri, __local, __qname);
                return;
            default:
                super.leaveElement(__uri, __local, __qname);
            }
        }

        public void enterAttribute(final String __uri, final String __local,
                final String __qname) throws SAXException {
            switch (state) {
            case 0:
                state = 1;
            case 1:
                // This handler consumes no attributes: every attribute event is passed back to the
                // parent.
                revertToParentFromEnterAttribute(__uri, __local, __qname);
                return;
            default:
                super.enterAttribute(__uri, __local, __qname);
            }
        }

        public void leaveAttribute(final String __uri, final String __local,
                final String __qname) throws SAXException {
            switch (state) {
            case 0:
                state = 1;
            case 1:
                // The matching attribute end is handed back in the same way.
                revertToParentFromLeaveAttribute(__uri, __local, __qname);
                return;
            default:
                super.leaveAttribute(__uri, __local, __qname);
            }
        }

        /**
         * Text directly inside the element is passed on as trailing text, text in other states is
         * dropped, and runtime failures go to handleTextFailure with the text.
         */
        public void handleText(final String value) throws SAXException {
            try {
                switch (state) {
                case 0:
                    state = 1;
                case 1:
                    // Nothing is stored here; for example, whitespace between two children also
                    // goes back to the parent.
                    revertToParentFromText(value);
                    return;
                }
            } catch (final RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }
    }

}
