package net.rim.protocol.servicebookpusher.sbp10.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StringValueImpl extends StringValueTypeImpl
    implements net.rim.protocol.servicebookpusher.sbp10.StringValue, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class jaxbVersion = net.rim.protocol.servicebookpusher.sbp10.impl.JAXBVersion.class;

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "StringValue";
    }

    @Override
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("http://www.blackberry.net", "StringValue");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    @Override
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    @Override
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    private static java.lang.Class getStringValueInterface() {
        return net.rim.protocol.servicebookpusher.sbp10.StringValue.class;
    }

    @Override
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.servicebookpusher.sbp10.StringValue.class;
    }

    @Override
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(StringValueImpl valueimpl, UnmarshallingContext unmarshallingcontext)
        {
            super(unmarshallingcontext, "----");
            valueImpl = valueimpl;
        }

        /**
         * Starts at state i instead of 0.
         */
        protected Unmarshaller(StringValueImpl valueimpl, UnmarshallingContext unmarshallingcontext, int i)
        {
            this(valueimpl, unmarshallingcontext);
            super.state = i;
        }

        public Object owner()
        {
            return valueImpl;
        }

        public void enterElement(String s, String s1, String s2, Attributes attributes)
            throws SAXException
        {
            switch(state)
            {
            default:
                super.enterElement(s, s1, s2, attributes);
                break;

            case 0:
                // Names are compared by identity, so the context must supply interned strings.
                if("StringValue" == s1 && "http://www.blackberry.net" == s)
                {
                    // The attributes are pushed so state 1 can look up nullTerminated, and they are
                    // popped only when the matching end tag arrives in state 2.
                    context.pushAttributes(attributes, true);
                    state = 1;
                } else
                {
                    super.enterElement(s, s1, s2, attributes);
                }
                break;

            case 1:
                // A pending nullTerminated attribute is consumed here even without an enterAttribute
                // event. The same event then goes to the current handler instead of being handled by
                // this one.
                int i = context.getAttribute("", "nullTerminated");
                if(i >= 0)
                {
                    context.consumeAttribute(i);
                    context.getCurrentHandler().enterElement(s, s1, s2, attributes);
                } else
                {
                    super.enterElement(s, s1, s2, attributes);
                }
                break;

            case 3:
                revertToParentFromEnterElement(s, s1, s2, attributes);
                break;
            }
        }

        public void leaveElement(String s, String s1, String s2)
            throws SAXException
        {
            switch(state)
            {
            default:
                super.leaveElement(s, s1, s2);
                break;

            case 1:
                int i = context.getAttribute("", "nullTerminated");
                if(i >= 0)
                {
                    context.consumeAttribute(i);
                    context.getCurrentHandler().leaveElement(s, s1, s2);
                } else
                {
                    super.leaveElement(s, s1, s2);
                }
                break;

            case 2:
                if("StringValue" == s1 && "http://www.blackberry.net" == s)
                {
                    context.popAttributes();
                    state = 3;
                } else
                {
                    super.leaveElement(s, s1, s2);
                }
                break;

            case 3:
                revertToParentFromLeaveElement(s, s1, s2);
                break;
            }
        }

        public void enterAttribute(String s, String s1, String s2)
            throws SAXException
        {
            switch(state)
            {
            default:
                super.enterAttribute(s, s1, s2);
                break;

            case 1:
                // The spawned handler gets valueImpl itself, so the type's fields are written onto
                // this same object.
                if("nullTerminated" == s1 && "" == s)
                {
                    // the type's attributes are handled by its own unmarshaller
                    spawnHandlerFromEnterAttribute(((StringValueTypeImpl) valueImpl).new Unmarshaller(context), 2, s, s1, s2);
                } else
                {
                    super.enterAttribute(s, s1, s2);
                }
                break;

            case 3:
                revertToParentFromEnterAttribute(s, s1, s2);
                break;
            }
        }

        public void leaveAttribute(String s, String s1, String s2)
            throws SAXException
        {
            switch(state)
            {
            default:
                super.leaveAttribute(s, s1, s2);
                break;

            case 1:
                int i = context.getAttribute("", "nullTerminated");
                if(i >= 0)
                {
                    context.consumeAttribute(i);
                    context.getCurrentHandler().leaveAttribute(s, s1, s2);
                } else
                {
                    super.leaveAttribute(s, s1, s2);
                }
                break;

            case 3:
                revertToParentFromLeaveAttribute(s, s1, s2);
                break;
            }
        }

        public void handleText(String s)
            throws SAXException
        {
            try
            {
                switch(state)
                {
                default:
                    break;

                // Text is dropped in states 0 and 2, and in state 1 when no nullTerminated attribute
                // is pending.
                case 1:
                    int i = context.getAttribute("", "nullTerminated");
                    if(i >= 0)
                    {
                        context.consumeAttribute(i);
                        context.getCurrentHandler().text(s);
                    }
                    break;

                case 3:
                    revertToParentFromText(s);
                    break;
                }
            }
            catch(RuntimeException runtimeexception)
            {
                // Runtime failures while handling text are reported through the base handler instead
                // of escaping directly.
                handleUnexpectedTextException(s, runtimeexception);
            }
        }

        private final StringValueImpl valueImpl;
    }

}
