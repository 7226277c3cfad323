/*
 * Binds the XMPP TLS failure element (local name failure in namespace
 * urn:ietf:params:xml:ns:xmpp-tls) to an object holding a single string. For reading, the inner
 * Unmarshaller moves through states driven by SAX events: 0 waits for the start tag, 1 captures
 * the text, 2 waits for the end tag, and 3 hands any later events back to the parent handler. For
 * writing, serializeBody emits the element with _Value as its only content. createRawValidator
 * wraps a grammar that is built once and cached for all instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Tlsfailure;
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

public class TlsfailureImpl
        implements Tlsfailure, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Fills the enclosing object's _Value from SAX events. Its state starts at 0 unless the
     * protected constructor supplies a different start state.
     */
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl
    {

        public Object owner()
        {
            return TlsfailureImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
                throws SAXException
        {
            // Events this switch does not match fall through to the superclass, which deals with
            // unexpected input. State 3 means this element is finished, so the event belongs to
            // the parent.
            switch (state)
            {
                default:
                    break;

                case 0:
                    if ("failure" == ___local && "urn:ietf:params:xml:ns:xmpp-tls" == ___uri)
                    {
                        // The attributes pushed here are popped by the matching end tag in
                        // leaveElement, which keeps the context's attribute stack balanced.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return;
                    }
                    break;

                case 3:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException
        {
            switch (state)
            {
                default:
                    break;

                // The end tag is matched only in state 2, after text has been consumed. If the
                // state is still 1 at this point, the end tag is not handled here and goes to the
                // superclass.
                case 2:
                    if ("failure" == ___local && "urn:ietf:params:xml:ns:xmpp-tls" == ___uri)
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
            // Only a finished element (state 3) passes attributes up to the parent. In every other
            // state the superclass handles them.
            switch (state)
            {
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return;

                case 3:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    break;
            }
            return;
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException
        {
            switch (state)
            {
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return;

                case 3:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    break;
            }
            return;
        }

        public void handleText(String value)
                throws SAXException
        {
            try
            {
                switch (state)
                {
                    default:
                        break;

                    // The first text chunk becomes the value and moves the handler to state 2.
                    // Text arriving in state 2 is dropped, so only the first chunk is kept.
                    case 1:
                        eatText1(value);
                        state = 2;
                        return;

                    case 3:
                        revertToParentFromText(value);
                        // fall through

                    case 2:
                        return;
                }
            }
            catch (RuntimeException e)
            {
                handleUnexpectedTextException(value, e);
            }
            return;
        }

        private void eatText1(String value)
                throws SAXException
        {
            try
            {
                // The text is stored exactly as received, with no trimming or type conversion.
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
         * Lets a caller resume partway through the element, for example at state 1 when the start
         * tag has already been consumed elsewhere.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState)
        {
            this(context);
            state = startState;
        }
    }


    public TlsfailureImpl()
    {
    }

    public TlsfailureImpl(String _Value)
    {
        this._Value = _Value;
    }

    /**
     * Returns the same interface class as getPrimaryInterface.
     */
    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return net.rim.protocol.jabber.Tlsfailure.class;
    }

    public String ____jaxb_ri____getNamespaceURI()
    {
        return "urn:ietf:params:xml:ns:xmpp-tls";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "failure";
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

    /**
     * The start tag, the end of namespace declarations and the end of attributes are written in
     * that order before any text. If writing _Value fails, the error goes to
     * Util.handlePrintConversionException under the field name "Value", and the end tag is still
     * written.
     */
    public void serializeBody(XMLSerializer target)
            throws SAXException
    {
        target.startElement("urn:ietf:params:xml:ns:xmpp-tls", "failure");
        target.endNamespaceDecls();
        target.endAttributes();
        try
        {
            target.text(_Value, "Value");
        }
        catch (Exception e)
        {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();
    }

    /**
     * The element has no attributes, so nothing is written here.
     */
    public void serializeAttributes(XMLSerializer target)
            throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer target)
            throws SAXException
    {
    }

    public Class getPrimaryInterface()
    {
        return net.rim.protocol.jabber.Tlsfailure.class;
    }

    public DocumentDeclaration createRawValidator()
    {
        // The grammar is deserialized on the first call only and stored in the static field shared
        // by every instance. Each call returns a new REDocumentDeclaration wrapping that grammar.
        if (schemaFragment == null)
        {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * The element's text content. It is null until set by the constructor, setValue or
     * unmarshalling.
     */
    protected String _Value;
    public static final Class version = JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar schemaFragment;

}
