/*
 * Maps a MUC user destroy element to and from XML through the JAXB-style runtime: a jid attribute
 * and an optional reason child in the muc#user namespace, both held as plain strings. The runtime
 * splits serialization into serializeAttributes, which writes jid, and serializeBody, which writes
 * reason; each skips its part when the field is null. Parsing goes through the inner Unmarshaller,
 * whose integer state moves from reading jid to reading reason and then hands control back to the
 * parent handler. createRawValidator builds a validator from a static grammar that is deserialized
 * on first use.
 */
package net.rim.protocol.jabber.impl;

import net.rim.protocol.jabber.MucUserdestroyType;
import net.rim.utility.jaxbruntime.Util;

/**
* JAXB implementation of the MUC user destroy type: an optional JID attribute and an optional
* reason element.
*/
public class MucUserdestroyTypeImpl implements MucUserdestroyType, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{
    
    public static final java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Null means the jid attribute is absent, and serializeAttributes then writes nothing.
     */
    protected java.lang.String _Jid;
    /**
     * Null means there is no reason element, and serializeBody then emits no child.
     */
    protected java.lang.String _Reason;
    
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.jabber.MucUserdestroyType.class);
    }
    
    
    // Attribute Getter/Setter Implementation
    
    /**
    *  
    * 
    * @return
    *     returns java.lang.String
    */
    public java.lang.String getJid() {
        return this._Jid;
    }
    
    /**
    *  
    * 
    * @param Jid
    *     allowed object is
    *     java.lang.String
    */
    public void setJid(java.lang.String Jid) {
        this._Jid = Jid;
    }
    
    // Element Getter/Setter Implementation
    
    /**
    * 
    * 
    * @return
    *     returns java.lang.String
    */
    public java.lang.String getReason() {
        return this._Reason;
    }
    
    /**
    * 
    * 
    * @param Reason
    *     allowed object is
    *     java.lang.String
    */
    public void setReason(java.lang.String Reason) {
        this._Reason = Reason;
    }
    
    /**
     * Each call returns a new handler bound to this instance, so parsed values land in this
     * object's fields.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new MucUserdestroyTypeImpl.Unmarshaller(context);
    }
    
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The reason element is written as start, close namespace declarations, close attributes
        // (it has neither), then text, then end, following the serializer's call sequence.
        if (this._Reason!= null) {
            context.startElement("http://jabber.org/protocol/muc#user", "reason");
            context.endNamespaceDecls();
            context.endAttributes();
            try {
                context.text(this._Reason, "Reason");
            } catch (java.lang.Exception e) {
                // A failure converting the text is passed to Util instead of escaping here; if
                // that call returns, endElement still runs and the element stays balanced.
                Util.handlePrintConversionException(this, e, context);
            }
            context.endElement();
        }
    }
    
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        if (this._Jid!= null) {
            // The empty namespace URI makes jid an unqualified attribute, unlike reason, which is
            // qualified with the muc#user namespace.
            context.startAttribute("", "jid");
            try {
                context.text(this._Jid, "Jid");
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }
    
    /**
     * No namespace URIs are declared here; the body element passes its URI directly to
     * startElement.
     */
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }
    
    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.jabber.MucUserdestroyType.class);
    }
    
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is deserialized on the first call and kept in the static schemaFragment
        // shared by all instances; each call still wraps it in a fresh declaration.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
                ""
            );
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    
    /**
    * State machine that reads the JID attribute and the optional reason element.
    */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {
        
        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "-------");
        }
        
        /**
         * Lets a handler start at a given state instead of the initial one.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
            this(context);
            this.state = state;
        }
        
        /**
         * Returns the enclosing instance, which is the object these events fill.
         */
        public java.lang.Object owner() {
            return MucUserdestroyTypeImpl.this;
        }
        
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            // States: 0 start, 1 inside the jid attribute, 2 jid value read, 3 attributes done, 4
            // inside reason, 5 reason text read, 6 finished. Each handler loops with continue
            // outer until the event is consumed or handed to the parent, and break outer passes it
            // to the base class.
            outer: while (true) {
                switch (state) {
                    case  3 :
                        // Names are compared with ==, so this matches only when the incoming
                        // strings are the same instances as the literals; an equal but distinct
                        // String would not match.
                        if (("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            // Pushing reason's attributes pairs with popAttributes in
                            // leaveElement; state 4 then waits for the reason text.
                            context.pushAttributes(__atts, true);
                            state = 4;
                            return ;
                        } else {
                            // Any other element means reason is absent, so on the next pass state
                            // 6 gives the element to the parent.
                            state = 6;
                        }
                        continue outer;
                    case  0 :
                        // The jid value may already be in the attribute set instead of arriving as
                        // attribute events; eatAttribute takes it from the context. State 3
                        // follows either way because jid is optional.
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            eatJid(context.eatAttribute(attIdx));
                            state = 3;
                        } else {
                            state = 3;
                        }
                        continue outer;
                    case  6 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    // An element nested inside reason is not handled here and goes to the base
                    // class.
                    case  4 :
                        break outer;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }
        
        /**
         * Stores the string as it is, with no conversion.
         */
        private void eatJid(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Jid = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
        
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer: while (true) {
                switch (state) {
                    // Closing reason pops the attributes pushed in enterElement and finishes; any
                    // other end tag in state 5 goes to the base class.
                    case  5 :
                        if (("reason" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                        } else {
                            break outer;
                        }
                        return ;
                    // An end tag in state 3 means the destroy element had no reason. For example,
                    // <destroy jid="r"/> runs 0 to 3 to 6, then reverts to the parent.
                    case  3 :
                        state = 6;
                        continue outer;
                    case  0 :
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            eatJid(context.eatAttribute(attIdx));
                            state = 3;
                        } else {
                            state = 3;
                        }
                        continue outer;
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }
        
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            outer: while (true) {
                switch (state) {
                    case  0 :
                        // A jid attribute event moves to state 1, where handleText takes its
                        // value; leaveAttribute in state 2 then returns to 3.
                        if (("jid" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        } else {
                            state = 3;
                        }
                        continue outer;
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  3 :
                        state = 6;
                        continue outer;
                    // After the reason text (state 5), attribute events go to the base class.
                    case  5 :
                        break outer;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }
        
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            outer: while (true) {
                switch (state) {
                    case  0 :
                        attIdx = context.getAttribute("", "jid");
                        if (attIdx >= 0) {
                            eatJid(context.eatAttribute(attIdx));
                            state = 3;
                        } else {
                            state = 3;
                        }
                        continue outer;
                    // Only the end of jid is expected in state 2; anything else reaches the base
                    // class.
                    case  2 :
                        if (("jid" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        } else {
                            break outer;
                        }
                    case  3 :
                        state = 6;
                        continue outer;
                    case  5 :
                        break outer;
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }
        
        public void handleText(java.lang.String value) throws org.xml.sax.SAXException {
            try {
                int attIdx;
                outer: while (true) {
                
                    switch (state) {
                        // Text in state 1 is the value of jid; text in state 4 is the content of
                        // reason.
                        case  1 :
                            eatJid(value);
                            state = 2;
                            return ;
                        case  0 :
                            attIdx = context.getAttribute("", "jid");
                            if (attIdx >= 0) {
                                eatJid(context.eatAttribute(attIdx));
                                state = 3;
                            } else {
                                state = 3;
                            }
                            continue outer;
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                        // For <reason>gone</reason>: enterElement moves 3 to 4, this case stores
                        // "gone" and moves to 5, and leaveElement moves 5 to 6.
                        case  4 :
                            eatReason(value);
                            state = 5;
                            return ;
                        case  3 :
                            state = 6;
                            continue outer;
                    }
                    break;
                }
            } catch (java.lang.RuntimeException e) {
                // Runtime failures while handling text are reported with the text that caused them
                // instead of propagating directly.
                handleUnexpectedTextException(value, e);
            }
        }
        
        private void eatReason(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Reason = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
        
    }
    
    /**
     * Shared by all instances and null until the first createRawValidator call.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    
}
