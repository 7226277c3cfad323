/*
 * Binds the ServiceRecord element to ServiceRecordTypeImpl by wrapping the type's content in the
 * element's own start and end tags. serializeBody opens the element and then lets the superclass
 * write its namespace URIs, its attributes and its body, in that order, before closing the
 * element. Unmarshalling runs through the nested Unmarshaller, a state machine that goes from 0
 * (before the start tag) to 1 (attributes pushed), then 2, then 3 (end tag seen), after which
 * every event is handed back to the parent handler. The validation grammar is built once and kept
 * in a static field shared by all instances.
 */
package net.rim.protocol.servicebookpusher.sbp10.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ServiceRecordImpl extends ServiceRecordTypeImpl
    implements net.rim.protocol.servicebookpusher.sbp10.ServiceRecord, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class jaxbVersion = net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion.class;

    /**
     * The namespace URI and the local name below together give the qualified name that
     * serializeBody writes and that the Unmarshaller matches in states 0 and 2.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "ServiceRecord";
    }

    @Override
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        // Each call returns a new handler bound to this instance and starting in state 0, so
        // unmarshalled values are stored on this object.
        return new Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The calls follow the serializer's phases: namespace URIs, then endNamespaceDecls, then
        // attributes, then endAttributes, then the inherited body, all inside this element.
        context.startElement("http://www.blackberry.net", "ServiceRecord");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty because this element's attributes are already written inside serializeBody, so an
     * enclosing object that asks for them adds nothing to its own start tag.
     */
    @Override
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Empty for the same reason: the type's namespace URIs are declared on this element's own
     * start tag.
     */
    @Override
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    private static java.lang.Class getServiceRecordInterface() {
        return net.rim.protocol.servicebookpusher.sbp10.ServiceRecord.class;
    }

    /**
     * Reports the ServiceRecord element interface rather than the type's interface, so callers
     * identify this object by its element binding.
     */
    @Override
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.servicebookpusher.sbp10.ServiceRecord.class;
    }

    /**
     * The grammar is built on the first call and cached in the static schemaFragment, so every
     * later call, from any instance, only wraps the cached grammar in a new REDocumentDeclaration.
     */
    @Override
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * Handles the events for one ServiceRecord element. state records the position in the sequence
     * 0, 1, 2, 3, and _ServiceRecord is the object being filled.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(ServiceRecordImpl owner, UnmarshallingContext context) {
            super(context, "----");
            _ServiceRecord = owner;
        }

        /**
         * Lets a caller resume in a state other than 0, after the public constructor has bound the
         * owner and the context.
         */
        protected Unmarshaller(ServiceRecordImpl owner, UnmarshallingContext context, int startState) {
            this(owner, context);
            state = startState;
        }

        public Object owner() {
            return _ServiceRecord;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // State 3 means the end tag has already been consumed, so a new start tag belongs to
            // the parent and control goes back to it.
            switch (state) {
                case (3):
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case (0):
                    // This is an identity comparison, so the match succeeds only when the parser
                    // supplies the same interned String objects as these literals.
                    if ((("ServiceRecord" == ___local)&&("http://www.blackberry.net" == ___uri))) {
                        // The attributes are pushed so that state 1 can look up the name attribute
                        // on later events. They stay pushed until the matching end tag pops them
                        // in state 2.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case (1):
                    {
                        // If the name attribute is still pending, it is consumed first and the
                        // same event is replayed to whichever handler is current afterwards.
                        // Example: for a child start tag right after <ServiceRecord name=...>,
                        // state 0 has already moved to 1, so this branch consumes name and then
                        // re-sends the child's start tag.
                        int attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                    }
                    break;
                default:
                    break;
            }
            // Events not matched above, including state 1 with no pending name attribute, fall
            // through to the base class's enterElement.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case (3):
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case (1):
                    {
                        int attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                    }
                    break;
                case (2):
                    // Only the matching end tag finishes the element: the attributes pushed in
                    // state 0 are popped, and state 3 sends later events to the parent.
                    if ((("ServiceRecord" == ___local)&&("http://www.blackberry.net" == ___uri))) {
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

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case (3):
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case (1):
                    // The name attribute is delegated to a new ServiceRecordTypeImpl unmarshaller
                    // created on the owner, so the parsed value goes to the same object. Passing 2
                    // makes this handler continue in state 2 once the spawned handler is done.
                    if (("name" == ___local)&&("" == ___uri)) {
                        spawnHandlerFromEnterAttribute(((ServiceRecordTypeImpl) _ServiceRecord).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                default:
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case (3):
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case (1):
                    {
                        int attIdx = context.getAttribute("", "name");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                    }
                    break;
                default:
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            // RuntimeExceptions raised while dispatching text go to handleUnexpectedTextException.
            // Text in states 0 and 2, or in state 1 with no pending name attribute, is ignored
            // because no branch handles it and no super call follows.
            try {
                switch (state) {
                    case (3):
                        revertToParentFromText(value);
                        return ;
                    case (1):
                        {
                            int attIdx = context.getAttribute("", "name");
                            if (attIdx >= 0) {
                                context.consumeAttribute(attIdx);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * The object being populated and returned by owner(). It is final, so one handler only
         * ever feeds one ServiceRecordImpl.
         */
        private final ServiceRecordImpl _ServiceRecord;

    }

}
