/*
 * Wraps the content of TranscodersTypeImpl in a transcoders element for serialization,
 * unmarshalling and validation. serializeBody opens the element and calls the superclass versions
 * of the URI, attribute and body methods inside it. This class's own overrides of the URI and
 * attribute methods write nothing.
 */
package net.rim.protocol.http.content.transcoder.configuration.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.http.content.transcoder.configuration.Transcoders;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class TranscodersImpl
    extends TranscodersTypeImpl
    implements Transcoders, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public final static Class jaxbVersionClass = JAXBVersion.class;
    private static Grammar validationGrammar;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return Transcoders.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }

    public String ____jaxb_ri____getLocalName() {
        return "transcoders";
    }

    @Override
    public void serializeBody(final XMLSerializer context)
        throws SAXException
    {
        context.startElement("http://www.blackberry.net", "transcoders");
        // These super calls reach the type's methods directly, so its namespace URIs and
        // attributes end up inside this start tag even though the overrides below are empty.
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
    }

    /**
     * Empty because serializeBody already writes the type's attributes inside its own start tag,
     * so they are not emitted twice.
     */
    @Override
    public void serializeAttributes(final XMLSerializer context)
        throws SAXException
    {
    }

    @Override
    public void serializeURIs(final XMLSerializer context)
        throws SAXException
    {
    }

    @Override
    public Class getPrimaryInterface() {
        return Transcoders.class;
    }

    @Override
    public UnmarshallingEventHandler createUnmarshaller(final UnmarshallingContext context) {
        return new TranscodersImpl$Unmarshaller(this, context);
    }

    @Override
    public DocumentDeclaration createRawValidator() {
        // Uses the same lazy static caching as TranscoderNameImpl, but with this class's own
        // grammar field.
        if (validationGrammar == null) {
            validationGrammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(validationGrammar);
    }

}
