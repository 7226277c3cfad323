/*
 * Reads and writes one text-only element, local name "password" in namespace "jabber:iq:auth",
 * holding its content as a string in _Value. serializeBody produces the element with no attributes
 * and _Value as text. The inner Unmarshaller consumes element, attribute and text events from the
 * unmarshalling context, stepping through four states and writing the text into the enclosing
 * object's _Value. Because both share that field, the handler must be obtained from
 * createUnmarshaller on the object that should receive the parsed password.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.Authpassword;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

public class AuthpasswordImpl implements Authpassword, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public AuthpasswordImpl() {
    }

    /**
     * Keeps aValue as given; a null argument is stored unchanged.
     */
    public AuthpasswordImpl(java.lang.String aValue) {
        _Value = aValue;
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return Authpassword.class;
    }

    /**
     * Must agree with the "password" local name here and with the literals in serializeBody and
     * the Unmarshaller, or written and read elements stop matching.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "jabber:iq:auth";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "password";
    }

    public java.lang.String getValue() {
        return _Value;
    }

    public void setValue(java.lang.String value) {
        _Value = value;
    }

    /**
     * Returns an inner-class handler tied to this instance, so reading fills this object's _Value.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {

        return new AuthpasswordImpl.Unmarshaller(context);
    }

    /**
     * Writes the start tag, ends the namespace-declaration and attribute phases with nothing
     * added, writes _Value as text, then closes the element; a text-writing failure is passed to
     * Util.handlePrintConversionException, and the element is closed if that call returns.
     */
    public void serializeBody(XMLSerializer context) throws org.xml.sax.SAXException {
        context.startElement("jabber:iq:auth", "password");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Value, "Value");
        }
        catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Left empty since the element has no attributes, and serializeBody writes none.
     */
    public void serializeAttributes(XMLSerializer context) throws org.xml.sax.SAXException {
        ;
    }

    public void serializeURIs(XMLSerializer context) throws org.xml.sax.SAXException {
        ;
    }

    public java.lang.Class getPrimaryInterface() {
        return Authpassword.class;
    }

    /**
     * Deserializes the grammar once into the static field and shares it among all instances; every
     * call returns a fresh declaration around it.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    private static com.sun.msv.grammar.Grammar schemaFragment;
    protected java.lang.String _Value;
    public static final java.lang.Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;

    /**
     * State 0 expects the password start tag, 1 its text, 2 its end tag; state 3 marks completion,
     * after which every handled event type goes back to the parent handler.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Begins at startState rather than 0; passing 1, for example, skips the start-tag check
         * and treats the next text event as the password.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public java.lang.Object owner() {
            return AuthpasswordImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts) throws org.xml.sax.SAXException {
            switch (state) {
                case (0):
                    // Uses == on the names, so a match needs the parser to supply the very String
                    // instances of these literals.
                    if (("password" == ___local) && ("jabber:iq:auth" == ___uri)) {
                        // Balanced by popAttributes when the end tag is matched below.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return;
                    }
                    break;
                case (3):
                    // Once the element is finished, a next start tag is not ours, so it is handed
                    // to the parent.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
            // Anything unmatched, for instance another element seen in state 0, is passed to the
            // superclass handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname) throws org.xml.sax.SAXException {
            switch (state) {
                case (2):
                    // Only accepted after text moved the state to 2; an end tag reached in state
                    // 1, with no text before it, goes to the superclass instead.
                    if (("password" == ___local) && ("jabber:iq:auth" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;
                case (3):
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname) throws org.xml.sax.SAXException {
            switch (state) {
                case (3):
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname) throws org.xml.sax.SAXException {
            switch (state) {
                case (3):
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value) throws org.xml.sax.SAXException {
            try {
                // Text is stored only in state 1; in state 0 or 2 it falls out of the switch and
                // is ignored, and a RuntimeException here is routed to
                // handleUnexpectedTextException.
                switch (state) {
                    case (1):
                        eatText1(value);
                        state = 2;
                        return;
                    case (3):
                        revertToParentFromText(value);
                        return;
                }
            }
            catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Copies the raw string into _Value with no conversion; any exception goes to
         * handleParseConversionException.
         */
        private void eatText1(java.lang.String value) throws org.xml.sax.SAXException {
            try {
                _Value = value;
            }
            catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
    }
}
