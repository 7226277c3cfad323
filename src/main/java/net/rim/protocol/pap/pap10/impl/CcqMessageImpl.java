/*
 * Maps the ccq-message XML element to an object that holds an app-id, a query-id and an address,
 * and converts it in both directions. serializeBody writes the element and its optional query-id
 * and app-id attributes, and hands the address to its own object for namespace declarations,
 * attributes and body, in that order. Reading goes through the nested Unmarshaller, a state
 * machine driven by SAX events. It takes attributes from the context, starts a child handler for
 * address, and returns control to its parent after the end tag. createRawValidator builds a
 * grammar once and keeps it in a static field.
 */
package net.rim.protocol.pap.pap10.impl;

/**
 * The Unmarshaller writes the public fields directly. Callers can also write them through the
 * setters.
 */
public class CcqMessageImpl implements net.rim.protocol.pap.pap10.CcqMessage, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject {

    public java.lang.String appId;
    public net.rim.protocol.pap.pap10.Address address;
    public java.lang.String queryId;
    // Refers to JAXBVersion so that it is loaded together with this class
    public final static java.lang.Class versionClass = net.rim.protocol.pap.pap10.impl.JAXBVersion.class;
    /**
     * Stays null until the first call to createRawValidator. Because the field is static, every
     * instance then shares that grammar.
     */
    private static com.sun.msv.grammar.Grammar grammar;

    /**
     * Returns the same interface as getPrimaryInterface.
     */
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.pap.pap10.CcqMessage.class;
    }

    /**
     * The empty namespace matches the "" URI that the Unmarshaller checks on every element and
     * attribute.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    /**
     * This is the same local name that serializeBody writes and that the Unmarshaller expects in
     * state 0.
     */
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "ccq-message";
    }

    public java.lang.String getAppId() {
        return appId;
    }

    public void setAppId(java.lang.String value) {
        appId = value;
    }

    public net.rim.protocol.pap.pap10.Address getAddress() {
        return address;
    }

    public void setAddress(net.rim.protocol.pap.pap10.Address value) {
        address = value;
    }

    public java.lang.String getQueryId() {
        return queryId;
    }

    public void setQueryId(java.lang.String value) {
        queryId = value;
    }

    /**
     * Each call returns a new handler in state 0 that fills this instance.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "ccq-message");
        // The address's namespace declarations must be emitted before endNamespaceDecls closes the
        // declaration phase of the ccq-message start tag.
        context.childAsURIs(((com.sun.xml.bind.JAXBObject) address), "Address");
        context.endNamespaceDecls();
        // A null query-id leaves the attribute out. app-id below follows the same rule.
        if (queryId!= null) {
            context.startAttribute("", "query-id");
            try {
                context.text(queryId, "QueryId");
            } catch (java.lang.Exception e) {
                // A failed text conversion is passed to Util instead of being thrown from here,
                // and endAttribute still closes the attribute.
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (appId!= null) {
            context.startAttribute("", "app-id");
            try {
                context.text(appId, "AppId");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // This runs after this element's own attributes and before endAttributes, so anything the
        // address adds still lands on the open start tag.
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject) address), "Address");
        context.endAttributes();
        // The address body is written inside ccq-message, before the element is closed.
        context.childAsBody(((com.sun.xml.bind.JAXBObject) address), "Address");
        context.endElement();
    }

    /**
     * Left empty because serializeBody writes this element's own start tag, attributes and
     * namespaces.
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
        return net.rim.protocol.pap.pap10.CcqMessage.class;
    }

    /**
     * The grammar is deserialized only while the static field is null. Every call returns a new
     * declaration that wraps the shared grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    // State machine reading a ccq-message element: its query-id and app-id attributes, then the address child
    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The object being filled. owner returns it so the parent handler can collect it.
         */
        public final net.rim.protocol.pap.pap10.impl.CcqMessageImpl ccqMessage;

        public Unmarshaller(net.rim.protocol.pap.pap10.impl.CcqMessageImpl _ccqMessage, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----------");
            ccqMessage = _ccqMessage;
        }

        /**
         * Lets a parent resume this handler at a given state. Java requires this() to come first,
         * so the state is set after it.
         */
        public Unmarshaller(net.rim.protocol.pap.pap10.impl.CcqMessageImpl _ccqMessage, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(_ccqMessage, context);
            this.state = (startState);
        }

        public java.lang.Object owner() {
            return ccqMessage;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            // States 0 to 9 mean the following: 0 is before the element, 1 and 4 look for query-id
            // and app-id, 2-3 and 5-6 are inside those attribute events, 7 waits for address, 8
            // follows it, and 9 is finished. A continue re-dispatches the same event in the new
            // state, and a break sends it to the base handler.
            while (true) {
                switch (state) {
                    case 7:
                        // Names are compared by reference, so the context must pass interned
                        // strings.
                        if (("address" == ___local)&&("" == ___uri)) {
                            // After address closes, the child handler returns control here in
                            // state 8.
                            ccqMessage.address = ((net.rim.protocol.pap.pap10.impl.AddressImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.AddressImpl.class) , 8, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    case 9:
                        // Once ccq-message has closed, every event is handed back to the parent
                        // handler.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case 0:
                        if (("ccq-message" == ___local)&&("" == ___uri)) {
                            // The attributes stay on the context so that states 1 and 4 can take
                            // them one at a time. They are popped when ccq-message closes.
                            context.pushAttributes(__atts, false);
                            state = (1);
                            return ;
                        }
                        break;
                    // Both attributes are optional, so a missing one still moves the state
                    // forward. Example: for <ccq-message app-id="x"><address/>, the address start
                    // tag arrives in state 1. No query-id is found, so the state becomes 4. There
                    // app-id is stored and the state becomes 7. The loop then matches address and
                    // starts the child.
                    case 1:
                    {
                        int attIdx = (context.getAttribute("", "query-id"));
                        if (attIdx >= 0) {
                            {
                                storeQueryId(context.eatAttribute(attIdx));
                            }
                        }
                        state = (4);
                        continue;
                    }
                    case 4:
                    {
                        int attIdx = (context.getAttribute("", "app-id"));
                        if (attIdx >= 0) {
                            {
                                storeAppId(context.eatAttribute(attIdx));
                            }
                        }
                        state = (7);
                        continue;
                    }
                }
                // Any event that no case accepts goes to the base handler, for example an element
                // other than address in state 7.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case 8:
                        // The end tag is accepted only in state 8, that is, after address has been
                        // read.
                        if (("ccq-message" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = (9);
                            return ;
                        }
                        break;
                    case 9:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    // Pending attributes are consumed before the end tag is handled. State 7 has
                    // no case here, so the event then reaches the base handler.
                    case 1:
                    {
                        int attIdx = (context.getAttribute("", "query-id"));
                        if (attIdx >= 0) {
                            {
                                storeQueryId(context.eatAttribute(attIdx));
                            }
                        }
                        state = (4);
                        continue;
                    }
                    case 4:
                    {
                        int attIdx = (context.getAttribute("", "app-id"));
                        if (attIdx >= 0) {
                            {
                                storeAppId(context.eatAttribute(attIdx));
                            }
                        }
                        state = (7);
                        continue;
                    }
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    // Attributes can also arrive as separate events. A name other than query-id
                    // means query-id is absent, so the check moves on to app-id.
                    case 1:
                        if (("query-id" == ___local)&&("" == ___uri)) {
                            state = (2);
                            return ;
                        }
                        state = (4);
                        continue;
                    case 4:
                        if (("app-id" == ___local)&&("" == ___uri)) {
                            state = (5);
                            return ;
                        }
                        // An attribute that is not app-id either leaves the state at 7, which has
                        // no case here, so the base handler gets it.
                        state = (7);
                        continue;
                    case 9:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    // States 3 and 6 follow an attribute's text. The end of that attribute moves
                    // on to the next attribute or to the address.
                    case 3:
                        if (("query-id" == ___local)&&("" == ___uri)) {
                            state = (4);
                            return ;
                        }
                        break;
                    case 6:
                        if (("app-id" == ___local)&&("" == ___uri)) {
                            state = (7);
                            return ;
                        }
                        break;
                    case 9:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case 1:
                    {
                        int attIdx = (context.getAttribute("", "query-id"));
                        if (attIdx >= 0) {
                            {
                                storeQueryId(context.eatAttribute(attIdx));
                            }
                        }
                        state = (4);
                        continue;
                    }
                    case 4:
                    {
                        int attIdx = (context.getAttribute("", "app-id"));
                        if (attIdx >= 0) {
                            {
                                storeAppId(context.eatAttribute(attIdx));
                            }
                        }
                        state = (7);
                        continue;
                    }
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        // Text inside an attribute event is that attribute's value. It is stored,
                        // and the state then waits for the attribute's end.
                        case 5:
                            storeAppId(value);
                            state = (6);
                            return ;
                        case 2:
                            storeQueryId(value);
                            state = (3);
                            return ;
                        case 9:
                            revertToParentFromText(value);
                            return ;
                        // In states 1 and 4 the pending attributes are applied first. When the
                        // loop reaches state 7, no case matches and the text is dropped.
                        case 1:
                        {
                            int attIdx = (context.getAttribute("", "query-id"));
                            if (attIdx >= 0) {
                                {
                                    storeQueryId(context.eatAttribute(attIdx));
                                }
                            }
                            state = (4);
                            continue;
                        }
                        case 4:
                        {
                            int attIdx = (context.getAttribute("", "app-id"));
                            if (attIdx >= 0) {
                                {
                                    storeAppId(context.eatAttribute(attIdx));
                                }
                            }
                            state = (7);
                            continue;
                        }
                    }
                    // Text in any state without a case, such as 7 or 8, is ignored.
                    return ;
                }
            } catch (java.lang.RuntimeException e) {
                // Runtime failures while handling text are passed on together with the text that
                // caused them.
                handleUnexpectedTextException(value, e);
            }
        }

        private void storeAppId(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // replace turns each tab, carriage return and line feed into a space. Conversion
                // failures go to handleParseConversionException instead of escaping from here.
                ccqMessage.appId = (com.sun.xml.bind.WhiteSpaceProcessor.replace(value));
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        private void storeQueryId(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // The query-id is normalized the same way as app-id before it is stored.
                ccqMessage.queryId = (com.sun.xml.bind.WhiteSpaceProcessor.replace(value));
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
