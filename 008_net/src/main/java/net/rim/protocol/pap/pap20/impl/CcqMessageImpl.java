package net.rim.protocol.pap.pap20.impl;

import net.rim.protocol.pap.pap20.Address;
import net.rim.protocol.pap.pap20.CcqMessage;

public class CcqMessageImpl implements CcqMessage, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject {

	public String appId;
	public Address address;
	public String queryId;
	public final static java.lang.Class jaxbVersion = net.rim.protocol.pap.pap20.impl.JAXBVersion.class;
	private static com.sun.msv.grammar.Grammar grammar;
	private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
		return (net.rim.protocol.pap.pap20.CcqMessage.class);
	}

	public String ____jaxb_ri____getNamespaceURI() {
		return "";
	}

	public String ____jaxb_ri____getLocalName() {
		return "ccq-message";
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String value) {
		appId = value;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address value) {
		address = value;
	}

	public String getQueryId() {
		return queryId;
	}

	public void setQueryId(String value) {
		queryId = value;
	}

	public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
		return new net.rim.protocol.pap.pap20.impl.CcqMessageImpl$Unmarshaller(this, context);
	}

	public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
			throws org.xml.sax.SAXException {
		context.startElement("", "ccq-message");
		context.childAsURIs(((com.sun.xml.bind.JAXBObject) address), "Address");
		context.endNamespaceDecls();
		if (queryId != null) {
			context.startAttribute("", "query-id");
			try {
				context.text(queryId, "QueryId");
			} catch (java.lang.Exception e) {
				net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
			}
			context.endAttribute();
		}
		if (appId != null) {
			context.startAttribute("", "app-id");
			try {
				context.text(appId, "AppId");
			} catch (java.lang.Exception e) {
				net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
			}
			context.endAttribute();
		}
		context.childAsAttributes(((com.sun.xml.bind.JAXBObject) address), "Address");
		context.endAttributes();
		context.childAsBody(((com.sun.xml.bind.JAXBObject) address), "Address");
		context.endElement();
	}

	public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
			throws org.xml.sax.SAXException {
	}

	public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
			throws org.xml.sax.SAXException {
	}

	public java.lang.Class getPrimaryInterface() {
		return (net.rim.protocol.pap.pap20.CcqMessage.class);
	}

	public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
		if (grammar == null) {
			grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
		}
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
	}

}
