/*
 * Binds the XMPP stream error element "unsupported-stanza-type" in the
 * "urn:ietf:params:xml:ns:xmpp-streams" namespace to an object holding its text content. The inner
 * Unmarshaller is a state machine driven by parse events: state 0 waits for the opening tag, 1 for
 * the text, 2 for the closing tag, and 3 means the element is finished. serializeBody writes the
 * element back out from the stored text. createRawValidator builds a validator from a grammar that
 * is cached in a static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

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

public class StreamsunsupportedStanzaTypeImpl
    implements net.rim.protocol.jabber.StreamsunsupportedStanzaType, RIElement,
        JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * Returns the enclosing instance, so the unmarshalling context ties the parsed value to
         * this object.
         */
        public Object owner()
        {
            return StreamsunsupportedStanzaTypeImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
            throws SAXException
        {
            switch(state)
            {
            // The element is already complete, so the event belongs to enclosing content and is
            // handed back to the parent handler.
            case 3: // '\003'
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;

            case 0: // '\0'
                // Only the expected element is accepted in state 0; its attributes are pushed here
                // and popped in state 2, keeping the context's attribute stack balanced.
                if("unsupported-stanza-type" == ___local && "urn:ietf:params:xml:ns:xmpp-streams" == ___uri)
                {
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch(state)
            {
            case 2: // '\002'
                // Closing the element in state 2 pops the attributes pushed on entry and marks the
                // element done.
                if("unsupported-stanza-type" == ___local && "urn:ietf:params:xml:ns:xmpp-streams" == ___uri)
                {
                    context.popAttributes();
                    state = 3;
                    return;
                }
                break;

            case 3: // '\003'
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch(state)
            {
            // The element declares no attributes, so only the finished state forwards attribute
            // events and every other state defers to the base class.
            case 3: // '\003'
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws SAXException
        {
            switch(state)
            {
            case 3: // '\003'
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(java.lang.String value)
            throws SAXException
        {
            try
            {
                switch(state)
                {
                // Trace for <unsupported-stanza-type>foo</unsupported-stanza-type>: the open tag
                // moves 0 to 1, "foo" is stored and the state moves to 2, and the close tag moves
                // 2 to 3. An element with no text event stays in state 1, so its closing tag goes
                // to the base class.
                case 1: // '\001'
                    eatText1(value);
                    state = 2;
                    return;

                case 3: // '\003'
                    revertToParentFromText(value);
                    return;
                }
            }
            catch(RuntimeException e)
            {
                // Text in state 0 or 2 is ignored without error; a RuntimeException thrown while
                // handling text is reported together with the offending text.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(java.lang.String value)
            throws SAXException
        {
            try
            {
                // The raw text is stored as-is, with no type conversion.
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

        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            // Lets a caller start the handler partway through the state sequence.
            this(context);
            state = startState;
        }
    }


    /**
     * Null until set through the constructor or setValue, or until unmarshalling fills it.
     */
    protected String _Value;
    public static final Class version = JAXBVersion.class;
    /**
     * Shared by all instances; filled on the first createRawValidator call.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public StreamsunsupportedStanzaTypeImpl()
    {
    }

    public StreamsunsupportedStanzaTypeImpl(String _Value)
    {
        this._Value = _Value;
    }

    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return net.rim.protocol.jabber.StreamsunsupportedStanzaType.class;
    }

    public String ____jaxb_ri____getNamespaceURI()
    {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "unsupported-stanza-type";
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
        return new Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // No namespace declarations or attributes are written, so both are closed at once before
        // the text.
        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "unsupported-stanza-type");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            context.text(_Value, "Value");
        }
        catch(Exception e)
        {
            // endElement runs after this handler, so the element is still closed when converting
            // _Value fails.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Empty because the element carries no attributes.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface()
    {
        return net.rim.protocol.jabber.StreamsunsupportedStanzaType.class;
    }

    public DocumentDeclaration createRawValidator()
    {
        // Only the first call deserializes the grammar; later calls reuse it, and each call wraps
        // it in a new declaration.
        if(schemaFragment == null)
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }
}
