/*
 * Maps an XML element whose text is hex-encoded binary and which carries a `size` attribute onto a
 * Java object holding the decoded bytes and the size string. Writing goes through
 * `serializeAttributes` for `size` and `serializeBody` for the hex text. Reading goes through the
 * inner `Unmarshaller`, a state machine driven by parse events that fills the enclosing instance's
 * two fields. It expects the `size` attribute to be consumed before any text, so the first text
 * after it becomes the value. `createRawValidator` builds validators from a schema fragment cached
 * in a static field.
 */
package net.rim.protocol.servicebookpusher.sbp10.impl;

public class HexBinaryValueTypeImpl
    implements net.rim.protocol.servicebookpusher.sbp10.HexBinaryValueType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Decoded bytes of the element text; filled by `eatText2` and hex-encoded again by
     * `serializeBody`.
     */
    protected byte[] _Value;
    /**
     * Raw text of the `size` attribute, stored without conversion by `eatText1`.
     */
    protected String _Size;
    public final static java.lang.Class version = (net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion.class);
    /**
     * Shared by all instances and filled on the first `createRawValidator` call only.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.servicebookpusher.sbp10.HexBinaryValueType.class);
    }

    public byte[] getValue() {
        return _Value;
    }

    public void setValue(byte[] value) {
        _Value = value;
    }

    public String getSize() {
        return _Size;
    }

    public void setSize(String value) {
        _Size = value;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new HexBinaryValueTypeImpl.Unmarshaller(context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        try {
            // The bytes are turned into hex text here; any conversion failure is handed to the
            // runtime's print-conversion handler instead of propagating.
            context.text(com.sun.msv.datatype.xsd.HexBinaryType.save(this._Value), "Value");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The attribute is opened with an empty namespace and closed after its text, even when the
        // text step fails, so start and end stay paired.
        context.startAttribute("", "size");
        try {
            context.text(_Size, "Size");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.servicebookpusher.sbp10.HexBinaryValueType.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // Deserializes the fragment only while the cache is empty; every later call reuses it and
        // only wraps it in a new declaration.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("" +
                "");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "-----");
        }

        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            // Lets a caller resume parsing from a given state instead of the start state 0.
            state = startState;
        }

        public Object owner() {
            // Fields written during unmarshalling belong to the outer instance that created this
            // handler.
            return net.rim.protocol.servicebookpusher.sbp10.impl.HexBinaryValueTypeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int idx;
            switch (state) {
                case 0:
                    // In state 0 a `size` attribute still pending in the context is consumed
                    // directly, skipping states 1 and 2 and moving to state 3, which expects the
                    // value text.
                    idx = context.getAttribute("", "size");
                    if (idx >= 0) {
                        eatText1(context.eatAttribute(idx));
                        state = 3;
                        break;
                    }
                    break;
                case 4:
                    // State 4 means the value has been read, so any further event is passed back
                    // to the parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        private void eatText1(String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Size = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int idx;
            switch (state) {
                case 0:
                    idx = context.getAttribute("", "size");
                    if (idx >= 0) {
                        eatText1(context.eatAttribute(idx));
                        state = 3;
                        break;
                    }
                    break;
                case 4:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 0:
                    // Entering the unqualified `size` attribute moves to state 1, where the next
                    // text is taken as its value.
                    if (("size" == ___local)&&("" == ___uri)) {
                        state = 1;
                        return ;
                    }
                    break;
                case 4:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int idx;
            switch (state) {
                case 0:
                    idx = context.getAttribute("", "size");
                    if (idx >= 0) {
                        eatText1(context.eatAttribute(idx));
                        state = 3;
                        break;
                    }
                    break;
                case 2:
                    // Leaving `size` after its text was read (state 2) moves to state 3, ready for
                    // the element text.
                    if (("size" == ___local)&&("" == ___uri)) {
                        state = 3;
                        return ;
                    }
                    break;
                case 4:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            try {
                // re-dispatch after the size attribute is consumed so the text is read as the value
                while (true) {
                    int idx;
                    // States run 0 start, 1 inside `size`, 2 size read, 3 awaiting value text, and
                    // 4 done. For example, the events enter `size`, text "4", leave `size`, text
                    // "0aff" go 0→1→2→3→4.
                    switch (state) {
                        case 1:
                            eatText1(value);
                            state = 2;
                            return ;
                        case 0:
                            idx = context.getAttribute("", "size");
                            if (idx >= 0) {
                                eatText1(context.eatAttribute(idx));
                                state = 3;
                                // The loop re-enters with state 3, so the same text is then
                                // decoded as the value rather than dropped.
                                continue;
                            }
                            // With no pending `size` attribute in state 0, the text is ignored.
                            return ;
                        case 3:
                            eatText2(value);
                            state = 4;
                            return ;
                        case 4:
                            revertToParentFromText(value);
                            return ;
                        default:
                            // Text arriving in state 2 (after the size text but before leaving the
                            // attribute) is ignored.
                            return ;
                    }
                }
            } catch (java.lang.RuntimeException e) {
                // Runtime failures while handling text go to the base class's unexpected-text
                // handler rather than escaping.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText2(String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Whitespace is collapsed before decoding, so surrounding spaces or newlines in
                // the element text are trimmed and do not reach the hex parser. Parse failures go
                // to `handleParseConversionException`.
                _Value = com.sun.msv.datatype.xsd.HexBinaryType.load(com.sun.xml.bind.WhiteSpaceProcessor.collapse(value));
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
