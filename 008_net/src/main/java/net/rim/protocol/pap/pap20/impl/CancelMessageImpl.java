package net.rim.protocol.pap.pap20.impl;

import com.sun.msv.verifier.DocumentDeclaration;

import net.rim.protocol.pap.pap20.CancelMessage;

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
	
	private static com.sun.msv.grammar.Grammar grammar;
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
		return "";
	}
	
	public java.lang.String ____jaxb_ri____getLocalName() {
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
	public java.lang.String getRequestId() {
		return pushId;
	}
	
	/*
	 *     Required: push-id
	 */
	public void setRequestId(java.lang.String value) {
		pushId = value;
	}
	
	/*
	 *     ZeroOrMore: address
	 */
	public com.sun.xml.bind.util.ListImpl getAddresses() {
		if(addresses == null) {
			addresses = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
		}
		return addresses;
	}
	
	public java.util.List getItems() {
		return getAddresses();
	}
	
	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	// UnmarshallableObject and XMLSerializable implementation methods
	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	
	public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
		return new CancelMessageImpl$Unmarshaller(this, context);
	}
	
	public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
		throws org.xml.sax.SAXException
	{
		int addressesN = 0;
		if(addresses != null) {
			addressesN = addresses.size();
		}
		context.startElement("", "cancel-message");
		for( int idx=0; idx != addressesN; ++idx )
			context.childAsURIs((com.sun.xml.bind.JAXBObject)addresses.get(idx),"Address");
		context.endNamespaceDecls();
		
		context.startAttribute("","push-id");
		try {
			context.text(pushId,"PushId");
		} catch (java.lang.Exception e) {
			net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this,e,context);
		}
		context.endAttribute();
		
		for( int idx=0; idx != addressesN; ++idx )
			context.childAsAttributes((com.sun.xml.bind.JAXBObject)addresses.get(idx),"Address");
		
		context.endAttributes();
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
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
	}
}
