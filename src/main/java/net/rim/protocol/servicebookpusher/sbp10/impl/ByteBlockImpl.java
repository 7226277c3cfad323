package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.JAXBObject;

import net.rim.protocol.servicebookpusher.sbp10.ByteBlock;

public class ByteBlockImpl implements ByteBlock, com.sun.xml.bind.RIElement, JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject

{

    /**
     * Stored and returned by reference, so a caller that passes or gets the array shares it with
     * this object. It stays null until the constructor, setData or unmarshalling sets it.
     */
    public byte[] data;
    public final static java.lang.Class version = (net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion.class);

    /**
     * Built on the first createRawValidator call and then reused by every later call on any
     * instance.
     */
    private static com.sun.msv.grammar.Grammar schemaGrammar = null;
    public ByteBlockImpl() {
        super();
    }

    public ByteBlockImpl(final byte[] _Data_3)
    {
        data = _Data_3;
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.servicebookpusher.sbp10.ByteBlock.class);
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "ByteBlock";
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] value) {
        data = value;
    }

    /**
     * Each call returns a new handler that starts in state 0 and writes decoded bytes into this
     * object.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * The XMLSerializer needs this order: start tag, end of namespace declarations, end of
     * attributes, text, end tag. This element adds no declarations or attributes. The text has two
     * hex digits per byte, so a 2-byte array gives 4 characters.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("http://www.blackberry.net", "ByteBlock");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // the byte block is written as hex text
            context.text(com.sun.msv.datatype.xsd.HexBinaryType.save(data), "Value");
        } catch (java.lang.Exception ex) {
            // A conversion failure is passed to the runtime's handler together with this object;
            // if that handler returns normally, the element is still closed below.
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, ex, context);
        }
        context.endElement();
    }

    /**
     * Empty because ByteBlock has no attributes or namespace declarations of its own to write.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (net.rim.protocol.servicebookpusher.sbp10.ByteBlock.class);
    }

    /**
     * The grammar is filled in lazily on the first call; each call then wraps the cached grammar
     * in a new declaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (((schemaGrammar)== null)) {
            schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaGrammar);
    }

    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The object whose data field parseValue overwrites.
         */
        public final net.rim.protocol.servicebookpusher.sbp10.impl.ByteBlockImpl impl;

        public Unmarshaller(net.rim.protocol.servicebookpusher.sbp10.impl.ByteBlockImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
            this.impl = impl;
        }

        /**
         * Lets a caller start the machine at a given state instead of 0.
         */
        public Unmarshaller(net.rim.protocol.servicebookpusher.sbp10.impl.ByteBlockImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(impl, context);
            state = startState;
        }

        public java.lang.Object owner() {
            return impl;
        }

        // states: 0 before the element, 1 inside it, 2 after its text, 3 done
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 0:
                    // == compares references, so this matches only when the runtime passes the
                    // same interned string instances as these literals. An equal but distinct
                    // string falls through to super.enterElement.
                    if (("ByteBlock" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case 3:
                    // Once the element is closed, any further event belongs to the enclosing
                    // content and is handed back toward the parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 2:
                    // This end tag is accepted only after text has moved the state to 2. An end
                    // tag straight after the start tag (state 1, no text) falls to
                    // super.leaveElement.
                    if (("ByteBlock" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case 3:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 3:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 3:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in states 0 and 2 matches no case and is dropped without error. A RuntimeException
         * raised inside the switch goes to handleUnexpectedTextException.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    case 1:
                        parseValue(value);
                        // From here on, further text is ignored and the closing ByteBlock tag is
                        // expected.
                        state = 2;
                        return ;
                    case 3:
                        revertToParentFromText(value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        private void parseValue(java.lang.String __value__)
            throws org.xml.sax.SAXException
        {
            try {
                // collapse trims leading and trailing whitespace and reduces inner runs to one
                // space before decoding. Any exception from decoding goes to
                // handleParseConversionException.
                impl.data = com.sun.msv.datatype.xsd.HexBinaryType.load(com.sun.xml.bind.WhiteSpaceProcessor.collapse(__value__));
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
