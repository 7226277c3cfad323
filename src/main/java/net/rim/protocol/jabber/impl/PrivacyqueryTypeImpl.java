/*
 * Holds a privacy query with an optional active child, an optional default child and any number of
 * list children, all in the "jabber:iq:privacy" namespace, and moves it to and from XML through
 * the JAXB runtime. The three serialize methods each visit the children in the same order (active,
 * default, then every list entry), so URIs, attributes and body stay aligned. The inner
 * Unmarshaller is a state machine fed by SAX events. It writes straight into the owning instance's
 * fields, so the parsed object and its handler share those fields. States 0, 1, 2 and 5 walk the
 * children in order, 3, 6 and 8 wait on a name attribute, and 4, 7 and 9 wait for the matching end
 * tag.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;

import javax.xml.bind.Element;

import net.rim.protocol.jabber.PrivacyactiveType;
import net.rim.protocol.jabber.PrivacydefaultType;
import net.rim.protocol.jabber.PrivacyqueryType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PrivacyqueryTypeImpl implements PrivacyqueryType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
	/**
	 * Null means no active element; serialization then skips it entirely.
	 */
	protected PrivacyactiveType _Active;
	/**
	 * Created lazily by _getList; the serialize methods read this field directly and treat null as
	 * an empty list, so serializing never allocates it.
	 */
	protected ListImpl _List;
	protected PrivacydefaultType _Default;
      
	public static final Class version = JAXBVersion.class;
	private static final Class PRIMARY_INTERFACE_CLASS() { return PrivacyqueryType.class; }
	
	public PrivacyactiveType getActive() { return _Active; }
	public void setActive( PrivacyactiveType a ) { _Active = a; }

	/**
	 * Creates the backing list on first use, so every later call returns the same instance and
	 * entries added during unmarshalling accumulate in it.
	 */
	protected ListImpl _getList() {
		if (_List == null) {
			_List = new ListImpl(new java.util.ArrayList());
		}
		return _List; 
	}
	
	/**
	 * Returns the live list rather than a copy, so additions or removals by callers change what
	 * serializeBody writes.
	 */
	public java.util.List getList() { return _getList(); }
	public PrivacydefaultType getDefault() { return _Default; }
	public void setDefault( PrivacydefaultType d ) { _Default = d; }

	public UnmarshallingEventHandler createUnmarshaller( UnmarshallingContext context ) {
		return new Unmarshaller( context );
	}
	
	/**
	 * Writes active, then default, then each list entry. A child that is itself an Element writes
	 * its own tag, so only its body is requested here. Any other child is wrapped in an element
	 * this method opens, fed in the order start, namespace URIs, end of declarations, attributes,
	 * end of attributes, body, end.
	 */
	public void serializeBody( XMLSerializer context ) throws SAXException {
		
		// The list length is read once up front; the loop below compares against that snapshot, so
		// the list must not change size during serialization.
		int idx1 = 0;
		int len1 = (_List==null)?0:_List.size();
		if (_Active != null) {
			if (_Active instanceof Element) {
				context.childAsBody( (JAXBObject)_Active, "Active" );
			} else {
				context.startElement( "jabber:iq:privacy", "active" );
				context.childAsURIs( (JAXBObject)_Active, "Active" );
				context.endNamespaceDecls();
				context.childAsAttributes( (JAXBObject)_Active, "Active" );
				context.endAttributes();
				context.childAsBody( (JAXBObject)_Active, "Active" );
				context.endElement();
			}
		}
		
		if (_Default != null) {
			if (_Default instanceof Element) {
				context.childAsBody( (JAXBObject)_Default, "Default" );
			} else {
				context.startElement( "jabber:iq:privacy", "default" );
				context.childAsURIs( (JAXBObject)_Default, "Default" );
				context.endNamespaceDecls();
				context.childAsAttributes( (JAXBObject)_Default, "Default" );
				context.endAttributes();
				context.childAsBody( (JAXBObject)_Default, "Default" );
				context.endElement();
			}
		}
		
		// Each pass consumes exactly one entry. For example, with two non-Element entries, idx1
		// goes 0 then 1 then 2, and two list wrappers are written.
		while( idx1 != len1 ) {
			if (_List.get(idx1) instanceof Element) {
				context.childAsBody( (JAXBObject)_List.get(idx1++), "List" );
			} else {
				context.startElement( "jabber:iq:privacy", "list" );
				// idx2 and idx3 are throwaway copies, so the URI and attribute calls address the
				// same entry as the body call while only the final idx1++ advances the loop.
				int idx2 = idx1;
				context.childAsURIs( (JAXBObject)_List.get(idx2++), "List" );
				context.endNamespaceDecls();
				int idx3 = idx1;
				context.childAsAttributes( (JAXBObject)_List.get(idx3++), "List" );
				context.endAttributes();
				context.childAsBody( (JAXBObject)_List.get(idx1++), "List" );
				context.endElement();
			}
		}
	}
	
	/**
	 * Only children that are Element instances contribute attributes here; non-Element children
	 * have theirs written inside the wrappers opened by serializeBody. The else branch advances
	 * past them so the loop still terminates.
	 */
	public void serializeAttributes( XMLSerializer context ) throws SAXException {
		
		int idx1 = 0;
		int len1 = (_List==null)?0:_List.size();
		if (_Active != null) {
			if (_Active instanceof Element) {
				context.childAsAttributes( (JAXBObject)_Active, "Active" );
			}
		}
		
		if (_Default != null) {
			if (_Default instanceof Element) {
				context.childAsAttributes( (JAXBObject)_Default, "Default" );
			}
		}
		
		while( idx1 != len1 ) {
			if (_List.get(idx1) instanceof Element) {
				context.childAsAttributes( (JAXBObject)_List.get(idx1++), "List" );
			} else {
				idx1 += 1;
			}
		}
	}
	
	/**
	 * Mirrors serializeAttributes for namespace declarations: Element children contribute their
	 * URIs to this pass, while others are handled inside their own wrapper in serializeBody.
	 */
	public void serializeURIs( XMLSerializer context ) throws SAXException {
		
		int idx1 = 0;
		int len1 = (_List==null)?0:_List.size();
		if (_Active != null) {
			if (_Active instanceof Element) {
				context.childAsURIs( (JAXBObject)_Active, "Active" );
			}
		}
		
		if (_Default != null) {
			if (_Default instanceof Element) {
				context.childAsURIs( (JAXBObject)_Default, "Default" );
			}
		}
		
		while( idx1 != len1 ) {
			if (_List.get(idx1) instanceof Element) {
				context.childAsURIs( (JAXBObject)_List.get(idx1), "List" );
				idx1 += 1;
			} else {
				idx1 += 1;
			}
		}
	}
	
	public Class getPrimaryInterface() { return PrivacyqueryType.class; }
	
	private static Grammar schemaFragment;
	/**
	 * The grammar is deserialized on the first call and cached in a static field, so every later
	 * validator, for any instance, shares it; each call still returns a new document declaration.
	 */
	public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
		if( schemaFragment == null ) {
			schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
			"" );
		}
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration( schemaFragment );
	}
	/**
	 * Non-static inner class, so each handler is tied to one PrivacyqueryTypeImpl and fills in
	 * that object's fields.
	 */
	public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
		
		public Unmarshaller( UnmarshallingContext context ) {
			super( context, "----------" );
		}
		
		/**
		 * Runs the public constructor first and then overwrites state, so parsing resumes from
		 * startState rather than from whatever state that constructor leaves.
		 */
		protected Unmarshaller( UnmarshallingContext context, int startState ) {
			this( context );
			state = startState;
		}
		
		/**
		 * Returns the enclosing instance that the parsed children are stored into.
		 */
		public Object owner() { return PrivacyqueryTypeImpl.this; }
		
		/**
		 * Element and namespace names are matched with ==, by reference identity, so the incoming
		 * strings must be the same instances as these literals. When nothing in a state matches,
		 * the event falls to the superclass.
		 */
		public void enterElement( String ___uri, String ___local, String ___qname, Attributes __atts )
		 throws SAXException {
	    int $ai;
	    // states 0-2 are optional children; fall through to the next state when absent
	    outer:
	    while(true) {
	        switch(state) {
	            case 0:
	                // The 1 passed along is the state that handles the following optional default
	                // element, so parsing resumes there once the active child has been consumed.
	                if(( "active" == ___local )&&( "jabber:iq:privacy" == ___uri )) {
	                    _Active = (PrivacyactiveImpl) spawnChildFromEnterElement((PrivacyactiveImpl.class),1,___uri,___local,___qname,__atts);
	                    return;
	                }
	                if(( "active" == ___local )&&( "jabber:iq:privacy" == ___uri )) {
	                    context.pushAttributes(__atts, true);
	                    state = 8;
	                    return;
	                }
	                state = 1;
	                continue outer;
	            case 1:
	                if(( "default" == ___local )&&( "jabber:iq:privacy" == ___uri )) {
	                    _Default = (PrivacydefaultImpl) spawnChildFromEnterElement((PrivacydefaultImpl.class),2,___uri,___local,___qname,__atts);
	                    return;
	                }
	                if(( "default" == ___local )&&( "jabber:iq:privacy" == ___uri )) {
	                    context.pushAttributes(__atts, true);
	                    state = 6;
	                    return;
	                }
	                state = 2;
	                continue outer;
	            case 2:
	                if(( "list" == ___local )&&( "jabber:iq:privacy" == ___uri )) {
	                    // A list child resumes at state 5, which accepts further list elements;
	                    // this is how any number of list entries are collected in document order.
	                    _getList().add((PrivacylistImpl) spawnChildFromEnterElement((PrivacylistImpl.class),5,___uri,___local,___qname,__atts));
	                    return;
	                }
	                if(( "list" == ___local )&&( "jabber:iq:privacy" == ___uri )) {
	                    context.pushAttributes(__atts, false);
	                    state = 3;
	                    return;
	                }
	                // For example, an unrelated element arriving at state 0 skips to 1, then 2,
	                // then 5, where it is handed back to the parent.
	                state = 5;
	                continue outer;
	            case 3:
	                // In states 3, 6 and 8 the event is handled only when a name attribute is
	                // pending. Consuming it fires the attribute events that spawn the child, and
	                // the original event is then replayed to whichever handler is now current.
	                if(($ai=context.getAttribute("","name"))>=0) {
	                    context.consumeAttribute($ai);
	                    context.getCurrentHandler().enterElement(___uri,___local,___qname,__atts);
	                    return;
	                }
	                break;
	            // Repeating-list state: another list element adds another entry; anything else
	            // ends this object and returns control to the parent handler.
	            case 5:
	                if(( "list" == ___local )&&( "jabber:iq:privacy" == ___uri )) {
	                    _getList().add((PrivacylistImpl) spawnChildFromEnterElement((PrivacylistImpl.class),5,___uri,___local,___qname,__atts));
	                    return;
	                }
	                if(( "list" == ___local )&&( "jabber:iq:privacy" == ___uri )) {
	                    context.pushAttributes(__atts, false);
	                    state = 3;
	                    return;
	                }
	                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
	                return;
	            case 6:
	                if(($ai=context.getAttribute("","name"))>=0) {
	                    context.consumeAttribute($ai);
	                    context.getCurrentHandler().enterElement(___uri,___local,___qname,__atts);
	                    return;
	                }
	                break;
	            case 8:
	                if(($ai=context.getAttribute("","name"))>=0) {
	                    context.consumeAttribute($ai);
	                    context.getCurrentHandler().enterElement(___uri,___local,___qname,__atts);
	                    return;
	                }
	                break;
	        }
	        super.enterElement(___uri, ___local, ___qname, __atts);
	        return;
	    }
	    }
	    
	    /**
	     * Optional states 0 to 2 fall through to 5 exactly as in enterElement, so an end tag with
	     * no children present still reaches the parent.
	     */
	    public void leaveElement( String ___uri, String ___local, String ___qname )
	     throws SAXException {
	    int $ai;
	    outer:
	    while(true) {
	        switch(state) {
	            case 0:
	                state = 1;
	                continue outer;
	            case 1:
	                state = 2;
	                continue outer;
	            case 2:
	                state = 5;
	                continue outer;
	            case 3:
	                if(($ai=context.getAttribute("","name"))>=0) {
	                    context.consumeAttribute($ai);
	                    context.getCurrentHandler().leaveElement(___uri,___local,___qname);
	                    return;
	                }
	                break;
	            // Reached after a list entry built from its name attribute; the list end tag pops
	            // the attributes pushed in state 3 and returns to state 5 for more entries.
	            case 4:
	                if(( "list" == ___local )&&( "jabber:iq:privacy" == ___uri )) {
	                    context.popAttributes();
	                    state = 5;
	                    return;
	                }
	                break;
	            case 5:
	                revertToParentFromLeaveElement(___uri, ___local, ___qname);
	                return;
	            case 6:
	                if(($ai=context.getAttribute("","name"))>=0) {
	                    context.consumeAttribute($ai);
	                    context.getCurrentHandler().leaveElement(___uri,___local,___qname);
	                    return;
	                }
	                break;
	            case 7:
	                // Closing default pops its attributes and resumes at 2, where list elements
	                // are next allowed.
	                if(( "default" == ___local )&&( "jabber:iq:privacy" == ___uri )) {
	                    context.popAttributes();
	                    state = 2;
	                    return;
	                }
	                break;
	            case 8:
	                if(($ai=context.getAttribute("","name"))>=0) {
	                    context.consumeAttribute($ai);
	                    context.getCurrentHandler().leaveElement(___uri,___local,___qname);
	                    return;
	                }
	                break;
	            case 9:
	                // Closing active pops its attributes and resumes at 1, where a default element
	                // may still follow.
	                if(( "active" == ___local )&&( "jabber:iq:privacy" == ___uri )) {
	                    context.popAttributes();
	                    state = 1;
	                    return;
	                }
	                break;
	        }
	        super.leaveElement(___uri, ___local, ___qname);
	        return;
	    }
	    }
	    
	    /**
	     * Only a name attribute with no namespace is accepted in states 3, 6 and 8; it creates the
	     * typed child and names the state (4, 7 or 9) that waits for the closing tag.
	     */
	    public void enterAttribute( String ___uri, String ___local, String ___qname )
	     throws SAXException {
	    outer:
	    while(true) {
	        switch(state) {
	            case 0:
	                state = 1;
	                continue outer;
	            case 1:
	                state = 2;
	                continue outer;
	            case 2:
	                state = 5;
	                continue outer;
	            case 3:
	                if(( "name" == ___local )&&( "" == ___uri )) {
	                    // Each entry is appended, so a document with two list elements yields two
	                    // entries, in order.
	                    _getList().add((PrivacylistTypeImpl) spawnChildFromEnterAttribute((PrivacylistTypeImpl.class),4,___uri,___local,___qname));
	                    return;
	                }
	                break;
	            case 5:
	                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
	                return;
	            case 6:
	                if(( "name" == ___local )&&( "" == ___uri )) {
	                    // Replaces any earlier default value; a second default element would
	                    // overwrite the first.
	                    _Default = (PrivacydefaultTypeImpl) spawnChildFromEnterAttribute((PrivacydefaultTypeImpl.class),7,___uri,___local,___qname);
	                    return;
	                }
	                break;
	            case 8:
	                if(( "name" == ___local )&&( "" == ___uri )) {
	                    // Replaces any earlier active value in the same way as default above.
	                    _Active = (PrivacyactiveTypeImpl) spawnChildFromEnterAttribute((PrivacyactiveTypeImpl.class),9,___uri,___local,___qname);
	                    return;
	                }
	                break;
	        }
	        super.enterAttribute(___uri, ___local, ___qname);
	        return;
	    }
	    }
	    
	    /**
	     * Same state routing as leaveElement: pending name attributes are consumed and the event
	     * is replayed, the optional states fall through, and state 5 hands the event to the
	     * parent.
	     */
	    public void leaveAttribute( String ___uri, String ___local, String ___qname )
	     throws SAXException {
	    	int $ai;
	    outer:
	    while(true) {
	        switch(state) {
	            case 0:
	                state = 1;
	                continue outer;
	            case 1:
	                state = 2;
	                continue outer;
	            case 2:
	                state = 5;
	                continue outer;
	            case 3:
	                if(($ai=context.getAttribute("","name"))>=0) {
	                    context.consumeAttribute($ai);
	                    context.getCurrentHandler().leaveAttribute(___uri,___local,___qname);
	                    return;
	                }
	                break;
	            case 5:
	                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
	                return;
	            case 6:
	                if(($ai=context.getAttribute("","name"))>=0) {
	                    context.consumeAttribute($ai);
	                    context.getCurrentHandler().leaveAttribute(___uri,___local,___qname);
	                    return;
	                }
	                break;
	            case 8:
	                if(($ai=context.getAttribute("","name"))>=0) {
	                    context.consumeAttribute($ai);
	                    context.getCurrentHandler().leaveAttribute(___uri,___local,___qname);
	                    return;
	                }
	                break;
	        }
	        super.leaveAttribute(___uri, ___local, ___qname);
	        return;
	    }
	    }
	    
	    /**
	     * Any RuntimeException from the state handling is passed to handleUnexpectedTextException
	     * with the offending text instead of propagating directly.
	     */
	    public void handleText( String value )
	     throws SAXException {
	    	int $ai;
	        try {
	        outer:
	        while(true) {
	            switch(state) {
	                case 0:
	                    state = 1;
	                    continue outer;
	                case 1:
	                    state = 2;
	                    continue outer;
	                case 2:
	                    state = 5;
	                    continue outer;
	                case 3:
	                    if(($ai=context.getAttribute("","name"))>=0) {
	                        context.consumeAttribute($ai);
	                        context.getCurrentHandler().text(value);
	                        return;
	                    }
	                    // Text in state 3 with no pending name attribute is dropped without
	                    // creating a list entry.
	                    return;
	                case 5:
	                    revertToParentFromText(value);
	                    return;
	                case 6:
	                    if(($ai=context.getAttribute("","name"))>=0) {
	                        context.consumeAttribute($ai);
	                        context.getCurrentHandler().text(value);
	                        return;
	                    } else {
	                        // With no name attribute pending, the text alone is enough to build
	                        // the default child, which then waits in state 7 for its end tag.
	                        _Default = (PrivacydefaultTypeImpl) spawnChildFromText((PrivacydefaultTypeImpl.class),7,value);
	                        return;
	                    }
	                case 8:
	                    if(($ai=context.getAttribute("","name"))>=0) {
	                        context.consumeAttribute($ai);
	                        context.getCurrentHandler().text(value);
	                        return;
	                    } else {
	                        _Active = (PrivacyactiveTypeImpl) spawnChildFromText((PrivacyactiveTypeImpl.class),9,value);
	                        return;
	                    }
	                // States 4, 7 and 9, which only wait for an end tag, ignore any text that
	                // arrives.
	                default:
	                    return;
	            }
	        }
	        } catch( RuntimeException e ) {
	            handleUnexpectedTextException(value, e);
	        }
	    }
	    
	}
	
}
