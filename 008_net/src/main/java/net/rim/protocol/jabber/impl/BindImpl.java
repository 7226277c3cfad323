/*
 * Wraps the content model inherited from BindTypeImpl in a "bind" element with an empty namespace
 * URI. Serialization opens that element and then calls the superclass's URI, attribute and body
 * writers. Unmarshalling goes to a separate handler bound to this object, and validation builds a
 * checker from a grammar cached in a static field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Bind;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

/**
 * Implementation of <tt>net.rim.protocol.jabber.Bind</tt>.
 */
public class BindImpl extends BindTypeImpl implements Bind, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

	private static final Class interfaceClass() {
		return net.rim.protocol.jabber.Bind.class;
	}

	public String ____jaxb_ri____getNamespaceURI() {
		return "";
	}

	public String ____jaxb_ri____getLocalName() {
		return "bind";
	}

	public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
		return new BindImpl$Unmarshaller(this, context);
	}

	/**
	 * The calls go in a fixed order: open the element, declare namespaces, endNamespaceDecls,
	 * write attributes, endAttributes, write the body, close. This order closes each phase before
	 * the next begins, and super is named explicitly so the empty overrides below do not suppress
	 * the inherited output.
	 */
	public void serializeBody(XMLSerializer context) throws SAXException {
		context.startElement("", "bind");
		super.serializeURIs(context);
		context.endNamespaceDecls();
		super.serializeAttributes(context);
		context.endAttributes();
		super.serializeBody(context);
		context.endElement();
	}

	/**
	 * This override emits nothing, and serializeURIs below does the same. The element's attributes
	 * and namespaces are written only inside serializeBody through the superclass versions.
	 */
	public void serializeAttributes(XMLSerializer context) throws SAXException {
	}

	public void serializeURIs(XMLSerializer context) throws SAXException {
	}

	public Class getPrimaryInterface() {
		return net.rim.protocol.jabber.Bind.class;
	}

	/**
	 * On the first call, the grammar is deserialized from the embedded schema string and cached in
	 * the static field. Every later call reuses it and only wraps it in a new
	 * REDocumentDeclaration.
	 */
	public DocumentDeclaration createRawValidator() {
		if (grammar == null) {
			grammar = SchemaDeserializer.deserialize("");
		}
		return new REDocumentDeclaration(grammar);
	}
	
	/**
	 * Set in the static initializer to the JAXBVersion class of this package.
	 */
	public static final Class jaxbVersion;
	private static Grammar grammar;
	
	static  {
		jaxbVersion = net.rim.protocol.jabber.impl.JAXBVersion.class;
	}
}
