/*
 * Pairs a holder for the text of a SASL response element in the xmpp-sasl namespace with the
 * nested handler that fills it from SAX events. createUnmarshaller binds a new Unmarshaller to
 * this object. Its state moves from 0 to 1 on the response start, to 2 once the text is stored in
 * responseValue, and to 3 on the matching end. serializeBody writes the same element back with
 * responseValue as its only content, and createRawValidator wraps a grammar kept in a static
 * field. getValue and setValue read and write the same public field that the handler assigns.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.Saslresponse;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SaslresponseImpl implements Saslresponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * The field is public and eatText1 assigns it directly, so a parsed value does not pass
     * through setValue.
     */
    public String responseValue;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    private static com.sun.msv.grammar.Grammar grammar;

    public SaslresponseImpl() {
        super();
    }

    public SaslresponseImpl(String responseValue) {
        super();
        this.responseValue = responseValue;
    }

    private static final java.lang.Class implementedInterface() {
        return net.rim.protocol.jabber.Saslresponse.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-sasl";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "response";
    }

    public java.lang.String getValue() {
        return responseValue;
    }

    public void setValue(java.lang.String value) {
        this.responseValue = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        // Each call creates a fresh handler, and unmarshalled text is written into this instance's
        // responseValue.
        return new Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // No namespace declarations or attributes are written, so both sections close at once,
        // before the text.
        context.startElement("urn:ietf:params:xml:ns:xmpp-sasl", "response");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(responseValue, "Value");
        } catch (java.lang.Exception e) {
            // A text conversion failure is reported here; if the handler returns, endElement still
            // runs and closes the element.
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.Saslresponse.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            // The grammar is built on the first call and then reused by every instance, because
            // the field is static.
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    // States: 0 = before the element, 1 = expecting its text, 2 = text read, 3 = element closed.
    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {

        public final SaslresponseImpl impl;

        public Unmarshaller(SaslresponseImpl impl, UnmarshallingContext context) {
            super(context, "----");
            this.impl = impl;
        }

        public Unmarshaller(SaslresponseImpl impl, UnmarshallingContext context, int startState) {
            this(impl, context);
            // Replaces the state set by the two-argument constructor, so the machine can begin
            // partway through the element.
            state = startState;
        }

        public Object owner() {
            return impl;
        }

        @Override
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    // The == operator compares references, so a match needs names that are the
                    // same String instances as these literals, as interned strings are; anything
                    // else falls through to super.enterElement.
                    if (("response" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        @Override
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  2 :
                    // A close reached in state 1, such as an element with no text event, skips
                    // this branch and goes to super.leaveElement, so state 3 needs text first.
                    if (("response" == ___local)&&("urn:ietf:params:xml:ns:xmpp-sasl" == ___uri)) {
                        // Balances the pushAttributes call made when the element was entered.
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
        }

        @Override
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                // Once the element is closed, attribute events go to the revertToParent method
                // instead of the superclass default.
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        @Override
        public void handleText(final String value)
            throws SAXException
        {
            try {
                // Text in state 0 or 2 matches no case and is silently dropped; a RuntimeException
                // from either branch goes to handleUnexpectedTextException.
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    case  1 :
                        eatText1(value);
                        state = 2;
                        return ;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(final java.lang.String value)
            throws SAXException
        {
            try {
                // The text is stored exactly as received, and any exception is routed to
                // handleParseConversionException.
                impl.responseValue = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
