package net.rim.protocol.http.content.transcoder.configuration.impl;

import com.sun.xml.bind.JAXBObject;

import net.rim.protocol.http.content.transcoder.configuration.MappingPriority;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

/**
 * Implementation of the mapping-priority element.
 */
public class MappingPriorityImpl extends net.rim.protocol.http.content.transcoder.configuration.impl.MappingPriorityTypeImpl implements MappingPriority, com.sun.xml.bind.RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public static final Class jaxbVersionClass = JAXBVersion.class;
    /**
     * Stays null until createRawValidator first runs, which then fills it.
     */
    private static com.sun.msv.grammar.Grammar schemaGrammar = null;

    /**
     * This namespace and the local name below give the element name that serializeBody writes as
     * its start tag.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "mapping-priority";
    }

    /**
     * Each call builds a new handler tied to this instance and the given context.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new MappingPriorityImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("http://www.blackberry.net", "mapping-priority");
        // The serializer needs namespace URIs, then attributes, then child content, and each phase
        // must be closed before the next starts.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Left empty because serializeBody writes this element's attributes and namespaces inside its
     * own start tag, so a parent calling these methods gets nothing added.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    public Class getPrimaryInterface() {
        return (MappingPriority.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is deserialized once and shared by all instances
        if (schemaGrammar == null) schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        // Every call returns a new declaration that wraps the same cached grammar.
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaGrammar);
    }

    private static final Class PRIMARY_INTERFACE_CLASS() { return MappingPriority.class; }

}
