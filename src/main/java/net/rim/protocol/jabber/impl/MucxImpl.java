/*
 * Binds the x element of the muc namespace to a Java object that inherits its content fields from
 * MucxTypeImpl. serializeBody wraps the superclass output in the x start and end tags. The inner
 * Unmarshaller does the reverse: it accepts the x start tag, passes the element's content events
 * to a MucxTypeImpl handler attached to this same instance, accepts the end tag, and then returns
 * any further events to the parent handler. Reading and writing share the one instance, so fields
 * filled while parsing are what a later serializeBody writes out.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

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
 * The x element of http://jabber.org/protocol/muc: its content is that of MucxType.
 */
public class MucxImpl extends MucxTypeImpl implements net.rim.protocol.jabber.Mucx, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Names JAXBVersion, like the other generated classes in this package.
     */
    public final static Class version = JAXBVersion.class;

    /**
     * Namespace and local name together give the qualified name that serializeBody writes and the
     * state-0 check requires.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "http://jabber.org/protocol/muc";
    }

    public String ____jaxb_ri____getLocalName() {
        return "x";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new MucxImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context) throws SAXException {
        context.startElement("http://jabber.org/protocol/muc", "x");
        // super is used because this class's serializeURIs and serializeAttributes are empty;
        // endNamespaceDecls and endAttributes must close each group before child content.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty: the element's declarations and attributes are written by serializeBody after its own
     * start tag, so nothing is added to a parent's tag.
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
    }

    public Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Mucx.class;
    }

    /**
     * State 0 waits for the start tag, 1 hands the content to the MucxType handler, 2 waits for the
     * end tag and 3 gives every later event back to the parent.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            // The second argument holds one character for each state, 0 through 3.
            super(context, "----");
        }

        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return MucxImpl.this;
        }

        /**
         * A fresh MucxTypeImpl handler, created through the superclass's inner class so that it
         * fills this same object.
         */
        private UnmarshallingEventHandler content() {
            return ((MucxTypeImpl) MucxImpl.this).new Unmarshaller(context);
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
            switch (state) {
                case 0:
                    // Reference comparison: only interned name strings equal to these literals
                    // match, and anything else falls to super.enterElement.
                    if (("x" == ___local) && ("http://jabber.org/protocol/muc" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return;
                    }
                    break;
                case 1:
                    spawnHandlerFromEnterElement(content(), 2, ___uri, ___local, ___qname, __atts);
                    return;
                case 3:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
            switch (state) {
                case 1:
                    // If x has no content, its end tag arrives in state 1 and is still routed
                    // through the content handler, since only state 2 matches the end tag.
                    spawnHandlerFromLeaveElement(content(), 2, ___uri, ___local, ___qname);
                    return;
                case 2:
                    if (("x" == ___local) && ("http://jabber.org/protocol/muc" == ___uri)) {
                        // Balances the pushAttributes done when the start tag matched.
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
            switch (state) {
                case 1:
                    spawnHandlerFromEnterAttribute(content(), 2, ___uri, ___local, ___qname);
                    return;
                case 3:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
            switch (state) {
                case 1:
                    spawnHandlerFromLeaveAttribute(content(), 2, ___uri, ___local, ___qname);
                    return;
                case 3:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value) throws SAXException {
            try {
                switch (state) {
                    case 1:
                        spawnHandlerFromText(content(), 2, value);
                        return;
                    case 3:
                        revertToParentFromText(value);
                        return;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
            // Text in states 0 and 2, or text after a runtime failure that
            // handleUnexpectedTextException did not rethrow, ends up here.
            super.handleText(value);
        }
    }
}
