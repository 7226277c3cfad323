/*
 * Represents the XMPP resource-binding element, bind in the urn:ietf:params:xml:ns:xmpp-bind
 * namespace, on top of the content model inherited from BindTypeImpl. Writing goes through
 * serializeBody, which wraps the inherited namespace declarations, attributes and body in that
 * element. Reading goes through the inner Unmarshaller, a state machine fed SAX-style events. It
 * consumes the opening bind tag, hands what lies inside to a BindTypeImpl unmarshaller bound to
 * the same object, consumes the closing tag, and then returns later events to its parent.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.Bind;

public class BindImpl
    extends BindTypeImpl
    implements Bind, RIElement, JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * Together with the local name below, names the element as bind in the XMPP bind namespace;
     * serializeBody and the unmarshaller use the same literal pair.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-bind";
    }

    public String ____jaxb_ri____getLocalName() {
        return "bind";
    }

    private static final Class PRIMARY_INTERFACE_CLASS() {
        return Bind.class;
    }

    @Override
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        // Each call returns a fresh handler that reads into this instance.
        return new net.rim.protocol.jabber.impl.BindImpl.Unmarshaller(context);
    }


    @Override
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        // The serializer needs this order: open the element, declare namespaces, close the
        // declarations, write attributes, close the attributes, then write content and end the
        // element.
        context.startElement("urn:ietf:params:xml:ns:xmpp-bind", "bind");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Emits nothing, because serializeBody writes the inherited attributes itself by calling the
     * superclass version directly; serializeURIs below works the same way for namespaces.
     */
    @Override
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
    }

    @Override
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
    }

    @Override
    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.Bind.class);
    }

    @Override
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The fragment is built on the first call, kept in the static field, and reused by every
        // later validator of any instance.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a handler begin mid-element; for example, a start state of 1 sends the next element
         * straight to the inner handler without checking for the opening bind tag.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing BindImpl that this handler fills in.
         */
        public Object owner() {
            return BindImpl.this;
        }

        @Override
        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException {
            int action0 = -1;
            do {
                // States: 0 expects the opening bind tag, 1 is inside it, 2 waits for the closing
                // tag, and 3 means finished, so any further event goes back to the parent handler.
                switch (state) {
                    case  3 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  0 :
                        action0 = 0;
                        break;
                    case  1 :
                        // Both branches pick action 1, so in state 1 every child element, whether
                        // resource, jid or any other, goes to the inner handler.
                        if (((("resource" == ___local)&&("urn:ietf:params:xml:ns:xmpp-bind" == ___uri))||(("jid" == ___local)&&("urn:ietf:params:xml:ns:xmpp-bind" == ___uri)))||(("jid" == ___local)&&("urn:ietf:params:xml:ns:xmpp-bind" == ___uri))) {
                            action0 = 1;
                            break;
                        }
                        action0 = 1;
                        break;
                }
                break;
            } while (true);
            switch (action0) {
                case  0 :
                    // The == tests compare references, so they match only when the caller passes
                    // the same String instances as these literals.
                    if (("bind" == ___local)&&("urn:ietf:params:xml:ns:xmpp-bind" == ___uri)) {
                        // The attributes pushed here stay on the context until leaveElement pops
                        // them at the matching closing bind tag.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    // The inner handler is BindTypeImpl's own Unmarshaller, created on this same
                    // object through the cast, so the inherited fields are filled in directly; it
                    // is spawned with 2 as the state argument.
                    spawnHandlerFromEnterElement(((BindTypeImpl) BindImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Events no case claims, such as a wrong opening tag in state 0, fall through to the
            // superclass.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        @Override
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException {
            int action0 = -1;
            do {
                switch (state) {
                    case  3 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    // A closing tag in state 1, as when bind has no children, is also passed to a
                    // new inner handler.
                    case  1 :
                        action0 = 0;
                        break;
                    case  2 :
                        if (("bind" == ___local)&&("urn:ietf:params:xml:ns:xmpp-bind" == ___uri)) {
                            action0 = 1;
                            break;
                        }
                        break;
                }
                break;
            } while (true);
            switch (action0) {
                case  1 :
                    // Pops the attributes pushed for the opening tag and marks the element
                    // finished.
                    context.popAttributes();
                    state = 3;
                    return ;
                case  0 :
                    spawnHandlerFromLeaveElement(((BindTypeImpl) BindImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
            }
            // Reached by any other closing tag, for example one not named bind while in state 2.
            super.leaveElement(___uri, ___local, ___qname);
        }

        @Override
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException {
            switch (state) {
                default:
                    break;
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    // Attributes seen inside bind are read by the inner handler, like child
                    // elements.
                    spawnHandlerFromEnterAttribute(((BindTypeImpl) BindImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException {
            switch (state) {
                default:
                    break;
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                    spawnHandlerFromLeaveAttribute(((BindTypeImpl) BindImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void handleText(String value)
            throws org.xml.sax.SAXException {
            try {
                switch (state) {
                    // Text in states 0 and 2 is ignored.
                    default:
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    case  1 :
                        spawnHandlerFromText(((BindTypeImpl) BindImpl.this).new Unmarshaller(context), 2, value);
                        break;
                }
            } catch (RuntimeException e) {
                // Runtime failures from the spawned or parent handler are reported through the
                // context's text-error path rather than thrown raw.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
