/*
 * Binds the XMPP SASL challenge element to an object that holds its text in the public challenge
 * field, which getValue and setValue read and write. serializeBody writes the element with no
 * namespace declarations or attributes and puts the field in as its text. The static Unmarshaller
 * reads the element back into a given instance. State 0 matches the start tag, state 1 stores the
 * first text event and moves to 2, state 2 ignores further text and matches the end tag, and state
 * 3 hands every later event to the parent. createRawValidator caches its grammar in a static field
 * that all instances share.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Saslchallenge;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class SaslchallengeImpl implements Saslchallenge, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {
    /**
     * Holds the challenge text exactly as read or set; it is null after the no-argument
     * constructor.
     */
    public String challenge;
    public final static java.lang.Class jaxbVersionClass = JAXBVersion.class;
    
    public SaslchallengeImpl() {
    }
    
    public SaslchallengeImpl(String challenge) {
        this.challenge = challenge;
    }
    
    private static Grammar grammar;
    
    private static final java.lang.Class getSaslchallengeInterface() {
        return net.rim.protocol.jabber.Saslchallenge.class;
    }
    
    /**
     * Together with the local name below, this gives the qualified name that serializeBody writes
     * and the unmarshaller matches; all three must stay in step.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-sasl";
    }
    
    public String ____jaxb_ri____getLocalName() {
        return "challenge";
    }
    
    public String getValue() {
        return challenge;
    }
    
    public void setValue(String value) {
        challenge = value;
    }
    
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        // The handler is a static nested class, so the target instance is passed in explicitly and
        // kept in its final saslchallenge field.
        return new Unmarshaller(this, context);
    }
    
    public void serializeBody(XMLSerializer target) throws SAXException {
        target.startElement("urn:ietf:params:xml:ns:xmpp-sasl", "challenge");
        // No namespace declarations or attributes are emitted, so endNamespaceDecls and
        // endAttributes follow the start tag directly.
        target.endNamespaceDecls();
        target.endAttributes();
        // A failure while the text is written goes to Util.handlePrintConversionException, and the
        // end tag is still written unless that call throws.
        try {
            target.text(challenge, "Value");
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endElement();
    }
    
    public void serializeAttributes(XMLSerializer target) throws SAXException {

    }
    
    public void serializeURIs(XMLSerializer target) throws SAXException {

    }
    
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.Saslchallenge.class;
    }
    
    /**
     * The grammar is built on the first call and reused from the static field; each call returns a
     * new REDocumentDeclaration around it.
     */
    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }
    

    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(SaslchallengeImpl impl, UnmarshallingContext unmarshallingContext)
        {
            super(unmarshallingContext, "----");
            saslchallenge = impl;
        }

        /**
         * Starts the handler at a given state instead of 0.
         */
        public Unmarshaller(SaslchallengeImpl impl, UnmarshallingContext unmarshallingContext, int state)
        {
            this(impl, unmarshallingContext);
            this.state = state;
        }

        public Object owner()
        {
            return saslchallenge;
        }

        public void enterElement(String uri, String local, String qname, Attributes attributes)
            throws SAXException
        {
            switch(state)
            {
            case 0:
                // Names are compared by reference, so only the same string instances match. The
                // pushed attributes are popped when the end tag is matched in state 2.
                if("challenge" == local && "urn:ietf:params:xml:ns:xmpp-sasl" == uri)
                {
                    context.pushAttributes(attributes, true);
                    state = 1;
                    return;
                }
                break;

            case 3:
                revertToParentFromEnterElement(uri, local, qname, attributes);
                return;

            default:
                break;
            }
            // Any other start tag in states 0, 1 or 2 goes to the base handler, so no nested
            // element is taken inside challenge.
            super.enterElement(uri, local, qname, attributes);
        }

        public void leaveElement(String uri, String local, String qname)
            throws SAXException
        {
            switch(state)
            {
            // The end tag is matched only in state 2, and only a text event reaches that state; an
            // element with no text event stays in state 1, so its end tag goes to the base
            // handler.
            case 2:
                if("challenge" == local && "urn:ietf:params:xml:ns:xmpp-sasl" == uri)
                {
                    context.popAttributes();
                    state = 3;
                    return;
                }
                break;

            case 3:
                revertToParentFromLeaveElement(uri, local, qname);
                return;

            default:
                break;
            }
            super.leaveElement(uri, local, qname);
        }

        /**
         * Attributes are handled here only in state 3; in every other state they go to the base
         * handler.
         */
        public void enterAttribute(String uri, String local, String qname)
            throws SAXException
        {
            switch(state)
            {
            case 3:
                revertToParentFromEnterAttribute(uri, local, qname);
                return;
            }
            super.enterAttribute(uri, local, qname);
        }

        public void leaveAttribute(String uri, String local, String qname)
            throws SAXException
        {
            switch(state)
            {
            case 3:
                revertToParentFromLeaveAttribute(uri, local, qname);
                return;
            }
            super.leaveAttribute(uri, local, qname);
        }

        public void handleText(String text)
            throws SAXException
        {
            try
            {
                switch(state)
                {
                // Only the first text event is stored. For example, text "abc" in state 1 sets
                // challenge to "abc" and the state to 2, and any text after that arrives in state
                // 2 and is dropped.
                case 1:
                    storeChallenge(text);
                    state = 2;
                    break;

                case 3:
                    revertToParentFromText(text);
                    return;

                // Text in states 0 and 2 returns with no effect and is not passed to the base
                // handler.
                case 2:
                default:
                    return;
                }
                return;
            }
            catch(RuntimeException e)
            {
                handleUnexpectedTextException(text, e);
            }
        }

        /**
         * Stores the text as it is, with no conversion; a caught exception goes to
         * handleParseConversionException.
         */
        private void storeChallenge(String value)
            throws SAXException
        {
            try
            {
                saslchallenge.challenge = value;
            }
            catch(Exception e)
            {
                handleParseConversionException(e);
            }
        }

        /**
         * The instance being filled, which owner returns; it stays the same for the handler's
         * whole life.
         */
        public final SaslchallengeImpl saslchallenge;
    }

}
