/*
 * Represents the XMPP stream error element bad-format, in the urn:ietf:params:xml:ns:xmpp-streams
 * namespace, whose only content is one string held in the field text. serializeBody writes that
 * element with the string as its body, and the nested Unmarshaller rebuilds an instance from SAX
 * events through a small state machine. The getValue and setValue accessors read and write the
 * same field that both directions use, so a value set before serialization is the one emitted.
 * createRawValidator gives a validator built from a grammar that is cached in a static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StreamsbadFormat;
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
public class StreamsbadFormatImpl implements StreamsbadFormat, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{


    /**
     * Holds the element's character content and may be null until it is set or unmarshalled.
     */
    public java.lang.String text;

    public StreamsbadFormatImpl() {}

    public StreamsbadFormatImpl(java.lang.String text) {
        this.text = text;
    }

    /**
     * Refers to the JAXBVersion class of this package.
     */
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    private static final Class primaryInterface() {
        return (StreamsbadFormat.class);
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }
    /**
     * These two names must match the literals used in serializeBody and in the Unmarshaller's tag
     * checks, or a written element would not be read back.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }

    public String ____jaxb_ri____getLocalName() {
        return "bad-format";
    }

    /**
     * The XMLSerializer calls must run in this order: start the element, close namespace
     * declarations, close attributes, write text, then end the element.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "bad-format");
        context.endNamespaceDecls();
        context.endAttributes();
        {
            try {
                // A failure while converting the value is handed to
                // Util.handlePrintConversionException, so this method does not report it directly.
                context.text(text, "Value");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
        }
        context.endElement();
    }

    /**
     * Left empty because the element has no attributes and declares no extra namespace URIs.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (StreamsbadFormat.class);
    }

    public String getValue() {
        return text;
    }

    public void setValue(String value) {
        text = value;
    }
    private static Grammar schemaGrammar;

    /**
     * The grammar is built on the first call only and then reused for every later validator.
     */
    public DocumentDeclaration createRawValidator() {
        if ( schemaGrammar == null )
            schemaGrammar = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaGrammar);
    }

    /**
     * Tracks progress in state: 0 before the start tag, 1 inside the tag, 2 after the text, and 3
     * once the end tag has been read, after which every event goes back to the parent handler.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The instance being filled; owner() returns it to the framework.
         */
        public final StreamsbadFormatImpl this$0;

        public Object owner() {
            return this.this$0;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  0 :
                    // The names are compared with ==, so they match only when the context passes
                    // the same String instances as these literals, for example interned names.
                    if (("bad-format" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
            }
            // Any event not handled by a case above goes to the base class, which deals with it as
            // unexpected.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  2 :
                    // An element with no text leaves the state at 1, so its end tag does not match
                    // here and falls through to the base class.
                    if (("bad-format" == ___local)&&("urn:ietf:params:xml:ns:xmpp-streams" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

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

        public void handleText(String value)
            throws SAXException
        {
            try {
                switch (state) {
                    // Text is accepted only right after the start tag, and moving to state 2 means
                    // a second piece of text is not stored.
                    case  1 :
                        text (value);
                        state = 2;
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    // Text that comes before the element starts is dropped without error.
                    case  0 :
                        return ;
                }
            } catch (RuntimeException e) {
                // A RuntimeException thrown by any case is reported through
                // handleUnexpectedTextException and not rethrown here.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Writes the field of the owning instance directly, and a conversion failure is passed to
         * handleParseConversionException.
         */
        private void storeText(String value)
            throws SAXException
        {
            try {
                this.this$0.text = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public Unmarshaller(StreamsbadFormatImpl impl, UnmarshallingContext context) {
            super(context, ("----"));
            this.this$0 = impl;
        }

        // Resumes unmarshalling in the given state.
        public Unmarshaller(StreamsbadFormatImpl impl, UnmarshallingContext context, int startState) {
            this(impl, context);
            this.state = startState;
        }

    }

}
