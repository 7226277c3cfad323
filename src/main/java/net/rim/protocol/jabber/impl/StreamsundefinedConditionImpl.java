/*
 * Binds one XML element, undefined-condition in the namespace returned by
 * ____jaxb_ri____getNamespaceURI, to a single string field holding its text content. serializeBody
 * writes that element with no attributes and the string as its body. The inner Unmarshaller reads
 * it back through a state machine: 0 waits for the start tag, 1 expects text, 2 has stored the
 * text, and 3 means the end tag was seen, after which events are handed back to the parent
 * handler. createRawValidator wraps a schema fragment that is deserialized once and then kept in a
 * static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.StreamsundefinedCondition;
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

public class StreamsundefinedConditionImpl implements net.rim.protocol.jabber.StreamsundefinedCondition, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Text content of the element; null until it is set by a constructor, by setValue or by
     * unmarshalling, and passed to the serializer exactly as held.
     */
    protected String _Value;
    public final static java.lang.Class version = (JAXBVersion.class);
    /**
     * Shared by every instance; filled on the first createRawValidator call and reused after that.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    public StreamsundefinedConditionImpl() {
        // no-op
    }

    public StreamsundefinedConditionImpl(String _Value) {
        this._Value = _Value;
    }

    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (StreamsundefinedCondition.class);
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "urn:ietf:params:xml:ns:xmpp-streams";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "undefined-condition";
    }

    public String getValue() {
        return _Value;
    }

    public void setValue(String Value) {
        _Value = Value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // The serializer is driven through its phases in order: open the element, close namespace
        // declarations, close attributes, then body text, then end the element.
        context.startElement("urn:ietf:params:xml:ns:xmpp-streams", "undefined-condition");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(_Value, "Value");
        } catch (Exception e) {
            // A conversion failure goes to Util.handlePrintConversionException instead of escaping
            // directly; if that call returns, endElement below still closes the element.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Empty because the element carries no attributes; serializeURIs below is empty because no
     * extra namespaces are declared.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.StreamsundefinedCondition.class);
    }

    public DocumentDeclaration createRawValidator() {
        // Deserializes the fragment only when no earlier call has stored one.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }

        /**
         * Lets a handler begin at a given state instead of 0, for example 1 when the start tag has
         * already been consumed.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        public Object owner() {
            return StreamsundefinedConditionImpl.this;
        }

        public void enterElement(String $__uri, String $__local, String $__qname, Attributes $attrs)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    // Both the local name and the namespace must match. The attributes pushed here
                    // stay in the context until leaveElement pops them.
                    if (("undefined-condition" == $__local)&&("urn:ietf:params:xml:ns:xmpp-streams" == $__uri)) {
                        context.pushAttributes($attrs, true);
                        state = 1;
                        return ;
                    }
                    break;
                // State 3 means this element is complete, so the event belongs to the enclosing
                // content and is given back to the parent for re-dispatch.
                case  3 :
                    revertToParentFromEnterElement($__uri, $__local, $__qname, $attrs);
                    return ;
            }
            // Any event not accepted above goes to the base class, which handles it as unexpected.
            super.enterElement($__uri, $__local, $__qname, $attrs);
        }

        public void leaveElement(String $__uri, String $__local, String $__qname)
            throws SAXException
        {
            switch (state) {
                case  2 :
                    // The end tag is accepted only in state 2, so an element that received no text
                    // in state 1 falls through to the base class instead.
                    if (("undefined-condition" == $__local)&&("urn:ietf:params:xml:ns:xmpp-streams" == $__uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case  3 :
                    revertToParentFromLeaveElement($__uri, $__local, $__qname);
                    return ;
            }
            super.leaveElement($__uri, $__local, $__qname);
        }

        public void enterAttribute(String $__uri, String $__local, String $__qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute($__uri, $__local, $__qname);
                    return ;
            }
            super.enterAttribute($__uri, $__local, $__qname);
        }

        public void leaveAttribute(String $__uri, String $__local, String $__qname)
            throws SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute($__uri, $__local, $__qname);
                    return ;
            }
            super.leaveAttribute($__uri, $__local, $__qname);
        }

        public void handleText(String value) throws SAXException {
            try {
                // Text is stored only in state 1; in states 0 and 2 the switch has no matching
                // case and the text is dropped.
                switch (state) {
                    case  1 :
                        eatText1(value);
                        state = 2;
                        break;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (RuntimeException e) {
                // A RuntimeException from storing or reverting is reported through the base
                // handler rather than thrown to the caller.
                handleUnexpectedTextException(value, e);
            }
        }

        private void eatText1(String $value)
            throws SAXException
        {
            try {
                // The raw text is kept unchanged, with no trimming or parsing.
                _Value = $value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
