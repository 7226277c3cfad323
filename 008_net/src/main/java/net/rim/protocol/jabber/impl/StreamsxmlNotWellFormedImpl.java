/*
 * Holds the text content of the xml-not-well-formed element and links it to the JAXB-style
 * runtime. For unmarshalling, createUnmarshaller passes this object to
 * StreamsxmlNotWellFormedImpl$Unmarshaller, which fills value. For marshalling, serializeBody
 * writes the same name and empty namespace that the two ____jaxb_ri____ methods report. Validation
 * uses a grammar that is cached in a static field on first use.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StreamsxmlNotWellFormed;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;

public class StreamsxmlNotWellFormedImpl implements StreamsxmlNotWellFormed, RIElement, JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, ValidatableObject {

    /**
     * The element text. The unmarshaller assigns it directly, and it stays null when the
     * no-argument constructor is used.
     */
    public java.lang.String value;

    public final static java.lang.Class jaxbVersionClass = JAXBVersion.class ;

    private static com.sun.msv.grammar.Grammar grammar;


    public StreamsxmlNotWellFormedImpl() {
        super();
    }

    public StreamsxmlNotWellFormedImpl(String _Value) {
        super();
        this.value = _Value;
    }

    private static final java.lang.Class getStreamsxmlNotWellFormedClass() {
        return StreamsxmlNotWellFormed.class ;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "xml-not-well-formed";
    }

    public java.lang.String getValue() {
        return value;
    }

    public void setValue(java.lang.String value) {
        this.value = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new StreamsxmlNotWellFormedImpl$Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException {
        // Namespace declarations and attributes are closed straight after the start tag and before
        // the text. This matches serializeAttributes and serializeURIs, which write nothing.
        context.startElement("", "xml-not-well-formed");
        context.endNamespaceDecls();
        context.endAttributes();
        try {
            context.text(this.value, "Value");
        } catch (java.lang.Exception e) {
            // A print failure goes to the runtime handler. If that handler returns normally,
            // endElement still closes the element.
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException {
    }

    public Class getPrimaryInterface() {
        return StreamsxmlNotWellFormed.class;
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is loaded once and shared by all instances. Each call wraps it in a new
        // REDocumentDeclaration.
        if( grammar == null ) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

}
