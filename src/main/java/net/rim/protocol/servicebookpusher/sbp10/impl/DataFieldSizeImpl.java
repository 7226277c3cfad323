package net.rim.protocol.servicebookpusher.sbp10.impl;

import net.rim.protocol.servicebookpusher.sbp10.DataFieldSize;

public class DataFieldSizeImpl
    implements DataFieldSize,
               com.sun.xml.bind.RIElement,
               com.sun.xml.bind.JAXBObject,
               net.rim.utility.jaxbruntime.UnmarshallableObject,
               net.rim.utility.jaxbruntime.XMLSerializable,
               net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Read by getSizeValue and serializeBody, and written by the setter, the one-argument
     * constructor and the unmarshaller's setValue; it stays null after the no-argument constructor
     * until one of those writes it.
     */
    public String value;
    public final static Class versionClass = net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar grammar;

    public DataFieldSizeImpl() {
    }

    public DataFieldSizeImpl(String value) {
        this.value = value;
    }

    private static final Class interfaceClass() {
        return DataFieldSize.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public String ____jaxb_ri____getLocalName() {
        return "DataFieldSize";
    }

    public String getSizeValue() {
        return value;
    }

    public void setSizeValue(String value) {
        this.value = value;
    }

    /**
     * Each call returns a new handler bound to this instance, so the unmarshalled text lands in
     * this object's value field.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The element has no namespace declarations or attributes, so both are closed straight
        // away before the text is written.
        context.startElement("http://www.blackberry.net", "DataFieldSize");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A failure converting the value to text is passed to the print-conversion handler
            // instead of propagating here, and then the element is closed.
            context.text(value, "Value");
        } catch (Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Empty because the element carries no attributes or extra namespace URIs; serializeBody
     * writes everything.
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
        return DataFieldSize.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built only while the static field is null and is reused after that, but
        // every call wraps it in a new document declaration.
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    /**
     * States: 0 waits for the DataFieldSize start tag, 1 waits for its text, 2 waits for the
     * matching end tag, and 3 means the element is finished, so further events go back to the
     * parent handler. Events that match no case fall through to the superclass. For example, the
     * element <DataFieldSize>5</DataFieldSize> moves the states 0 to 1 to 2 to 3, and value ends
     * up as "5".
     */
    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {

        public final DataFieldSizeImpl dataFieldSize;

        public Unmarshaller(DataFieldSizeImpl dataFieldSize, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
            this.dataFieldSize = dataFieldSize;
        }

        /**
         * Starts the machine at a chosen state; for example, a start state of 1 skips the
         * start-tag match and expects text first.
         */
        public Unmarshaller(DataFieldSizeImpl dataFieldSize, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(dataFieldSize, context);
            state = startState;
        }

        public Object owner() {
            return dataFieldSize;
        }

        @Override
        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    if (("DataFieldSize" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                        // Attributes pushed here are popped in leaveElement at state 2, which
                        // keeps the context's attribute stack balanced across the element.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        @Override
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  2 :
                    if (("DataFieldSize" == ___local)&&("http://www.blackberry.net" == ___uri)) {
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
        public void enterAttribute(String ___uri, String ___local, String ___qname)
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

        @Override
        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            // Text that arrives in state 0 or 2 matches no case and is dropped without error.
            // Runtime exceptions thrown while handling the text go to
            // handleUnexpectedTextException.
            try {
                switch (state) {
                    case  1 :
                        setValue(value);
                        state = 2;
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        private void setValue(String newValue)
            throws org.xml.sax.SAXException
        {
            try {
                // This is a plain assignment with no parsing, and any exception is routed to the
                // parse-conversion handler.
                dataFieldSize.value = newValue;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
