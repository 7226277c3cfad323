/*
 * Maps the XML element item in the jabber:iq:privacy namespace onto an object whose content model
 * comes from PrivacyitemTypeImpl. Serializing wraps the superclass's namespace declarations,
 * attributes and body in a start and end tag for that element. Unmarshalling runs a small state
 * machine that matches the opening tag, hands the action attribute and the content to the
 * superclass's handler, then matches the closing tag and returns control to the parent handler. A
 * schema grammar is built on first validation and then kept in a static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.jabber.Privacyitem;

public class PrivacyitemImpl
    extends PrivacyitemTypeImpl
    implements Privacyitem, RIElement, JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class version = (net.rim.protocol.jabber.impl.JAXBVersion.class);
    /**
     * Shared by every instance; createRawValidator fills it on its first call and later calls
     * reuse it.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    
    private final static Class PRIMARY_INTERFACE_CLASS() {
        return Privacyitem.class;
    }
    
    public String ____jaxb_ri____getNamespaceURI() {
        return "jabber:iq:privacy";
    }
    
    public String ____jaxb_ri____getLocalName() {
        return "item";
    }
    
    
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new PrivacyitemImpl.Unmarshaller(context);
    }
    
    
    /**
     * The order here follows the serializer's sequence: start tag, then namespace declarations
     * closed by endNamespaceDecls, then attributes closed by endAttributes, then content, then the
     * end tag. The super calls write the type's parts inside this element.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("jabber:iq:privacy", "item");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }
    
    
    /**
     * Left empty so that an enclosing element calling this method writes none of this type's
     * attributes on its own tag. They are written inside item by serializeBody instead.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }
    
    
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }
    
    
    public java.lang.Class getPrimaryInterface() {
        return Privacyitem.class;
    }
    
    
    /**
     * The grammar is deserialized only while schemaFragment is null. Each call still returns a new
     * validator over the shared grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    
    
    /**
     * States run 0 to 3 for a document such as <item action="..."> ... </item>. The start tag
     * moves 0 to 1. The action attribute spawns the type's handler and resumes in 2. The end tag
     * moves 2 to 3. Any event in 3 goes back to the parent.
     */
    public class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {
    
        public Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
        }
        
        /**
         * Sets state after the public constructor runs, so the handler can start partway through
         * the element.
         */
        protected Unmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }
        
        /**
         * The object being filled is the enclosing PrivacyitemImpl, not a new one.
         */
        public Object owner() {
            return net.rim.protocol.jabber.impl.PrivacyitemImpl.this;
        }
        
        
        public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int ___found = -1;
            switch (state) {
                case  0 :
                loop: do {
                        // The == test matches only when the context passes the same String
                        // instances as these literals.
                        if (("item" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                            // The attributes are pushed here so that state 1 can look up and
                            // consume action. They are popped at the end tag.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break;
                    }
                    while (false);
                    break;
                case  3 :
                    // The element is already complete, so this event belongs to the parent
                    // handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  1 :
                loop: do {
                        // While action is still pending, any event first consumes it. The same
                        // event is then re-sent to the handler the context now reports as current,
                        // so the attribute is handled before the event.
                        ___found = (context.getAttribute("", "action"));
                        if (___found >= 0) {
                            context.consumeAttribute(___found);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        break;
                    }
                    while (false);
                    break;
            }
            // Events that no state accepts go to the base handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }
        
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int ___found = -1;
            switch (state) {
                // State 2 is only reached when the child handler spawned for action hands control
                // back.
                case  2 :
                loop: do {
                        if (("item" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                            // Balances the pushAttributes call made at the start tag.
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    }
                    while (false);
                    break;
                case  3 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  1 :
                loop: do {
                        ___found = (context.getAttribute("", "action"));
                        if (___found >= 0) {
                            context.consumeAttribute(___found);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    }
                    while (false);
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }
        
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case  3 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  1 :
                loop: do {
                        if (("action" == ___local)&&("" == ___uri)) {
                            // The 2 is the state this handler takes when the spawned
                            // PrivacyitemTypeImpl handler finishes.
                            spawnHandlerFromEnterAttribute(((PrivacyitemTypeImpl) PrivacyitemImpl.this).new Unmarshaller(context), (2), ___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    }
                    while (false);
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }
        
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException
        {
            int ___found = -1;
            switch (state) {
                case  1 :
                loop: do {
                        ___found = (context.getAttribute("", "action"));
                        if (___found >= 0) {
                            context.consumeAttribute(___found);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        break;
                    }
                    while (false);
                    break;
                case  3 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }
        
        public void handleText(String value)
            throws org.xml.sax.SAXException
        {
            // Text arriving in state 0 or 2 matches no case and is dropped without error.
            int ___found = -1;
            try {
                switch (state) {
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                    case  1 :
                    loop: do {
                            ___found = (context.getAttribute("", "action"));
                            if (___found >= 0) {
                                context.consumeAttribute(___found);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            break;
                        }
                        while (false);
                        break;
                }
            } catch (java.lang.RuntimeException e) {
                // Runtime failures while routing text are passed to the base class's text-error
                // handler rather than being thrown.
                handleUnexpectedTextException(value, e);
            }
        }
        
    }
    

}
