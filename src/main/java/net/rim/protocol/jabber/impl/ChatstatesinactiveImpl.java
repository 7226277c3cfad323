/*
 * Binds the "inactive" element of the chatstates namespace to a Java object that holds one text
 * value. serializeBody writes the element and its text. The inner Unmarshaller rebuilds that value
 * from SAX-style events using a small state machine. Each Unmarshaller writes into the _Value
 * field of the instance that created it, so createUnmarshaller ties one handler to one object.
 * createRawValidator builds a grammar once, shares it across instances, and wraps it in a new
 * declaration on each call.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

public class ChatstatesinactiveImpl implements net.rim.protocol.jabber.Chatstatesinactive, RIElement, JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject {

    /**
     * Holds the element's text content. It stays null until the constructor, setValue or
     * unmarshalling sets it.
     */
    protected String _Value;

    public static final java.lang.Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;

    public ChatstatesinactiveImpl() {
        super();
    }

    /**
     * Stores the given text as it is, with no check for null.
     */
    public ChatstatesinactiveImpl(String _value) {
        super();
        this._Value = _value;
    }

    private static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.jabber.Chatstatesinactive.class;
    }

    /**
     * Gets the namespace URI of this element declaration.
     * 
     * @return
     *      "http://jabber.org/protocol/chatstates"
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "http://jabber.org/protocol/chatstates";
    }

    /**
     * Gets the local name of this element declaration.
     * 
     * @return
     *      "inactive"
     */
    public String ____jaxb_ri____getLocalName() {
        return "inactive";
    }

    public String getValue() {
        return _Value;
    }

    public void setValue(String value) {
        _Value = value;
    }

    /**
     * Each call returns a new handler bound to this instance, so the parsed text lands in this
     * object's _Value.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.ChatstatesinactiveImpl.Unmarshaller(context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("http://jabber.org/protocol/chatstates", "inactive");
        // The namespace declarations and the attribute list must be closed before any text is
        // written. This element has none of either, so both end calls follow the start call
        // directly.
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A print conversion failure goes to Util.handlePrintConversionException instead of
            // propagating, and endElement below still runs.
            context.text(_Value, "Value");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Left empty because this element carries no attributes.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Left empty because this element adds no namespace URIs beyond its own.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Chatstatesinactive.class;
    }

    private static com.sun.msv.grammar.Grammar schemaFragment;

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // Because schemaFragment is static, the grammar is deserialized on the first call and
        // reused afterwards. The null check is not synchronized, so concurrent first calls may
        // each deserialize it.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * The states run as follows: 0 expects the start tag, 1 expects text, 2 expects the end tag,
     * and 3 means the element is done and hands every later event back to the parent. For example,
     * <inactive>idle</inactive> goes from 0 to 1 on the start tag, stores "idle" and moves from 1
     * to 2, then moves from 2 to 3 on the end tag.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a handler start in a chosen state instead of the default one.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }

        public java.lang.Object owner() {
            return net.rim.protocol.jabber.impl.ChatstatesinactiveImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    if (("inactive" == ___local)&&("http://jabber.org/protocol/chatstates" == ___uri)) {
                        // Attributes pushed here are popped in leaveElement at state 2, which
                        // keeps the context's attribute stack balanced.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Any other element, or any state without a case, falls through to the base class
            // handling.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  2 :
                    // An empty element produces no text event, so its end tag arrives in state 1
                    // and reaches super.leaveElement instead.
                    if (("inactive" == ___local)&&("http://jabber.org/protocol/chatstates" == ___uri)) {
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

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            // No attributes are expected, so only the finished state 3 does its own handling here.
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Text in state 0 or 2 matches no case and is dropped without calling the base
                // class.
                switch (state) {
                    case  1 :
                        eatText1(value);
                        state = 2;
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                // Any RuntimeException raised while handling text is reported together with the
                // text that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(String value)
            throws org.xml.sax.SAXException
        {
            try {
                // The raw text is stored without conversion or trimming.
                _Value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
