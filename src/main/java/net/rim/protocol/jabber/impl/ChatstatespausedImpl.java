/*
 * Binds one XML element, "paused" in the chatstates namespace, to a Java object that holds its
 * text content as a string. Serialization writes that element with no attributes and the stored
 * text as its only content. Unmarshalling runs through the inner state machine: state 0 waits for
 * the opening tag, 1 expects text, 2 expects the closing tag, and 3 means the element is finished,
 * so later events go back to the parent handler. Both directions share the single _Value field,
 * and validation builds a grammar fragment once and caches it statically.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Chatstatespaused;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ChatstatespausedImpl
    implements Chatstatespaused, RIElement, JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Text content of the element; set by the constructor, setValue or unmarshalling, and read by
     * serializeBody. It stays null until one of these sets it.
     */
    protected String _Value;
    public static final Class version = net.rim.protocol.jabber.impl.JAXBVersion.class;
    /**
     * Shared by all instances; createRawValidator fills it on first use and reuses it afterwards.
     */
    private static Grammar schemaFragment;

    public ChatstatespausedImpl()
    {
    }

    public ChatstatespausedImpl(String value)
    {
        _Value = value;
    }

    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return net.rim.protocol.jabber.Chatstatespaused.class;
    }

    /**
     * This namespace and the local name below are the pair that serializeBody writes and that the
     * unmarshaller matches in enterElement and leaveElement.
     */
    public String ____jaxb_ri____getNamespaceURI()
    {
        return "http://jabber.org/protocol/chatstates";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "paused";
    }

    public String getValue()
    {
        return _Value;
    }

    public void setValue(String value)
    {
        _Value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new ChatstatespausedImpl.Unmarshaller(context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The serializer is driven in phases, in this order: open the tag, close namespace
        // declarations, close attributes, then write content. The two end calls come straight away
        // because this element declares nothing.
        context.startElement("http://jabber.org/protocol/chatstates", "paused");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            context.text(_Value, "Value");
        }
        catch(Exception e)
        {
            // A failed text conversion goes to the shared handler; if that handler returns,
            // endElement still closes the tag.
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * The element has no attributes, so there is nothing to emit here.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public Class getPrimaryInterface()
    {
        return net.rim.protocol.jabber.Chatstatespaused.class;
    }

    public DocumentDeclaration createRawValidator()
    {
        // The fragment is deserialized only when the cache is empty; each call still wraps it in a
        // new declaration object.
        if(schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }


    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Object owner()
        {
            return ChatstatespausedImpl.this;
        }

        // Names arrive interned from the unmarshalling context, so identity comparison is used.
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch(state)
            {
            case 0:
                // Only the expected element is accepted in state 0. Any other name drops through
                // to the superclass handler.
                if("paused" == ___local && "http://jabber.org/protocol/chatstates" == ___uri)
                {
                    // Pushed here so that the popAttributes call in leaveElement keeps the
                    // context's attribute stack balanced.
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return;
                }
                break;

            case 3:
                // Once the element is complete, further events belong to the enclosing handler.
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // An empty element reaches this method in state 1, which has no case here, so it goes
            // to the superclass handler.
            switch(state)
            {
            case 2:
                // Example for <paused>x</paused>: the open tag moves 0 to 1, the text "x" moves 1
                // to 2, and this close tag moves 2 to 3.
                if("paused" == ___local && "http://jabber.org/protocol/chatstates" == ___uri)
                {
                    context.popAttributes();
                    state = 3;
                    return;
                }
                break;

            case 3:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state)
            {
            case 3:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;

            default:
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state)
            {
            case 3:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;

            default:
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            try
            {
                switch(state)
                {
                // Only the first text event is taken as content; the state then moves on to expect
                // the closing tag.
                case 1:
                    eatText1(value);
                    state = 2;
                    return;

                case 3:
                    revertToParentFromText(value);
                    return;
                }
            }
            catch(RuntimeException e)
            {
                // A runtime failure while handling text is passed on together with the offending
                // value.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(String value)
            throws SAXException
        {
            try
            {
                // The text is stored unchanged, with no parsing or trimming.
                _Value = value;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "----");
        }

        protected Unmarshaller(UnmarshallingContext context, int state)
        {
            this(context);
            // Lets a caller start the handler at a chosen state instead of the one the base
            // constructor sets.
            this.state = state;
        }
    }

}
