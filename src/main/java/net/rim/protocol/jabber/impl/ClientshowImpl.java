/*
 * Holds the text of a jabber:client show element as a single string and converts it to and from
 * XML. Serialization writes the start tag with no attributes or namespace declarations, then the
 * string as text, then the end tag. Parsing goes through the nested Unmarshaller, a small state
 * machine that the unmarshalling context drives with SAX-style events. It writes the collapsed
 * text straight into the public show field of the object it was built for. Both constructors and
 * setValue write the same field that getValue and serialization read.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

public class ClientshowImpl
    implements net.rim.protocol.jabber.Clientshow, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * The Unmarshaller writes this field directly, and getValue and setValue read and write it
     * too. It stays null until a value is set or parsed.
     */
    public java.lang.String show;
    public final static java.lang.Class jaxbVersion = net.rim.protocol.jabber.impl.JAXBVersion.class;
    /**
     * createRawValidator builds this once and every instance then shares it.
     */
    private static com.sun.msv.grammar.Grammar grammar;

    public ClientshowImpl() {
        super();
    }

    /**
     * Stores the value as given, without the whitespace collapsing that parsing applies.
     */
    public ClientshowImpl(java.lang.String value) {
        this.show = value;
    }

    private final static java.lang.Class getInterfaceClass() {
        return net.rim.protocol.jabber.Clientshow.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "jabber:client";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "show";
    }

    public java.lang.String getValue() {
        return show;
    }

    public void setValue(java.lang.String value) {
        this.show = value;
    }

    /**
     * Each call returns a fresh handler that starts in state 0 and fills this object.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The serializer needs namespace declarations closed and then attributes closed, in this
        // order, before any text. This element adds neither.
        context.startElement("jabber:client", "show");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A conversion failure is handed to the runtime handler instead of propagating. If
            // that handler returns, endElement below still closes the tag.
            context.text(show, "Value");
        } catch (java.lang.Exception e) {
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
        return net.rim.protocol.jabber.Clientshow.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and reused after that, but each call still
        // returns a new validator over it.
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {

        public final net.rim.protocol.jabber.impl.ClientshowImpl impl;

        public Unmarshaller(net.rim.protocol.jabber.impl.ClientshowImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
            this.impl = impl;
        }

        /**
         * Starts the handler in a later state; for example, starting at 1 skips the start-tag
         * check in enterElement.
         */
        public Unmarshaller(net.rim.protocol.jabber.impl.ClientshowImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(impl, context);
            state = startState;
        }

        public java.lang.Object owner() {
            return impl;
        }

        // States: 0 expects <show>, 1 expects its text, 2 expects </show>, 3 is done.
        @Override
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 0:
                    // Names are compared by reference, not equals, so this matches only when the
                    // context passes the same String instances as these literals.
                    if (("show" == ___local)&&("jabber:client" == ___uri)) {
                        // This push is undone by popAttributes at the matching end tag in
                        // leaveElement, so the two must stay paired.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case 3:
                    // Once the element is complete, every further event belongs to the enclosing
                    // handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                default:
                    break;
            }
            // An event that does not fit the current state is left to the base class.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        @Override
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 2:
                    if (("show" == ___local)&&("jabber:client" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case 3:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        @Override
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 3:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 3:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            // Text arriving in state 0 or 2 matches no case and is dropped without reaching the
            // base class.
            try {
                switch (state) {
                    case 1:
                        setShowText(value);
                        // Only the first text event is stored. A second one arrives in state 2 and
                        // is ignored by the switch.
                        state = 2;
                        break;
                    case 3:
                        revertToParentFromText(value);
                        break;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        private void setShowText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Collapsing trims both ends and turns each run of whitespace into one space, so "
                // extended \n away " is stored as "extended away".
                impl.show = WhiteSpaceProcessor.collapse(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
