/*
 * Binds the XMPP stanza-error element undefined-condition to a Java object holding one string of
 * text content. serializeBody writes the element and its text, and the nested Unmarshaller
 * rebuilds the object from SAX-style events by stepping through a four-state machine. Both sides
 * share the public value field. The validator grammar is held in a static field and built only on
 * the first createRawValidator call.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;

public class StanzasundefinedConditionImpl implements net.rim.protocol.jabber.StanzasundefinedCondition, com.sun.xml.bind.RIElement, JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Text content of the element; null when no text has been set or read, and serializeBody
     * passes it to the serializer as is.
     */
    public java.lang.String value;
    public final static java.lang.Class jaxbVersion = net.rim.protocol.jabber.impl.JAXBVersion.class;
    /**
     * Shared by every instance and filled lazily by createRawValidator, then reused by later
     * calls.
     */
    private static com.sun.msv.grammar.Grammar grammar;

    public StanzasundefinedConditionImpl() {
    }

    public StanzasundefinedConditionImpl(java.lang.String Lvalue) {
        value = Lvalue;
    }

    private final static java.lang.Class getInterfaceClass() {
        return net.rim.protocol.jabber.StanzasundefinedCondition.class;
    }

    /**
     * The namespace and local name returned here are the same literals serializeBody writes and
     * the Unmarshaller matches, so a change must be made in all three places.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-stanzas";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "undefined-condition";
    }

    public java.lang.String getValue() {
        return value;
    }

    public void setValue(java.lang.String Lvalue) {
        value = Lvalue;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The element has no attributes or extra namespace declarations, so both sections are
        // closed straight away, before any text is written.
        context.startElement("urn:ietf:params:xml:ns:xmpp-stanzas", "undefined-condition");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(value, "Value");
        } catch (Exception e) {
            // A failure to write the text is passed to the runtime's conversion handler instead of
            // escaping, and the element is still closed afterwards.
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Empty because the element carries no attributes.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Empty because no namespace URIs beyond the element's own are declared.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.StanzasundefinedCondition.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            // Runs only while the cache is null, so later calls skip deserialization and each just
            // wraps the cached grammar in a new declaration.
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    // States: 0 = before the element, 1 = awaiting its text, 2 = awaiting its end tag, 3 = done.
    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The object being filled; storeValue writes its value field.
         */
        public final StanzasundefinedConditionImpl this$0;

        public Unmarshaller(StanzasundefinedConditionImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
            this$0 = impl;
        }

        /**
         * Lets a caller resume at a given state; for example, cookie 1 starts the handler already
         * waiting for the text.
         */
        public Unmarshaller(StanzasundefinedConditionImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int cookie) {
            this(impl, context);
            this.state = cookie;
        }

        public java.lang.Object owner() {
            return this$0;
        }

        @Override
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    // Names are compared with == against literals, so the incoming strings must be
                    // the very same instances as these constants, as interned strings are.
                    if (("undefined-condition" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        // Pushed here and popped on the matching end tag, so each push pairs with
                        // exactly one pop.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    // Once the element is finished, any further event belongs to the enclosing
                    // handler and is handed back to it.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Reached for state 0 with a different element and for states 1 and 2; the base class
            // decides what happens next.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        @Override
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  2 :
                    if (("undefined-condition" == ___local)&&("urn:ietf:params:xml:ns:xmpp-stanzas" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        @Override
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    // Only the first text event is kept: text "abc" in state 1 is stored and moves
                    // to state 2, and a later text event in state 2 hits the default branch and is
                    // dropped.
                    case  1 :
                        storeValue(value);
                        state = 2;
                        return ;
                    case  3 :
                        // There is no return here, so control falls into default and returns once
                        // the parent has taken the text.
                        revertToParentFromText(value);
                    default:
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                // A runtime failure while handling text goes to the base class handler together
                // with the offending text.
                handleUnexpectedTextException(value, e);
            }
        }

        private void storeValue(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                this$0.value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
