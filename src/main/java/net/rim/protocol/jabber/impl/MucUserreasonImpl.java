/*
 * Maps the "reason" element of the MUC user namespace to one string field and back. Serialization
 * writes a single element with that string as its text. The inner Unmarshaller walks SAX events
 * through a small state machine: it opens on the matching start tag, stores the first text event
 * into the same field, and closes on the matching end tag, after which every further event goes
 * back to the parent handler. Validation builds a schema grammar once and shares it across all
 * instances through a static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.MucUserreason;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

public class MucUserreasonImpl implements MucUserreason, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * Holds the element text; it stays null until a constructor, setValue or unmarshalling sets
     * it.
     */
    protected String _Value;
    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);

    public MucUserreasonImpl()
    {
    }
    
    public MucUserreasonImpl(String value)
    {
        _Value = value;
    }
    
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS()
    {
        return MucUserreason.class;
    }
    
    public java.lang.String ____jaxb_ri____getNamespaceURI()
    {
        return "http://jabber.org/protocol/muc#user";
    }
    
    public java.lang.String ____jaxb_ri____getLocalName()
    {
        return "reason";
    }
    
    public String getValue()
    {
        return _Value;
    }
    
    public void setValue(String value)
    {
        _Value = value;
    }
    
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context)
    {
        // The handler is an inner-class instance bound to this object, so the text it reads is
        // written into this object's field.
        return new net.rim.protocol.jabber.impl.MucUserreasonImpl.Unmarshaller(context);
    }
    
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The element has no attributes, so the namespace declarations and the attribute list are
        // closed at once before any text is written.
        context.startElement("http://jabber.org/protocol/muc#user", "reason");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            // A conversion failure goes to the shared handler instead of escaping from here; if
            // that handler returns, the element is still closed below.
            context.text(_Value, "Value");
        } catch (java.lang.Exception e) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }
    
    /**
     * Left empty because this element carries no attributes of its own.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }
    
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }
    
    public java.lang.Class getPrimaryInterface()
    {
        return (net.rim.protocol.jabber.MucUserreason.class);
    }
    
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator()
    {
        // The grammar is built on the first call and reused by later calls, but each call still
        // returns a new declaration that wraps it.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    
    private static com.sun.msv.grammar.Grammar schemaFragment;
    
    /**
     * State machine: 0 = before the element, 1 = inside it awaiting text,
     * 2 = text read, 3 = element closed (events go back to the parent).
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {
        
        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }
        
        /**
         * Lets a caller start the handler in a given state, for example 3, so that every event is
         * handed straight back to the parent.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }
        
        public java.lang.Object owner() {
            return (net.rim.protocol.jabber.impl.MucUserreasonImpl.this);
        }
        
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  0 :
                    // The names are compared with ==, so a match needs the very String instances
                    // of these literals, such as interned names; an equal but distinct string
                    // falls through to super.
                    if (("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                        // Attributes pushed here are popped in leaveElement from state 2, which
                        // keeps each push paired with one pop.
                        context.pushAttributes(__atts, true);
                        state = 1;
                        return ;
                    }
                    break;
                case  3 :
                    // Once this element has closed, any new start tag belongs to a sibling or the
                    // parent, so the event is replayed on the parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }
        
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  2 :
                    // The end tag is accepted only after text has arrived (state 2); an empty
                    // element still sits in state 1 and is passed to super instead.
                    if (("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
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
        
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    break;
            }
        }
        
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    break;
            }
        }
        
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    case  1 :
                        // Only the first text event is stored. The state then moves to 2, and any
                        // later text event in state 2 or state 0 matches no case and is dropped
                        // without error.
                        eatText1(value);
                        state = 2;
                        return ;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                // A runtime error raised while the text is stored is reported through the shared
                // unexpected-text handler, together with the offending value.
                handleUnexpectedTextException(value, e);
            }
        }
        
        private void eatText1(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
        
    }
    
}
