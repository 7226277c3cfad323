/*
 * Binds the StringValue element to StringValueTypeImpl by wrapping the type's content in the
 * element's own start and end tags. serializeBody opens the element and calls the superclass's
 * URI, attribute and body writers in turn, while this class's own attribute and URI writers add
 * nothing. The nested Unmarshaller moves from state 0 to 3: it meets the start tag, hands the
 * nullTerminated attribute to the type's unmarshaller, sees the end tag, and then returns every
 * further event to its parent. A validation grammar is built lazily and shared through a static
 * field.
 */
package net.rim.protocol.servicebookpusher.sbp10.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StringValueImpl extends StringValueTypeImpl
    implements net.rim.protocol.servicebookpusher.sbp10.StringValue, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class jaxbVersion = net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion.class;

    /**
     * Together with the local name below, this identifies the element that serializeBody writes
     * and that the Unmarshaller matches in states 0 and 2.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "StringValue";
    }

    @Override
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        // A new handler is created per call, bound to this instance and starting in state 0.
        return new Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The calls follow the serializer's phases: namespace URIs, then endNamespaceDecls, then
        // attributes, then endAttributes, then the inherited body, all inside this element.
        context.startElement("http://www.blackberry.net", "StringValue");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Nothing is added here because the type's attributes are written inside serializeBody, so an
     * enclosing element gets none from this object.
     */
    @Override
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Empty for the same reason: namespace URIs are declared on this element's own start tag.
     */
    @Override
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    private static java.lang.Class getStringValueInterface() {
        return net.rim.protocol.servicebookpusher.sbp10.StringValue.class;
    }

    /**
     * Returns the StringValue element interface rather than the type's interface, and callers use
     * it to recognise this binding.
     */
    @Override
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.servicebookpusher.sbp10.StringValue.class;
    }

    @Override
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The first caller deserializes the grammar into schemaFragment. Every later call reuses
        // it and only creates a new REDocumentDeclaration around it.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    private static com.sun.msv.grammar.Grammar schemaFragment;

    /**
     * The handler's states are: 0 before the start tag, 1 with attributes pushed and
     * nullTerminated still to handle, 2 after the spawned attribute handler returns, and 3 after
     * the end tag.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(StringValueImpl owner, UnmarshallingContext context)
        {
            super(context, "----");
            valueImpl = owner;
        }

        /**
         * Starts at state startState instead of 0.
         */
        protected Unmarshaller(StringValueImpl owner, UnmarshallingContext context, int startState)
        {
            this(owner, context);
            super.state = startState;
        }

        public Object owner()
        {
            return valueImpl;
        }

        public void enterElement(String uri, String local, String qname, Attributes attributes)
            throws SAXException
        {
            switch(state)
            {
            default:
                super.enterElement(uri, local, qname, attributes);
                break;

            case 0:
                // This is an identity comparison, so it only succeeds when the parser hands over
                // the same interned String objects as these literals.
                if("StringValue" == local && "http://www.blackberry.net" == uri)
                {
                    // The attributes stay on the context's stack from here until the end tag in
                    // state 2 pops them, which lets state 1 look up nullTerminated.
                    context.pushAttributes(attributes, true);
                    state = 1;
                } else
                {
                    super.enterElement(uri, local, qname, attributes);
                }
                break;

            case 1:
                // If nullTerminated is still pending, it is consumed and the start-tag event is
                // re-sent to the handler that is current afterwards. Example: for <StringValue
                // nullTerminated=...> followed by a child start tag, state 0 pushes the attributes
                // and moves to 1. The child's enterElement then finds the attribute, consumes it
                // and replays the start tag.
                int attributeIndex = context.getAttribute("", "nullTerminated");
                if(attributeIndex >= 0)
                {
                    context.consumeAttribute(attributeIndex);
                    context.getCurrentHandler().enterElement(uri, local, qname, attributes);
                } else
                {
                    super.enterElement(uri, local, qname, attributes);
                }
                break;

            case 3:
                // After the end tag, a following start tag belongs to the parent, so control
                // returns to it with the same event.
                revertToParentFromEnterElement(uri, local, qname, attributes);
                break;
            }
        }

        public void leaveElement(String uri, String local, String qname)
            throws SAXException
        {
            switch(state)
            {
            default:
                super.leaveElement(uri, local, qname);
                break;

            case 1:
                // This is the same pending-attribute check as in enterElement. An empty element
                // such as <StringValue nullTerminated=.../> goes from state 0 to 1, and its
                // leaveElement then consumes nullTerminated before the end tag is replayed.
                int attributeIndex = context.getAttribute("", "nullTerminated");
                if(attributeIndex >= 0)
                {
                    context.consumeAttribute(attributeIndex);
                    context.getCurrentHandler().leaveElement(uri, local, qname);
                } else
                {
                    super.leaveElement(uri, local, qname);
                }
                break;

            case 2:
                // Only the matching end tag is accepted here. It pops the attributes pushed in
                // state 0 and moves to state 3.
                if("StringValue" == local && "http://www.blackberry.net" == uri)
                {
                    context.popAttributes();
                    state = 3;
                } else
                {
                    super.leaveElement(uri, local, qname);
                }
                break;

            case 3:
                revertToParentFromLeaveElement(uri, local, qname);
                break;
            }
        }

        public void enterAttribute(String uri, String local, String qname)
            throws SAXException
        {
            switch(state)
            {
            default:
                super.enterAttribute(uri, local, qname);
                break;

            case 1:
                // This is an identity match on the attribute name. Passing 2 makes this handler
                // continue in state 2 when the spawned StringValueTypeImpl handler, created on the
                // owner so that it fills the same object, is finished.
                if("nullTerminated" == local && "" == uri)
                {
                    // the type's attributes are handled by its own unmarshaller
                    spawnHandlerFromEnterAttribute(((StringValueTypeImpl) valueImpl).new Unmarshaller(context), 2, uri, local, qname);
                } else
                {
                    super.enterAttribute(uri, local, qname);
                }
                break;

            case 3:
                revertToParentFromEnterAttribute(uri, local, qname);
                break;
            }
        }

        public void leaveAttribute(String uri, String local, String qname)
            throws SAXException
        {
            switch(state)
            {
            default:
                super.leaveAttribute(uri, local, qname);
                break;

            case 1:
                // A pending nullTerminated is consumed before the leave-attribute event is
                // replayed to the current handler. Otherwise the event falls to the base class.
                int attributeIndex = context.getAttribute("", "nullTerminated");
                if(attributeIndex >= 0)
                {
                    context.consumeAttribute(attributeIndex);
                    context.getCurrentHandler().leaveAttribute(uri, local, qname);
                } else
                {
                    super.leaveAttribute(uri, local, qname);
                }
                break;

            case 3:
                revertToParentFromLeaveAttribute(uri, local, qname);
                break;
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            // RuntimeExceptions from text handling go to handleUnexpectedTextException. Text in
            // states 0 and 2, or in state 1 without a pending nullTerminated, is dropped because
            // no super call follows the switch.
            try
            {
                switch(state)
                {
                default:
                    break;

                case 1:
                    int attributeIndex = context.getAttribute("", "nullTerminated");
                    if(attributeIndex >= 0)
                    {
                        context.consumeAttribute(attributeIndex);
                        context.getCurrentHandler().text(value);
                    }
                    break;

                case 3:
                    revertToParentFromText(value);
                    break;
                }
            }
            catch(RuntimeException runtimeexception)
            {
                handleUnexpectedTextException(value, runtimeexception);
            }
        }

        /**
         * The object this handler fills and returns from owner(). It is fixed at construction.
         */
        private final StringValueImpl valueImpl;
    }

}
