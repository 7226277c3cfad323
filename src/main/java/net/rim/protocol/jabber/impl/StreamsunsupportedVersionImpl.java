/*
 * Binds the XMPP streams "unsupported-version" element to an object holding its text content.
 * serializeBody writes the element with the value as its only content, and the nested Unmarshaller
 * reads it back through a small state machine: state 0 waits for the start tag, 1 expects the
 * text, 2 expects the end tag, and 3 hands later events to the parent handler. createRawValidator
 * builds a grammar on first use and keeps it in a static field shared by all instances.
 */
package net.rim.protocol.jabber.impl;

import net.rim.protocol.jabber.StreamsunsupportedVersion;

public class StreamsunsupportedVersionImpl
    implements StreamsunsupportedVersion, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Element text; the default constructor leaves it null, and both serializeBody and the
     * Unmarshaller read or write this field directly.
     */
    public String value;

    // Ties this class to the runtime version it was generated against.
    public static final java.lang.Class version;
    /**
     * Filled on the first createRawValidator call and reused afterwards by every instance.
     */
    private static com.sun.msv.grammar.Grammar grammar;

    public StreamsunsupportedVersionImpl() {
    }

    public StreamsunsupportedVersionImpl(String value) {
        this.value = value;
    }

    private static final java.lang.Class versionInterface() {
        return net.rim.protocol.jabber.StreamsunsupportedVersion.class;
    }

    /**
     * Returns the same namespace that serializeBody writes and that the Unmarshaller matches on
     * the start and end tags.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }

    public String ____jaxb_ri____getLocalName() {
        return "unsupported-version";
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // Namespace declarations and attributes must be closed before text is written; this
        // element has no attributes, so both are ended at once.
        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "unsupported-version");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(value, "Value");
        } catch (java.lang.Exception e) {
            // A failure to print the value goes to the runtime's conversion handler instead of
            // propagating directly; endElement still runs if that handler returns normally.
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Writes nothing because the element carries no attributes.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.StreamsunsupportedVersion.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // Built only once; later calls just wrap the cached grammar in a new declaration.
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    static {
        version = JAXBVersion.class;
    }

    /**
     * Fills impl from parse events; enterElement, handleText and leaveElement must arrive in that
     * order to move state from 0 to 3.
     */
    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {

        public final net.rim.protocol.jabber.impl.StreamsunsupportedVersionImpl impl;

        public Unmarshaller(net.rim.protocol.jabber.impl.StreamsunsupportedVersionImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
            this.impl = impl;
        }

        /**
         * Lets a caller resume parsing at a given state instead of starting at 0.
         */
        public Unmarshaller(net.rim.protocol.jabber.impl.StreamsunsupportedVersionImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
            this(impl, context);
            this.state = state;
        }

        public java.lang.Object owner() {
            return impl;
        }

        // State 3 means the element has been fully read; further events go back to the parent.
        @Override
        public void enterElement(String $___ns, String $__local, String $__qname, org.xml.sax.Attributes $attrs)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 0:
                    // Example: a start tag of this element in state 0 saves its attributes and
                    // moves to state 1; any other element falls through to super.enterElement.
                    if (("unsupported-version" == $__local)&&("urn:ietf:params:xml:ns:xmpp-streams" == $___ns)) {
                        context.pushAttributes($attrs, true);
                        state = 1;
                        return ;
                    }
                    break;
                // Once the element is complete, events belong to the enclosing content and are
                // forwarded to the parent.
                case 3:
                    revertToParentFromEnterElement($___ns, $__local, $__qname, $attrs);
                    return ;
            }
            super.enterElement($___ns, $__local, $__qname, $attrs);
        }

        @Override
        public void leaveElement(String $___ns, String $__local, String $__qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 2:
                    if (("unsupported-version" == $__local)&&("urn:ietf:params:xml:ns:xmpp-streams" == $___ns)) {
                        // Balances the pushAttributes from enterElement, so the attribute stack
                        // stays aligned with nesting.
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case 3:
                    revertToParentFromLeaveElement($___ns, $__local, $__qname);
                    return ;
            }
            super.leaveElement($___ns, $__local, $__qname);
        }

        @Override
        public void enterAttribute(String $___ns, String $__local, String $__qname)
            throws org.xml.sax.SAXException
        {
            // Only state 3 is handled, since the element defines no attributes of its own.
            switch (state) {
                case 3:
                    revertToParentFromEnterAttribute($___ns, $__local, $__qname);
                    return ;
            }
            super.enterAttribute($___ns, $__local, $__qname);
        }

        @Override
        public void leaveAttribute(String $___ns, String $__local, String $__qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 3:
                    revertToParentFromLeaveAttribute($___ns, $__local, $__qname);
                    return ;
            }
            super.leaveAttribute($___ns, $__local, $__qname);
        }

        @Override
        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    // Text in state 1 becomes the value and moves to state 2; text arriving in
                    // state 0 or 2 matches no case and is dropped without error.
                    case 1:
                        setValue(value);
                        state = 2;
                        return ;
                    case 3:
                        revertToParentFromText(value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                // A runtime failure while handling text is reported through the base class's
                // handler rather than thrown directly.
                handleUnexpectedTextException(value, e);
            }
        }

        private void setValue(String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Assigns the field directly, so the outer class's setValue is not involved.
                impl.value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
