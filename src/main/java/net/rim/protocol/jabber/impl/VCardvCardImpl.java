/*
 * Represents the vCard element in the vcard-temp namespace by wrapping the inherited open content
 * list in that element's start and end tags. Serialization opens the element, lets the inherited
 * methods write namespace declarations, attributes and the child list inside it, and then closes
 * it. The inner Unmarshaller checks for the vCard start tag, hands everything between the tags to
 * the inherited content handler, checks the end tag, and then returns control to its parent. The
 * element adds no state of its own, so all children land in the inherited list.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.VCardvCard;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VCardvCardImpl
extends VCardTypeImpl
implements VCardvCard, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    
    final public static Class version = JAXBVersion.class;
    
    /**
     * Declares a method of the same name as the parent's, so getPrimaryInterface in this class
     * reports VCardvCard.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() { return VCardvCard.class; }
    
    /** Namespace URI and local name of the vCard element.
     */
    public String ____jaxb_ri____getNamespaceURI() { return "vcard-temp";}
    public String ____jaxb_ri____getLocalName() { return "vCard";}
    
    /**
     * Overrides the parent so the runtime gets the element-level handler, which in turn spawns the
     * parent's content handler for the body.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }
    
    public void serializeBody(XMLSerializer context)
    throws SAXException
    {
        // The calls follow a fixed order: start tag, namespace declarations closed by
        // endNamespaceDecls, attributes closed by endAttributes, then body and end tag. The super
        // calls reach the inherited list-based methods because this class replaces those methods
        // with empty ones.
        context.startElement("vcard-temp","vCard");
        
        // serialize namespace URI declaration if any
        super.serializeURIs(context);
        context.endNamespaceDecls();
        
        // output attributes
        {
            super.serializeAttributes(context);
        }
        context.endAttributes();

        // serialize element body
        super.serializeBody(context);
        context.endElement();
    }
    
    /**
     * Emits nothing, because serializeBody calls the inherited attribute pass itself, inside the
     * element's own start tag.
     */
    public void serializeAttributes(XMLSerializer context)
    throws SAXException
    {
        //no attributes owned by this interface
    }
    
    /**
     * Empty for the same reason as serializeAttributes: serializeBody calls the inherited
     * namespace pass directly.
     */
    public void serializeURIs(XMLSerializer context)
    throws SAXException
    {
        //no namespace URIs owned by this interface
    }
    
    public Class getPrimaryInterface() { return PRIMARY_INTERFACE_CLASS(); }
    
    /**
     * Builds and caches its grammar in this class's own static field, separate from the parent's,
     * so the parent's cached fragment is not reused.
     */
    public DocumentDeclaration createRawValidator() {
         if(schemaFragment==null) {
             schemaFragment = SchemaDeserializer.deserialize(
"");
        }
        return new REDocumentDeclaration(schemaFragment);
    }
    private static Grammar schemaFragment;
    
    /**
     * State 0 waits for the vCard start tag, state 1 is inside the element and delegates its
     * content, state 2 waits for the matching end tag, and state 3 follows the element and passes
     * every further event to the parent handler.
     */
    public class Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
    {
        
        public Unmarshaller(UnmarshallingContext context)
        { super(context,"----");
        }
        protected Unmarshaller(UnmarshallingContext context, int startState)
        { this(context);
        this.state = startState;
        }
        
        public Object owner() { return VCardvCardImpl.this; }
        
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
        {
            switch(state)
            {
                default:
                {
                    super.enterElement(___uri, ___local, ___qname,__atts);
                    break;
                }
                case 0:
                {
                    // Both the namespace and the local name must match; any other element in state
                    // 0 goes to the base class handling.
                    if(("vcard-temp" == ___uri)&&("vCard" == ___local))
                    {
                        // Attributes pushed here are popped at the matching end tag in state 2,
                        // which keeps the context's attribute stack balanced.
                        context.pushAttributes(__atts, false);
                        state = 1;//0>1
                    }
                    else
                    {
                        super.enterElement(___uri, ___local, ___qname,__atts);
                    }
                    break;
                }
                case 1:
                {
                    // The first child event inside vCard starts the parent type's content handler
                    // on this same object, with 2 as the state to return to once that handler
                    // reverts.
                    spawnHandlerFromEnterElement(((VCardTypeImpl) VCardvCardImpl.this).new Unmarshaller(context),2, ___uri, ___local, ___qname, __atts);
                    break;
                }
                case 3:
                {
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    break;
                }
            }
        }
        
        public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
        {
            switch(state)
            {
                default:
                {
                    super.leaveElement(___uri, ___local, ___qname);
                    break;
                }
                case 1:
                {
                    // An end tag right after the start tag means the content is empty. The content
                    // handler is still spawned with return state 2, and the vCard end tag is
                    // matched in that state.
                    spawnHandlerFromLeaveElement(((VCardTypeImpl) VCardvCardImpl.this).new Unmarshaller(context),2, ___uri, ___local, ___qname);
                    break;
                }
                case 2:
                {
                    if(("vcard-temp" == ___uri)&&("vCard" == ___local))
                    {
                        // Closes the attribute scope opened at the start tag; from state 3 every
                        // later event is passed to the parent.
                        context.popAttributes();
                        state = 3;//2>3
                    }
                    else
                    {
                        super.leaveElement(___uri, ___local, ___qname);
                    }
                    break;
                }
                case 3:
                {
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    break;
                }
            }
        }
        
        public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
        {
            switch(state)
            {
                default:
                {
                    super.enterAttribute(___uri, ___local, ___qname);
                    break;
                }
                case 1:
                {
                    // As with elements and text, an attribute event in state 1 starts the content
                    // handler with return state 2.
                    spawnHandlerFromEnterAttribute(((VCardTypeImpl) VCardvCardImpl.this).new Unmarshaller(context),2, ___uri, ___local, ___qname);
                    break;
                }
                case 3:
                {
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    break;
                }
            }
        }
        
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
        {
            switch(state)
            {
                default:
                {
                    super.leaveAttribute(___uri, ___local, ___qname);
                    break;
                }
                case 1:
                {
                    spawnHandlerFromLeaveAttribute(((VCardTypeImpl) VCardvCardImpl.this).new Unmarshaller(context),2, ___uri, ___local, ___qname);
                    break;
                }
                case 3:
                {
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    break;
                }
            }
        }
        
        public void handleText(String value)
        throws SAXException
        {
            try
            {
                // Text in states 0 and 2 is ignored. A RuntimeException from processing goes to
                // handleUnexpectedTextException.
                switch(state)
                {
                    default:
                    {
                        break;
                    }
                    case 3:
                    {
                        revertToParentFromText(value);
                        break;
                    }
                    case 1:
                    {
                        spawnHandlerFromText(((VCardTypeImpl) VCardvCardImpl.this).new Unmarshaller(context),2, value);
                        break;
                    }
                }
            }
            catch (RuntimeException e)
            { handleUnexpectedTextException(value, e); }
        }
    }
}
