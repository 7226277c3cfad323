/*
 * Serializes, unmarshals and validates the jabber:x:event element, while the inherited
 * EventxTypeImpl supplies the element's namespaces, attributes and content. Serialization wraps
 * that inherited output in a start and end tag. Unmarshalling uses a separate handler built for
 * this object on each call. Validation builds a document declaration over a grammar held in a
 * static field that is shared across instances.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.Eventx;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class EventxImpl
    extends EventxTypeImpl
    implements Eventx, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public static final Class jaxbImplVersion = JAXBVersion.class;
    private static Grammar __rngschema;

    private static final Class getEventxClass() {
        return Eventx.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "jabber:x:event";
    }

    public String ____jaxb_ri____getLocalName() {
        return "";
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new EventxImpl$Unmarshaller(this, context);
    }

    /**
     * The calls run in a fixed order: open the element, write the namespace declarations, end
     * them, write the attributes, end them, write the body, and close the element. Each part comes
     * from super because this class's own serializeURIs and serializeAttributes overrides are
     * empty.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException {
        context.startElement("jabber:x:event", "");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException {
    }

    public Class getPrimaryInterface() {
        return Eventx.class;
    }

    public DocumentDeclaration createRawValidator() {
        // The grammar is deserialized on the first call only, and later calls reuse it. Each call
        // still returns a new REDocumentDeclaration over the shared grammar.
        if (__rngschema == null) {
            __rngschema = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(__rngschema);
    }
}
