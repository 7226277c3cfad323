/*
 * Maps the SASL failure element of namespace urn:ietf:params:xml:ns:xmpp-sasl onto the content
 * model implemented by SaslfailureTypeImpl. Writing wraps the superclass's namespace, attribute
 * and body output in that element's start and end tags. Reading runs an inner state machine: state
 * 0 waits for the failure start tag, state 1 hands any child, text, attribute or an immediate end
 * tag to the superclass's handler, which returns in state 2, state 2 waits for the failure end
 * tag, and state 3 gives every later event back to the parent handler.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.Saslfailure;

/**
 * Adds only the element name and namespace, with no attributes or URIs of its own, so all content
 * and validation rest on SaslfailureTypeImpl.
 */
public class SaslfailureImpl extends SaslfailureTypeImpl
    implements Saslfailure, RIElement, JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return Saslfailure.class;
    }

    /**
     * Public static reference to JAXBVersion, so using this class also makes that class a
     * dependency.
     */
    public static final java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    /**
     * Namespace and local name returned here are the same literals that serializeBody writes and
     * the Unmarshaller matches, so they must change together.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-sasl";
    }

    public String ____jaxb_ri____getLocalName() {
        return "failure";
    }

    /**
     * Each call returns a fresh handler bound to this instance, which fills this object's
     * inherited content as it reads.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new SaslfailureImpl.Unmarshaller(context);
    }

    /**
     * The order is fixed by the serializer protocol: the start tag, then namespace declarations,
     * endNamespaceDecls, attributes, endAttributes, body and finally the end tag.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("urn:ietf:params:xml:ns:xmpp-sasl", "failure");
        // Calls the superclass directly because this class's own serializeURIs and
        // serializeAttributes are empty and would add nothing.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty so that the wrapping element adds no attributes when a parent serializes this
     * object's attributes.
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
        return Saslfailure.class;
    }

    /**
     * The grammar is built on the first call and kept in a static field, so every instance and
     * later call reuse the same one.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return  new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * The inner class reads into the enclosing SaslfailureImpl, whose object owner returns.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a caller resume part-way through the element by starting in a given state instead
         * of state 0.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return SaslfailureImpl.this;
        }

        /**
         * Names are compared with ==, which matches only when the caller passes the very same
         * String instances as these literals.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    // Only a failure start tag in the SASL namespace is accepted here; its
                    // attributes are pushed so state 2 can pop them at the matching end tag.
                    case  0 :
                        if (("failure" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break;
                    // Every branch below, including the final fallback, spawns the same superclass
                    // handler with return state 2, so a child named bad-auth and an unlisted child
                    // are both handed over alike.
                    case  1 :
                        if (("aborted" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                            spawnHandlerFromEnterElement(((SaslfailureTypeImpl) SaslfailureImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        if (("incorrect-encoding" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                            spawnHandlerFromEnterElement(((SaslfailureTypeImpl) SaslfailureImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        if (("invalid-authzid" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                            spawnHandlerFromEnterElement(((SaslfailureTypeImpl) SaslfailureImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        if (("invalid-mechanism" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                            spawnHandlerFromEnterElement(((SaslfailureTypeImpl) SaslfailureImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        if (("mechanism-too-weak" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                            spawnHandlerFromEnterElement(((SaslfailureTypeImpl) SaslfailureImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        if (("not-authorized" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                            spawnHandlerFromEnterElement(((SaslfailureTypeImpl) SaslfailureImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        if (("temporary-auth-failure" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                            spawnHandlerFromEnterElement(((SaslfailureTypeImpl) SaslfailureImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        if (("bad-auth" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                            spawnHandlerFromEnterElement(((SaslfailureTypeImpl) SaslfailureImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        spawnHandlerFromEnterElement(((SaslfailureTypeImpl) SaslfailureImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    // Once the failure element is closed, any further start tag belongs to the
                    // parent handler.
                    case  3 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                // Reached only when no case returned, as in state 0 with a different tag or in
                // state 2; the base class decides how to treat it.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    // An end tag straight after the start tag, as in an empty failure element, is
                    // still passed through the superclass handler so it can finish in state 2.
                    case  1 :
                        spawnHandlerFromLeaveElement(((SaslfailureTypeImpl) SaslfailureImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    // Popping here pairs with the push in enterElement state 0 and keeps the
                    // context's attribute stack balanced.
                    case  2 :
                        if (("failure" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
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
                return ;
            }
        }

        /**
         * State 3 is checked first so a finished element reverts to the parent, and only then does
         * state 1 spawn the superclass handler, ending in state 2.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case  3 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            while (true) {
                switch (state) {
                    case  1 :
                        spawnHandlerFromEnterAttribute(((SaslfailureTypeImpl) SaslfailureImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Follows the same two-step order as enterAttribute: revert in state 3, spawn the
         * superclass handler in state 1, otherwise defer to the base class.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case  3 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            while (true) {
                switch (state) {
                    case  1 :
                        spawnHandlerFromLeaveAttribute(((SaslfailureTypeImpl) SaslfailureImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text arriving in states 0 or 2 falls through the switch without any action.
         */
        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    case  1 :
                        spawnHandlerFromText(((SaslfailureTypeImpl) SaslfailureImpl.this).new Unmarshaller(context), 2, value);
                        return ;
                }
            } catch (RuntimeException e) {
                // A RuntimeException thrown while the text is handed over is passed on with the
                // text to the base class's handler.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
