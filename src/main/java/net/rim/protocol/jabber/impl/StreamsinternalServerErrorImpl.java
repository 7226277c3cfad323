/*
 * Binds the XMPP streams internal-server-error element to one text value and converts it to and
 * from XML. serializeBody writes the element with _Value as its only content. The inner
 * Unmarshaller fills _Value from parse events through a small state machine: state 0 moves to 1 on
 * the opening tag, 1 moves to 2 on text, and 2 moves to 3 on the closing tag. In state 3 every
 * later event is handed back to the parent handler. createRawValidator builds its grammar on first
 * use and keeps it in a static field shared by all instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StreamsinternalServerError;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsinternalServerErrorImpl implements StreamsinternalServerError, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * The element's text content, set by the constructor, setValue or the unmarshaller and read by
     * serializeBody; it stays null if no text arrives.
     */
    protected String _Value;
    public static final Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;
    /**
     * Filled on the first createRawValidator call and reused by every later call and every
     * instance.
     */
    private static Grammar schemaFragment;

    public StreamsinternalServerErrorImpl()
    {
    }

    public StreamsinternalServerErrorImpl(String value)
    {
        super();
        _Value = value;
    }

    /**
     * Returns the same class as getPrimaryInterface.
     */
    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return StreamsinternalServerError.class;
    }

    public String ____jaxb_ri____getNamespaceURI()
    {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "internal-server-error";
    }

    public String getValue()
    {
        return _Value;
    }

    public void setValue(String value)
    {
        _Value = value;
    }

    /**
     * Each call returns a new handler bound to this instance, so parsed text is stored in this
     * object's _Value.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new StreamsinternalServerErrorImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer xmlserializer)
        throws SAXException
    {
        // startElement, endNamespaceDecls and endAttributes are called in this order before any
        // content; the element has no namespace declarations or attributes to emit between them.
        xmlserializer.startElement("urn:ietf:params:xml:ns:xmpp-streams", "internal-server-error");
        xmlserializer.endNamespaceDecls();
        xmlserializer.endAttributes();
        try
        {
            // A conversion failure goes to Util.handlePrintConversionException instead of escaping
            // here, and endElement below still runs.
            xmlserializer.text(_Value, "Value");
        }
        catch (Exception exception)
        {
            Util.handlePrintConversionException(this, exception, xmlserializer);
        }
        xmlserializer.endElement();
    }

    /**
     * Left empty because the element has no attributes.
     */
    public void serializeAttributes(XMLSerializer xmlserializer)
        throws SAXException
    {
    }

    /**
     * Left empty because the element declares no extra namespace URIs.
     */
    public void serializeURIs(XMLSerializer xmlserializer)
        throws SAXException
    {
    }

    public Class getPrimaryInterface()
    {
        return StreamsinternalServerError.class;
    }

    public DocumentDeclaration createRawValidator()
    {
        if (schemaFragment == null)
        {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Object owner()
        {
            // The object being filled is the enclosing instance, not a new one.
            return StreamsinternalServerErrorImpl.this;
        }

        public void enterElement(String ____jaxb_ri____Namespace, String ____jaxb_ri____LocalName, String ____jaxb_ri____QName, Attributes __atts)
            throws SAXException
        {
            switch (state)
            {
            default:
                break;

            case 3: // '\003'
                // State 3 means the element is finished, so the event belongs to whatever follows
                // it in the parent.
                revertToParentFromEnterElement(____jaxb_ri____Namespace, ____jaxb_ri____LocalName, ____jaxb_ri____QName, __atts);
                return;

            case 0: // '\0'
                // Only the opening internal-server-error tag in the streams namespace is accepted
                // in state 0; its attributes are pushed so the pop in leaveElement stays balanced.
                if (("internal-server-error" == ____jaxb_ri____LocalName) && ("urn:ietf:params:xml:ns:xmpp-streams" == ____jaxb_ri____Namespace))
                {
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return;
                }
                break;
            }
            // Events that match no case fall through to the base handler.
            super.enterElement(____jaxb_ri____Namespace, ____jaxb_ri____LocalName, ____jaxb_ri____QName, __atts);
        }

        public void leaveElement(String ____jaxb_ri____Namespace, String ____jaxb_ri____LocalName, String ____jaxb_ri____QName)
            throws SAXException
        {
            switch (state)
            {
            default:
                break;

            case 3: // '\003'
                revertToParentFromLeaveElement(____jaxb_ri____Namespace, ____jaxb_ri____LocalName, ____jaxb_ri____QName);
                return;

            case 2: // '\002'
                // The closing tag is matched only in state 2, after text was read; for an empty
                // element the state stays 1 and the closing tag goes to the base handler instead.
                if (("internal-server-error" == ____jaxb_ri____LocalName) && ("urn:ietf:params:xml:ns:xmpp-streams" == ____jaxb_ri____Namespace))
                {
                    context.popAttributes();
                    state = 3;
                    return;
                }
                break;
            }
            super.leaveElement(____jaxb_ri____Namespace, ____jaxb_ri____LocalName, ____jaxb_ri____QName);
        }

        public void enterAttribute(String ____jaxb_ri____Namespace, String ____jaxb_ri____LocalName, String ____jaxb_ri____QName)
            throws SAXException
        {
            // The element takes no attributes, so only state 3 forwards attribute events to the
            // parent.
            switch (state)
            {
            default:
                break;

            case 3: // '\003'
                revertToParentFromEnterAttribute(____jaxb_ri____Namespace, ____jaxb_ri____LocalName, ____jaxb_ri____QName);
                return;
            }
            super.enterAttribute(____jaxb_ri____Namespace, ____jaxb_ri____LocalName, ____jaxb_ri____QName);
        }

        public void leaveAttribute(String ____jaxb_ri____Namespace, String ____jaxb_ri____LocalName, String ____jaxb_ri____QName)
            throws SAXException
        {
            switch (state)
            {
            default:
                break;

            case 3: // '\003'
                revertToParentFromLeaveAttribute(____jaxb_ri____Namespace, ____jaxb_ri____LocalName, ____jaxb_ri____QName);
                return;
            }
            super.leaveAttribute(____jaxb_ri____Namespace, ____jaxb_ri____LocalName, ____jaxb_ri____QName);
        }

        public void handleText(String value)
            throws SAXException
        {
            try
            {
                // Text is taken only in state 1. For example, with content boom, eatText1 stores
                // boom and the state moves to 2. Text in states 0 and 2 is ignored.
                switch (state)
                {
                default:
                    break;

                case 3: // '\003'
                    revertToParentFromText(value);
                    break;

                case 1: // '\001'
                    eatText1(value);
                    state = 2;
                    break;
                }
                return;
            }
            catch (RuntimeException e)
            {
                // A runtime failure while handling text is passed to handleUnexpectedTextException
                // rather than thrown.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(String value)
            throws SAXException
        {
            try
            {
                // The raw string is stored unchanged, with no parsing or trimming.
                _Value = value;
            }
            catch (Exception e)
            {
                handleParseConversionException(e);
            }
        }

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "----");
        }

        /**
         * Starts the handler at a given state, for example 1 to expect the text directly.
         */
        protected Unmarshaller(UnmarshallingContext context, int ____jaxb_ri____state)
        {
            this(context);
            state = ____jaxb_ri____state;
        }
    }

}
