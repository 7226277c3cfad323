/*
 * Maps the XML element "query" in the "google:nosave" namespace to an object, with its content and
 * attributes handled by the superclass type. serializeBody writes the start tag and then delegates
 * namespace declarations, attributes and content to the superclass. The inner Unmarshaller is a
 * state machine. In state 0 it accepts the query start tag and moves to 1. In state 1 it hands
 * every event to a content handler of the superclass type and resumes in 2. In state 2 it accepts
 * the matching end tag and moves to 3. In state 3 it passes every event back to its parent
 * handler.
 */
package net.rim.protocol.jabber.impl;

import net.rim.protocol.jabber.GoogleNoSavequery;

public class GoogleNoSavequeryImpl
    extends net.rim.protocol.jabber.impl.GoogleNoSavequeryTypeImpl
    implements GoogleNoSavequery, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Built on the first createRawValidator call and then reused by every instance, because it is
     * static.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.jabber.GoogleNoSavequery.class);
    }

    /**
     * This namespace and local name are the same pair that serializeBody writes and that the
     * Unmarshaller matches in enterElement and leaveElement.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "google:nosave";
    }

    public String ____jaxb_ri____getLocalName() {
        return "query";
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.jabber.impl.GoogleNoSavequeryImpl.Unmarshaller(context);
    }

    /**
     * The serializer needs this order: namespace declarations are closed before attributes, and
     * attributes are closed before content. The super calls skip this class's empty serializeURIs
     * and serializeAttributes, so the type's own output lands inside this start tag.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("google:nosave", "query");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty because attributes are written from serializeBody once this element's start tag
     * is open.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        ;
    }

    /**
     * Left empty for the same reason: namespace URIs are written from serializeBody through the
     * superclass.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.GoogleNoSavequery.class);
    }

    /**
     * The grammar is deserialized only while the cached field is null, but each call wraps it in a
     * new declaration object.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Uses states 0 to 3, and each handler method first switches on the current state.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a handler resume at a given state rather than the initial one.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, so the content handlers spawned below fill in this same
         * object.
         */
        public Object owner() {
            return net.rim.protocol.jabber.impl.GoogleNoSavequeryImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            // State 2 is where this handler resumes once a spawned content handler is done.
            int otherwiseState = 2;
            switch (state) {
                case  0 :
                    // Strings are compared with ==, so only the same String instances as these
                    // literals will match.
                    if (("query" == ___local)&&("google:nosave" == ___uri)) {
                        // This push is balanced by popAttributes when the matching end tag arrives
                        // in state 2.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    // Once the query element is closed, any further event belongs to the parent
                    // handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  1 :
                    if (("item" == ___local)&&("google:nosave" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.GoogleNoSavequeryTypeImpl)owner()).new Unmarshaller(context)), otherwiseState, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("item" == ___local)&&("google:nosave" == ___uri)) {
                        spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.GoogleNoSavequeryTypeImpl)owner()).new Unmarshaller(context)), otherwiseState, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    // In state 1 every start tag goes to the content handler, whether or not it is
                    // an "item" element.
                    spawnHandlerFromEnterElement((((net.rim.protocol.jabber.impl.GoogleNoSavequeryTypeImpl)owner()).new Unmarshaller(context)), otherwiseState, ___uri, ___local, ___qname, __atts);
                    return ;
            }
            // A start tag not matched above is left to the base handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int otherwiseState = 2;
            switch (state) {
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    // An end tag in state 1, as with an empty query, also goes to a content
                    // handler, with state 2 set for its return.
                    spawnHandlerFromLeaveElement((((net.rim.protocol.jabber.impl.GoogleNoSavequeryTypeImpl)owner()).new Unmarshaller(context)), otherwiseState, ___uri, ___local, ___qname);
                    return ;
                case  2 :
                    // Reached after the content handler returns, so this is the query element's
                    // own end tag.
                    if (("query" == ___local)&&("google:nosave" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int otherwiseState = 2;
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    // Attributes of the query element are read by the content handler, not by this
                    // class.
                    spawnHandlerFromEnterAttribute((((net.rim.protocol.jabber.impl.GoogleNoSavequeryTypeImpl)owner()).new Unmarshaller(context)), otherwiseState, ___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int otherwiseState = 2;
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    spawnHandlerFromLeaveAttribute((((net.rim.protocol.jabber.impl.GoogleNoSavequeryTypeImpl)owner()).new Unmarshaller(context)), otherwiseState, ___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    break;
            }
        }

        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            int otherwiseState = 2;
            // In states 0 and 2 text falls through the switch and is dropped without any error.
            try {
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    case  1 :
                        spawnHandlerFromText((((net.rim.protocol.jabber.impl.GoogleNoSavequeryTypeImpl)owner()).new Unmarshaller(context)), otherwiseState, value);
                        return ;
                }
            } catch (RuntimeException e) {
                // Runtime exceptions raised while handling text are passed on together with the
                // text that caused them.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
