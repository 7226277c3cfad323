/*
 * Binds the XMPP stream error element bad-namespace-prefix, in the
 * urn:ietf:params:xml:ns:xmpp-streams namespace, to an object that holds its text content.
 * Serializing writes that element with no attributes and the value as its only text. Unmarshalling
 * runs the nested Unmarshaller's state machine: state 0 goes to 1 on the start tag, 1 to 2 on the
 * text, and 2 to 3 on the end tag. Once in state 3, every later event goes back to the parent
 * handler. The validator grammar is built lazily and cached in a static field that all instances
 * share.
 */
package net.rim.protocol.jabber.impl;

import net.rim.protocol.jabber.StreamsbadNamespacePrefix;

public class StreamsbadNamespacePrefixImpl
    implements StreamsbadNamespacePrefix, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Written directly by Unmarshaller.storeValue and read by serializeBody. It stays null after
     * the no-argument constructor until something sets it.
     */
    public java.lang.String value;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    /**
     * This name and the local name below must match the literals used in serializeBody and in the
     * Unmarshaller's tag checks.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return  "bad-namespace-prefix";
    }

    public StreamsbadNamespacePrefixImpl() {
        super();
    }

    public StreamsbadNamespacePrefixImpl(java.lang.String value) {
        this.value = value;
    }

    public java.lang.String getValue() {
        return value;
    }

    public void setValue(java.lang.String value) {
        this.value = value;
    }

    /**
     * Each call returns a new handler in state 0, bound to this object, so the parsed text lands
     * in this instance's value.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The calls run in the serializer's order: start tag, namespace declarations, attributes,
        // then content. The two empty serialize methods below add nothing, because the element has
        // no attributes or URIs.
        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "bad-namespace-prefix");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(value, "Value");
        } catch (java.lang.Exception e) {
            // Conversion failures go to the runtime helper rather than straight out. If the helper
            // returns, endElement below still closes the tag.
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.StreamsbadNamespacePrefix.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and reused by every later call, across all
        // instances.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    private static com.sun.msv.grammar.Grammar schemaFragment;
    private static final java.lang.Class primaryInterface() {
        return (net.rim.protocol.jabber.StreamsbadNamespacePrefix.class);
    }

    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(StreamsbadNamespacePrefixImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
            this.impl = impl;
        }

        /**
         * Lets a caller resume parsing at a given state instead of 0.
         */
        public Unmarshaller(StreamsbadNamespacePrefixImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int start) {
            this(impl, context);
            state = start;
        }

        public java.lang.Object owner() {
            return impl;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                // State 3 means the element is complete, so any following sibling or parent tag
                // belongs to the enclosing handler.
                case  3:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  0:
                    // A start tag is accepted only in state 0 and only with this exact name and
                    // namespace. Every other case falls through to super.enterElement.
                    if ((( "bad-namespace-prefix" == ___local)&&( "urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                        // Pushed here and popped at the matching end tag, so the attribute stack
                        // stays balanced.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                default:
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                // The end tag is accepted only in state 2. An empty element produces no text
                // event, stays in state 1, and its end tag falls through to super.leaveElement.
                case  2:
                    if ((( "bad-namespace-prefix" == ___local)&&( "urn:ietf:params:xml:ns:xmpp-streams" == ___uri))) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                default:
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    case  3:
                        revertToParentFromText(value);
                        return ;
                    // Only the first text event after the start tag is stored. Text arriving in
                    // states 0 or 2 is silently ignored by the default branch.
                    case  1:
                        storeValue(value);
                        state = 2;
                        return ;
                    default:
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                // Runtime exceptions from storing the text or from handing it back to the parent
                // are reported through the base handler instead of escaping.
                handleUnexpectedTextException(value, e);
            }
        }

        private void storeValue(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // A plain assignment, because the field is already a String and needs no parsing.
                impl.value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
        /**
         * Set once in the constructor. It is the object that owner() returns and that storeValue
         * fills.
         */
        public final StreamsbadNamespacePrefixImpl impl;

    }

}
