/*
 * Maps the jabber:client priority element to and from a single byte value. Serialization writes
 * one priority element whose text is the byte printed as XML Schema text. It reports an error
 * through the serializer when no value was ever set. Unmarshalling goes through the inner
 * Unmarshaller, a small state machine driven by SAX-style events. It parses the element text into
 * the same _Value and has_Value pair that the setters and the serializer use. createRawValidator
 * supplies a validator built from a schema grammar that is cached after first use.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.serializer.Util;
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.DatatypeConverter;

import net.rim.protocol.jabber.Clientpriority;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ClientpriorityImpl implements Clientpriority, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Set by the value constructor, by setValue and by a successful parse. A byte field alone
     * cannot show whether 0 was set or is just the default, so the serialize methods use this flag
     * to report a missing value.
     */
    protected boolean has_Value;
    protected byte _Value;
    public final static Class version = (JAXBVersion.class);
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public ClientpriorityImpl()
    {
        // no-op
    }

    public ClientpriorityImpl(byte _Value)
    {
        this._Value = _Value;
        has_Value = true;
    }

    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return Clientpriority.class;
    }

    //  Interface Methods
    public String ____jaxb_ri____getNamespaceURI()
    {
        return "jabber:client";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "priority";
    }

    public byte getValue()
    {
        return _Value;
    }

    public void setValue(byte value)
    {
        _Value = value;
        has_Value = true;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new ClientpriorityImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The missing-value check comes before the element is opened. The code then writes _Value
        // either way, and on an object built with the no-arg constructor that value is 0.
        if(!has_Value)
            context.reportError(Util.createMissingObjectError(this, "Value"));

        context.startElement("jabber:client", "priority");
        context.endNamespaceDecls();
        context.endAttributes();
        try
        {
            // printByte gives the decimal form, so -5 becomes "-5". A failure here goes to the
            // runtime's conversion handler instead of propagating, and endElement still runs
            // afterwards.
            context.text(DatatypeConverter.printByte(_Value), "Value");
        }
        catch(Exception e)
        {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // Attributes add nothing for this element, so the only work here is repeating the
        // missing-value check; serializeURIs does the same.
        if(!has_Value)
        {
            context.reportError(Util.createMissingObjectError(this, "Value"));
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        if(!has_Value)
        {
            context.reportError(Util.createMissingObjectError(this, "Value"));
        }
    }

    /**
     * States run 0 to 1 to 2 to 3. In state 0 it waits for the priority start tag, in state 1 for
     * its text, and in state 2 for the matching end tag. State 3 means the element is finished, so
     * every later event is handed back to the parent handler through the revertToParent calls.
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "----");
        }

        /**
         * Lets a caller start the sequence part way through instead of at state 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }

        public Object owner()
        {
            // Returns the enclosing object, whose _Value and has_Value eatText1 fills in.
            return ClientpriorityImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch(state)
            {
            case 0: // '\0'
                if("priority" == ___local && "jabber:client" == ___uri)
                {
                    // The attributes pushed here are popped in leaveElement when state 2 sees the
                    // matching end tag, so the push and pop stay paired for each element.
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return;
                } else
                {
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    return;
                }

            case 3: // '\003'
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;

            default:
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state)
            {
            case 2: // '\002'
                if("priority" == ___local && "jabber:client" == ___uri)
                {
                    context.popAttributes();
                    state = 3;
                    return;
                } else
                {
                    super.leaveElement(___uri, ___local, ___qname);
                    return;
                }

            case 3: // '\003'
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;

            default:
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        public void enterAttribute(String __uri, String __local, String __qname)
            throws SAXException
        {
            switch(state)
            {
            case 3: // '\003'
                revertToParentFromEnterAttribute(__uri, __local, __qname);
                return;
            }
            super.enterAttribute(__uri, __local, __qname);
        }

        public void leaveAttribute(String __uri, String __local, String __qname)
            throws SAXException
        {
            switch(state)
            {
            case 3: // '\003'
                revertToParentFromLeaveAttribute(__uri, __local, __qname);
                return;
            }
            super.leaveAttribute(__uri, __local, __qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try
            {
                switch(state)
                {
                case 1: // '\001'
                    eatText1(value);
                    state = 2;
                    break;

                case 3: // '\003'
                    revertToParentFromText(value);
                    return;

                // Text before the start tag, or after the value has already been read, is dropped
                // without any error.
                case 0: // '\0'
                case 2: // '\002'
                default:
                    return;
                }
            }
            catch(RuntimeException e)
            {
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(String value)
            throws SAXException
        {
            try
            {
                // Whitespace is collapsed before parsing, so " 5 \n" becomes "5" and stores byte
                // 5. Text outside -128 to 127, such as "200", fails to parse. It then goes to
                // handleParseConversionException and has_Value stays as it was.
                _Value = DatatypeConverter.parseByte(WhiteSpaceProcessor.collapse(value));
                has_Value = true;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }

    }


	public Class getPrimaryInterface()
    {
        return Clientpriority.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator()
    {
        // The grammar is deserialized only on the first call and kept in the static field. Later
        // calls just wrap the cached grammar in a new REDocumentDeclaration.
        if(schemaFragment == null)
        {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
                ""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
        
}
