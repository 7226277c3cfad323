/*
 * Binds the x element of namespace jabber:x:event to a Java object, reading it from XML and
 * writing it back. Writing wraps the x tag around the namespace declarations, attributes and
 * content that EventxTypeImpl produces. Reading runs through the inner Unmarshaller, a four-state
 * machine. It takes the start tag, hands all content to the superclass's own unmarshaller, takes
 * the end tag, then passes later events to its parent handler. Validation uses a schema grammar
 * that is built once and shared by every instance.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Eventx;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EventxImpl
    extends EventxTypeImpl
    implements Eventx, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public static final Class version = JAXBVersion.class;
    /**
     * Cached grammar, null until the first createRawValidator call; it is static, so one copy
     * serves all instances.
     */
    private static Grammar schemaFragment;
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return Eventx.class;
    }
    
    /**
     * This namespace URI and the local name below form the element's qualified name, which the
     * Unmarshaller matches literally.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "jabber:x:event";
    }
    public String ____jaxb_ri____getLocalName() {
        return "x";
    }
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new EventxImpl.Unmarshaller(context);
    }
    
    /**
     * Order matters: the serializer takes namespace declarations before endNamespaceDecls and
     * attributes before endAttributes. So the superclass's URIs, then its attributes, then its
     * body are written between the start and end tags of x.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("jabber:x:event", "x");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }
    
    /**
     * Left empty so that a caller writing an enclosing element's attributes emits nothing for this
     * one; this element's own attributes are written inside serializeBody through the superclass.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    
    }
    
    /**
     * Empty for the same reason as serializeAttributes: namespace declarations are written within
     * serializeBody.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    
    }
    
    public Class getPrimaryInterface() {
        return Eventx.class;
    }
    
    public DocumentDeclaration createRawValidator() {
        // On the first call the grammar is built and stored; later calls reuse it, but each call
        // returns a new REDocumentDeclaration wrapping it.
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }
    
    /**
     * States: 0 before the x start tag, 1 just after it, 2 after the content handler returns, 3
     * after the x end tag.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
    
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "----");
        }
        
        /**
         * Starts the handler in a chosen state instead of the default, for example 2 to resume
         * after the content.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }
        
        /**
         * The enclosing EventxImpl is the object being filled.
         */
        public Object owner() {
            return ((Object) EventxImpl.this );
        }
        
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (state) {
                case  0 :
                    // Strings are compared by reference, so a match needs the incoming name and
                    // URI to be the same instances as these literals.
                    if (("x" == ___local)&&("jabber:x:event" == ___uri)) {
                        // The attributes stay on the context's stack until the matching end tag
                        // pops them in state 2.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1 :
                    if (("id" == ___local)&&("jabber:x:event" == ___uri)) {
                        // Child content goes to EventxTypeImpl's unmarshaller for this same
                        // object; when it finishes, this handler resumes in state 2.
                        spawnHandlerFromEnterElement(((EventxTypeImpl) EventxImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("composing" == ___local)&&("jabber:x:event" == ___uri)) {
                        spawnHandlerFromEnterElement(((EventxTypeImpl) EventxImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("displayed" == ___local)&&("jabber:x:event" == ___uri)) {
                        spawnHandlerFromEnterElement(((EventxTypeImpl) EventxImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("delivered" == ___local)&&("jabber:x:event" == ___uri)) {
                        spawnHandlerFromEnterElement(((EventxTypeImpl) EventxImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    if (("offline" == ___local)&&("jabber:x:event" == ___uri)) {
                        spawnHandlerFromEnterElement(((EventxTypeImpl) EventxImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    // Any other element is handed off the same way, so in state 1 every element
                    // name leads to state 2.
                    spawnHandlerFromEnterElement(((EventxTypeImpl) EventxImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                case  3 :
                    // After the end tag, events belong to the enclosing handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Events that match nothing in states 0 and 2 fall through to the base class.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }
        
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1 :
                    // An end tag right after the start tag, as for an empty x, still goes through
                    // the content handler, so that handler finishes before state 2.
                    spawnHandlerFromLeaveElement(((EventxTypeImpl) EventxImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
                case  2 :
                    // Only the closing x tag ends the element in state 2; the pop matches the push
                    // made in state 0.
                    if (("x" == ___local)&&("jabber:x:event" == ___uri)) {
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
        
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case  1 :
                    // An attribute in state 1 belongs to the content type, so it is delegated like
                    // a child element.
                    spawnHandlerFromEnterAttribute(((EventxTypeImpl) EventxImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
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
                case  1 :
                    spawnHandlerFromLeaveAttribute(((EventxTypeImpl) EventxImpl.this).new Unmarshaller(context), 2, ___uri, ___local, ___qname);
                    return ;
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
                // Text in states 0 and 2 is dropped without error; only states 1 and 3 act on it.
                switch (state) {
                    case  1 :
                        spawnHandlerFromText(((EventxTypeImpl) EventxImpl.this).new Unmarshaller(context), 2, value);
                        break;
                    case  3 :
                        revertToParentFromText(value);
                        return ;
                }
                return ;
            } catch (RuntimeException e) {
                // Runtime failures while handling text are reported through the base class instead
                // of propagating unchanged.
                handleUnexpectedTextException(value, e);
            }
        }
    
    }

}
