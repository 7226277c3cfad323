/*
 * Holds the content of a vCard as an open list of arbitrary child elements and moves that list to
 * and from XML. Incoming SAX events reach the inner Unmarshaller, which turns each child element
 * into an object through the wildcard mechanism and appends it to the lazily created list.
 * serializeBody writes the list back out in the same order. The list is the only instance state,
 * and getAny, the unmarshaller and the serializer all share it. A grammar for validation is built
 * on first request and cached for all instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Element;

import net.rim.protocol.jabber.VCardType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VCardTypeImpl implements VCardType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    
    final public static Class version = JAXBVersion.class;
    /**
     * Stays null until a child is unmarshalled or getAny is called; the serialize methods treat
     * null as an empty list, so writing an empty object never allocates it.
     */
    protected ListImpl _Any = null;
    
    /**
     * Reported by getPrimaryInterface; the subclass declares its own method of this name, so each
     * class reports its own interface.
     */
    private final static Class PRIMARY_INTERFACE_CLASS() { return VCardType.class; }
    
    /** Creates the backing list of wildcard children on first use. */
    protected ListImpl _getAny() {
        if(_Any==null) {
            _Any = new ListImpl(new ArrayList());
        }
        return _Any;
    }
    /**
     * Returns the backing list itself, not a copy made here, so elements added through it are the
     * ones serializeBody writes out.
     */
    public List getAny()
    {
        return _getAny();
    }
    
    /**
     * The runtime calls this to get a handler for this object's content, and that handler writes
     * into this same instance.
     */
    public UnmarshallingEventHandler createUnmarshaller( UnmarshallingContext context) {
        return new Unmarshaller(context);
    }
    
    public void serializeBody(XMLSerializer context)
    throws SAXException
    {
        {
            // The null guard stops serialization from creating the list. For example, two
            // unmarshalled children give len 2 and two childAsBody calls in insertion order. Every
            // entry must be a JAXBObject, or the cast throws ClassCastException.
            final int len = _Any==null?0:_Any.size();
            for( int i=0; i!=len; i++ ) {
                context.childAsBody((JAXBObject) _Any.get(i),"Any");
            }
        }
    }
    public void serializeAttributes(XMLSerializer context)
    throws SAXException
    {
        {
            final int len = _Any==null?0:_Any.size();
            for( int i=0; i!=len; i++ ) {
            }
        }
    }
    public void serializeURIs(XMLSerializer context)
    throws SAXException
    {
        {
            final int len = _Any==null?0:_Any.size();
            for( int i=0; i!=len; i++ ) {
            }
        }
    }
    public Class getPrimaryInterface() { return PRIMARY_INTERFACE_CLASS(); }
    
    /** Obtains a raw validator that can be used to validate
     * the descendants of this object.
     */
    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized only on the first call and kept in a static field shared by
        // all instances; each call still returns a new declaration that wraps it.
        if(schemaFragment==null) {
            schemaFragment = SchemaDeserializer.deserialize(
            "" );
        }
        return new REDocumentDeclaration(schemaFragment);
    }
    private static Grammar schemaFragment;
    
    /**
     * State machine for this type's content. States 0 and 1 both accept child elements, so the
     * content may hold zero or more of them; any other event ends the content and hands control
     * back to the parent handler.
     */
    public class Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
    {
        
        public Unmarshaller( UnmarshallingContext context) {
            super(context,"");
        }
        /**
         * Lets a caller resume in a given state rather than starting at 0; the public constructor
         * runs first and its state is then overwritten.
         */
        protected Unmarshaller( UnmarshallingContext context, int startState) {
            this(context);
            this.state = startState;
        }
        
        /**
         * Ties the handler to the enclosing object, so the elements it creates go into that
         * object's list.
         */
        public Object owner() {
            return VCardTypeImpl.this;
        }
        
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
        {
            Element c=null;
            switch(state) {
                case 0:
                    // spawnWildcard is given 1 as the state to continue in. When it yields an
                    // Element, that element is appended; a null result leaves the list unchanged.
                    c = spawnWildcard(1,___uri, ___local, ___qname,__atts);
                    if(c!=null) {
                        _getAny().add((Object)c);
                    }
                    return;
                case 1:
                    c = spawnWildcard(1,___uri, ___local, ___qname,__atts);
                    if(c!=null) {
                        _getAny().add((Object)c);
                    }
                    return;
                default:
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
        }
        
        public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
        {
            switch(state) {
                case 0:
                    // An end tag here belongs to the enclosing element, so the content is finished
                    // and both control and the event go back to the parent handler.
                    state = 1;
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                case 1:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                default:
                    super.leaveElement(___uri, ___local, ___qname);
                    return;
            }
        }
        
        public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
        {
            // An attribute event is not wildcard content, so it also ends this handler and is
            // passed to the parent.
            switch(state) {
                case 0:
                    state = 1;
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                case 1:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return;
            }
        }
        
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
        {
            switch(state) {
                case 0:
                    state = 1;
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                case 1:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return;
            }
        }
        
        public void handleText(String value)
        throws SAXException
        {
            // Text in state 0 or 1 ends the content like an end tag, and text in any other state
            // is dropped. A RuntimeException raised while processing goes to
            // handleUnexpectedTextException instead of propagating.
            try {
                switch(state) {
                    case 0:
                        state = 1;
                        revertToParentFromText(value);
                        return;
                    case 1:
                        revertToParentFromText(value);
                        return;
                    default:
                        return;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }
    }
}
