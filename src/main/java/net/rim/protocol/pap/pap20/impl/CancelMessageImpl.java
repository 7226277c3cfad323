/*
 * Holds a cancel-message element, made of a required push-id attribute and zero or more address
 * children, and converts it to and from XML events. serializeBody writes the element in three
 * passes over the address list, with push-id emitted between the first and second pass. The nested
 * Unmarshaller is a numbered state machine driven by SAX-style callbacks. It opens the element,
 * reads push-id either from the pushed attribute set or from attribute events, collects each
 * address through a spawned child handler, and hands control back to its parent once the element
 * closes. Validation wraps a Grammar cached in a static field.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.msv.verifier.DocumentDeclaration;

import net.rim.protocol.pap.pap20.CancelMessage;

import com.sun.xml.bind.WhiteSpaceProcessor;

public class CancelMessageImpl implements CancelMessage, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject {

	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	// Constants
	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	
	/**
	 * Reference to the JAXB version class this class was generated against.
	 */
	public static final java.lang.Class jaxbVersionClass = net.rim.protocol.pap.pap20.impl.JAXBVersion.class;
	
	/**
	 * Shared by every instance. It stays null until createRawValidator first runs and is then
	 * reused by every later call.
	 */
	private static com.sun.msv.grammar.Grammar grammar;
	/**
	 * Supplies the value of getPrimaryInterface: the public interface this class implements.
	 */
	private final static Class PRIMARY_INTERFACE_CLASS() {return CancelMessage.class;}
	
	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	// Fields
	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	
	/*
	 *     Required: push-id
	 */
	public java.lang.String pushId;
	/*
	 *     ZeroOrMore: address
	 */
	public com.sun.xml.bind.util.ListImpl addresses = null;
	
	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	// RIElement implementation methods
	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	
	public java.lang.String ____jaxb_ri____getNamespaceURI() {
		// Must stay consistent with the namespace URI the Unmarshaller compares against when it
		// matches cancel-message.
		return "";
	}
	
	public java.lang.String ____jaxb_ri____getLocalName() {
		// Must match the literal the Unmarshaller tests in state 0 and the name serializeBody
		// passes to startElement.
		return "cancel-message";
	}
	
	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	// PUBLIC METHODS
	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	
	/*
	 *     Required: push-id
	 */
	public java.lang.String getPushId() {
		return pushId;
	}
	
	/*
	 *     Required: push-id
	 */
	public void setPushId(java.lang.String value) {
		// Stores the value exactly as given, unlike the Unmarshaller's private setPushId, which
		// applies whitespace replacement first.
		pushId = value;
	}
	
	/*
	 *     ZeroOrMore: address
	 */
	public com.sun.xml.bind.util.ListImpl getAddresses() {
		// The list is created on first access, so callers always get a non-null list whose
		// additions land directly in this object. The serializer methods read the field itself and
		// treat null as zero addresses, so serializing never allocates a list.
		if(addresses == null) {
			addresses = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
		}
		return addresses;
	}
	
	public java.util.List getAddress() {
		// Returns the same list instance as getAddresses, only typed as java.util.List.
		return getAddresses();
	}
	
	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	// UnmarshallableObject and XMLSerializable implementation methods
	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	
	public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
		// Each call makes a new handler that writes into this instance.
		return new Unmarshaller(this, context);
	}
	
	public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
		throws org.xml.sax.SAXException
	{
		// The size is read once here and used as the bound for all three passes below.
		int addressesN = 0;
		if(addresses != null) {
			addressesN = addresses.size();
		}
		context.startElement("", "cancel-message");
		// First of three passes over the same addresses. Each pass calls a different child*
		// method, and endNamespaceDecls and endAttributes separate them, so each child's
		// contribution lands in the matching phase of the element.
		for( int idx=0; idx != addressesN; ++idx )
			context.childAsURIs((com.sun.xml.bind.JAXBObject)addresses.get(idx),"Address");
		context.endNamespaceDecls();
		
		// push-id is always written as an attribute, whatever pushId holds.
		context.startAttribute("","push-id");
		try {
			context.text(pushId,"PushId");
		} catch (java.lang.Exception e) {
			// A conversion exception is not rethrown here; it is passed to
			// Util.handlePrintConversionException together with this object and the serializer.
			net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this,e,context);
		}
		context.endAttribute();
		
		// Second pass: children add their attributes after push-id and before endAttributes closes
		// the attribute phase.
		for( int idx=0; idx != addressesN; ++idx )
			context.childAsAttributes((com.sun.xml.bind.JAXBObject)addresses.get(idx),"Address");
		
		context.endAttributes();
		// Third pass writes each address as element content, in list order, before the element is
		// closed.
		for( int idx=0; idx != addressesN; ++idx )
			context.childAsBody((com.sun.xml.bind.JAXBObject)addresses.get(idx),"Address");
		context.endElement();
	}
	
	public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
		throws org.xml.sax.SAXException
	{
		int addressesN = 0;
		if(addresses != null) {
			addressesN = addresses.size();
		}
	}
	
	public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
		throws org.xml.sax.SAXException
	{
		int addressesN = 0;
		if(addresses != null) {
			addressesN = addresses.size();
		}
	}
	
	public Class getPrimaryInterface() {
		return PRIMARY_INTERFACE_CLASS();
	}
	
	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	// ValidatableObject implementation methods
	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	
	public DocumentDeclaration createRawValidator() {
		if(grammar==null)
			grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
			(""));
		// Every call wraps the one cached grammar in a fresh REDocumentDeclaration.
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
	}

    /**
     * States are 0 (waiting for the cancel-message start), 1 (push-id not yet read), 2 (inside a
     * push-id attribute event, waiting for its text), 3 (text stored, waiting for the attribute
     * end), 4 (first address position), 5 (more addresses or the closing tag), and 6 (finished, so
     * events return to the parent handler).
     */
    public static class Unmarshaller extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl {

    	public Unmarshaller(net.rim.protocol.pap.pap20.impl.CancelMessageImpl cancelMessage, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
    		super(context, "-------");
    		// Every value read during unmarshalling is written through this reference, so the
    		// target object is fixed when the handler is built.
    		this.cancelMessage=cancelMessage;
    	}
    	public Unmarshaller(net.rim.protocol.pap.pap20.impl.CancelMessageImpl cancelMessage, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
    		this(cancelMessage, context);
    		// Lets a caller start the machine at a given state instead of the initial one. This
    		// assignment overrides whatever the two-argument constructor left in state.
    		this.state=startState;
    	}
    	public Object owner() {
    		return cancelMessage;
    	}

    	public final net.rim.protocol.pap.pap20.impl.CancelMessageImpl cancelMessage;

    	public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
    		throws org.xml.sax.SAXException
    	{
    		while(true) {
    			switch(state) {
    				case 6:
    					// After the closing tag, any further element start belongs to the
    					// enclosing content, so it is passed back to the parent handler.
    					revertToParentFromEnterElement(___uri, ___local, ___qname,__atts);
    					return;
    				case 0:
    					// Names are compared by reference with ==, so a match needs the context to
    					// deliver the same String instances as these literals. The element's
    					// attributes are pushed so that state 1 can look up push-id from them.
    					if( "cancel-message" == ___local && "" == ___uri ) {
    						context.pushAttributes(__atts, false);
    						state=1;
    						return;
    					}
    					break;
    				case 1:
    					{
    						// An element event in state 1 means push-id did not arrive as
    						// attribute events, so it is looked up in the pushed set and consumed
    						// with eatAttribute. If it is found, the case falls through into case
    						// 4 with the same event, so the first address start both sets push-id
    						// and gets collected. If it is missing, break hands the event to
    						// super.enterElement.
    						int pushIdIndex=context.getAttribute("", "push-id");
    						if(pushIdIndex>=0) {
    							setPushId(context.eatAttribute(pushIdIndex));
    							state=4;
    						} else {
    							break;
    						}
    					}

    				case 4:
    					if( "address" == ___local && "" == ___uri ) {
    						// The spawned AddressImpl is added to the list right away. The 5
    						// passed along is the state that accepts more addresses, so repeated
    						// address elements keep looping here.
    						cancelMessage.getAddresses().add((net.rim.protocol.pap.pap20.impl.AddressImpl)spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.AddressImpl.class) ,5,___uri, ___local, ___qname,__atts));
    						return;
    					}
    					// A non-address element at position 4 moves to 5 and falls through, so the
    					// same event is checked again in case 5.
    					state=5;
    				case 5:
    					if( "address" == ___local && "" == ___uri ) {
    						cancelMessage.getAddresses().add((net.rim.protocol.pap.pap20.impl.AddressImpl)spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.AddressImpl.class) ,5,___uri, ___local, ___qname,__atts));
    						return;
    					}
    					// Anything that is neither an address nor handled above goes to
    					// super.enterElement.
    					break;
    				default: break;
    			}
    			super.enterElement(___uri, ___local, ___qname, __atts);
    			return;
    		}
    	}
    	public void leaveElement(String ___uri, String ___local, String ___qname)
    		throws org.xml.sax.SAXException
    	{
    		while(true) {
    			switch(state) {
    				case 6:
    					revertToParentFromLeaveElement(___uri, ___local, ___qname);
    					return;
    				case 5:
    					// Popping here balances the push made in state 0, and state 6 marks the
    					// element as finished.
    					if( "cancel-message" == ___local && "" == ___uri ) {
    						context.popAttributes();
    						state=6;
    						return;
    					}
    					break;
    				case 1:
    					{
    						// A closing tag in state 1 means an element with no children. For
    						// example, closing a cancel-message whose only attribute is
    						// push-id="p" takes push-id here and falls into case 4. Case 4 sets
    						// state 5 and continues the loop, so the same event reaches case 5,
    						// pops the attributes and ends in state 6.
    						int pushIdIndex=context.getAttribute("", "push-id");
    						if(pushIdIndex>=0) {
    							setPushId(context.eatAttribute(pushIdIndex));
    							state=4;
    						} else {
    							break;
    						}
    					}

    				case 4:
    					// State 4 has no check of its own on leave. Moving to 5 and continuing
    					// re-dispatches the event to case 5.
    					state=5;
    					continue;
    				default: break;
    			}
    			super.leaveElement(___uri, ___local, ___qname);
    			return;
    		}
    	}
    	public void enterAttribute(String ___uri, String ___local, String ___qname)
    		throws org.xml.sax.SAXException
    	{
    		while(true) {
    			switch(state) {
    				case 6:
    					revertToParentFromEnterAttribute(___uri, ___local, ___qname);
    					return;
    				case 1:
    					// A push-id attribute event in state 1 means the value will arrive as
    					// text, which state 2 waits for.
    					if( "push-id" == ___local && "" == ___uri ) {
    						state=2;
    						return;
    					}
    					break;
    				case 4:
    					// Reached from state 4 or by falling through from case 1. The state
    					// becomes 5, but the event still ends at super.enterAttribute through
    					// default.
    					state=5;
    				default: break;
    			}
    			super.enterAttribute(___uri, ___local, ___qname);
    			return;
    		}
    	}
    	public void leaveAttribute(String ___uri, String ___local, String ___qname)
    		throws org.xml.sax.SAXException
    	{
    		while(true) {
    			switch(state) {
    				case 6:
    					revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
    					return;
    				case 3:
    					// Ending the push-id attribute after its text was stored moves on to the
    					// address position.
    					if( "push-id" == ___local && "" == ___uri ) {
    						state=4;
    						return;
    					}
    					break;
    				case 1:
    					{
    						int pushIdIndex=context.getAttribute("", "push-id");
    						if(pushIdIndex>=0) {
    							setPushId(context.eatAttribute(pushIdIndex));
    							state=4;
    						} else {
    							break;
    						}
    					}

    				case 4:
    					// From 4, directly or by falling through from case 1, the state becomes 5
    					// and the event still reaches super.leaveAttribute.
    					state=5;
    				default: break;
    			}
    			super.leaveAttribute(___uri, ___local, ___qname);
    			return;
    		}
    	}
    	public void handleText(String value)
    		throws org.xml.sax.SAXException
    	{
    		try {
    			while(true) {
    				switch(state) {
    					case 6:
    						revertToParentFromText(value);
    						return;
    					case 2:
    						// Text in state 2 is the push-id value delivered through attribute
    						// events. It is stored after whitespace replacement, and state 3 then
    						// waits for the attribute end.
    						setPushId(value);
    						state=3;
    						return;
    					case 1:
    						{
    							int pushIdIndex=context.getAttribute("", "push-id");
    							if(pushIdIndex>=0) {
    								setPushId(context.eatAttribute(pushIdIndex));
    								state=4;
    							} else {
    								// Unlike the element and attribute handlers, text in state 1
    								// with no push-id attribute is dropped here and never reaches
    								// the superclass.
    								return;
    							}
    						}

    					case 4:
    						// From 4 the text moves the state to 5 and is then ignored, as is text
    						// in any state without a case. This method never calls
    						// super.handleText.
    						state=5;
    					default: break;
    				}
    				return;
    			}
    		} catch (RuntimeException e) {
    			// RuntimeExceptions raised while text is processed are passed to
    			// handleUnexpectedTextException with the offending value. SAXException is not
    			// caught here.
    			handleUnexpectedTextException(value, e);
    		}
    	}

    	/** Sets the value of "pushId" property.*/
    	private void setPushId(java.lang.String value) throws org.xml.sax.SAXException {
    		try{
    		// WhiteSpaceProcessor.replace turns each tab, carriage return and line feed into a
    		// space without collapsing runs, so "a\tb" becomes "a b". This writes the field
    		// directly, bypassing the public setter.
    		cancelMessage.pushId=WhiteSpaceProcessor.replace(value);
    		} catch (Exception e) {
    			handleParseConversionException(e);
    		}
    	}
    }

}
