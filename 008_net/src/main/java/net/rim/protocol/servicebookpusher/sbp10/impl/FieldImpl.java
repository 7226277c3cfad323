package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.servicebookpusher.sbp10.Field;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

// Implementation of net.rim.protocol.servicebookpusher.sbp10.Field
public class FieldImpl extends FieldTypeImpl implements Field, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public final static java.lang.Class version = JAXBVersion.class;

    
    private static com.sun.msv.grammar.Grammar grammar;
    
    public FieldImpl() {
        super();
    }
    
    
    private static java.lang.Class fieldClass() {
        return Field.class;
    }
    public String ____jaxb_ri____getNamespaceURI() {
        return "http://www.blackberry.net";
    }
    
    public String ____jaxb_ri____getLocalName() {
        return "Field";
    }
    
    @Override
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new FieldImpl$Unmarshaller(this, context);
    }
    
    @Override
    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("http://www.blackberry.net", "Field");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeBody(context);
        context.endElement();
        
        
    }
    @Override
    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        
    }
    @Override
    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        
    }
    
    @Override
    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.servicebookpusher.sbp10.Field.class;
    }
    
    @Override
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if(grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize(
                "" );
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }
}
