/*
 * Holds the text content of an empty-namespace "invalid-namespace" element and converts it to and
 * from XML through the JAXB runtime interfaces it implements. For reading, createUnmarshaller
 * returns a handler that writes the public value field directly. For writing, serializeBody emits
 * the element with the value as its only text. No attributes or namespace URIs are written.
 * Validation uses a grammar that is loaded into a static field on the first createRawValidator
 * call.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.StreamsinvalidNamespace;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class StreamsinvalidNamespaceImpl implements StreamsinvalidNamespace, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    
    /**
     * Public so the unmarshaller can assign it directly. getValue and setValue use the same field,
     * which stays null until set.
     */
    public String value;
    public final static java.lang.Class jaxbVersionClass = JAXBVersion.class;
    private static Grammar grammar;
    
    public StreamsinvalidNamespaceImpl() {
        super();
    }
    
    public StreamsinvalidNamespaceImpl(String value) {
        super();
        this.value = value;
    }
    
    private static final java.lang.Class getInterfaceClass() {
        return StreamsinvalidNamespace.class;
    }
    
    /**
     * This method and the next give the element's name. They must agree with the names checked in
     * the unmarshaller and written in serializeBody.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }
    
    public String ____jaxb_ri____getLocalName() {
        return "invalid-namespace";
    }
    
    public String getValue() {
        return value;
    }
    
    public void setValue(String value) {
        this.value = value;
    }
    
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        // Each call returns a new handler in state 0, bound to this object.
        return new StreamsinvalidNamespaceImpl$Unmarshaller(this, context);
    }
    
    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The element is opened, and its empty namespace declarations and attributes are closed,
        // before the text is written.
        context.startElement("", "invalid-namespace");
        context.endNamespaceDecls();
        context.endAttributes();
        
        try {
            
            context.text(this.value, "Value");
            
        } catch (java.lang.Exception e) {
            // Conversion failures are reported through Util and not thrown, so endElement still
            // runs and the element is closed.
            Util.handlePrintConversionException(this, e, context);
        }
        
        context.endElement();
    }
    
    /**
     * Empty because the element has no attributes. serializeBody writes the whole element itself.
     */
    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }
    
    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }
    
    public java.lang.Class getPrimaryInterface() {
        return StreamsinvalidNamespace.class;
    }
    
    public DocumentDeclaration createRawValidator() {
        // The grammar is built on first use and kept in the static field, so later calls from any
        // instance reuse it.
        if (grammar == null)
            grammar = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(grammar);
    }
    
}
