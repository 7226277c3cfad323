package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.pap.pap20.Address;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

public class AddressImpl implements Address, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    // java.lang.String
    // address-value
    public String address;
    public final static java.lang.Class version = (net.rim.protocol.pap.pap20.impl.JAXBVersion.class);

    private static com.sun.msv.grammar.Grammar grammar;


    private final static java.lang.Class testAddressInterface() {
        return net.rim.protocol.pap.pap20.Address.class;
    }

    /** Get the address-value property
     *
     * @return
     *     returns String
     */
    public String getValue() {
        return address;
    }

    /**
     * Get the namespace URI of this element.
     *
     * @return "" if the namespace is undefined.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    /**
     * Get the local part of this element.
     *
     * @return "address"
     */
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "address";
    }

    /** Set the address-value property
     *
     * @param value
     *     allowed object is String;
     */
    public void setValue(String value) {
        address = value;
    }

    /**
     * Obtain an unmarshaller that handles this element.
     *
     * @param context the unmarshalling context.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(final net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new AddressImpl$Unmarshaller(this , context);
    }

    public AddressImpl() {
        super();
    }

    public void serializeBody(final net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        context.startElement("" , "address");
        context.endNamespaceDecls();
        context.startAttribute("" , "address-value");
        try {
            context.text(address , "AddressValue");
        } catch (java.lang.Exception e) {
            // this error handler will report the error to the runtime
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this , e , context);

        }
        context.endAttribute();
        context.endAttributes();

        context.endElement();

    }

    public void serializeAttributes(final net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
    }

    public void serializeURIs(final net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.pap.pap20.Address.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

}
