package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.serializer.Util;
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.DatatypeConverter;

import net.rim.protocol.servicebookpusher.sbp10.ServiceCommand;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class ServiceCommandImpl implements ServiceCommand,RIElement,JAXBObject,UnmarshallableObject,XMLSerializable,ValidatableObject
{
    public short value;
    
    public ServiceCommandImpl() {
        
    }
    
    public ServiceCommandImpl( short value ) {
        this.value = value;
        _has_a_value = true;
    }
    
    public static final java.lang.Class jaxbVersion = JAXBVersion.class;

    
    private static final java.lang.Class serviceCommandClass() { return ServiceCommand.class; }
    
    public String ____jaxb_ri____getNamespaceURI() { return "http://www.blackberry.net"; }
    
    public String ____jaxb_ri____getLocalName() { return "ServiceCommand"; }
    
    public short getServiceCode() {
        return value;
    }
    
    public void setServiceCode( short value ) {
        this.value = value;
        _has_a_value = true;
    }


    
    public UnmarshallingEventHandler createUnmarshaller( UnmarshallingContext context ) {
        return new ServiceCommandImpl$Unmarshaller( this, context );
    }

    
    
    
    public void serializeBody( XMLSerializer extContext) throws SAXException {
        if(!_has_a_value)
            extContext.reportError(Util.createMissingObjectError(this,"Value"));
        
        extContext.startElement("http://www.blackberry.net","ServiceCommand");
        extContext.endNamespaceDecls();
        extContext.endAttributes();
        
        try {
            extContext.text( DatatypeConverter.printShort( value ), "Value" );
        } catch( java.lang.Exception e ) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException( this, e, extContext );
        }
        
        extContext.endElement();
    }


    
    
    
    public void serializeAttributes( XMLSerializer extContext) throws SAXException {
        
        if(!_has_a_value)
            extContext.reportError(Util.createMissingObjectError(this,"Value"));
        
    }


    
    
    
    public void serializeURIs( XMLSerializer extContext) throws SAXException {
        if(!_has_a_value)
            extContext.reportError(Util.createMissingObjectError(this,"Value"));
    }


    
    public java.lang.Class getPrimaryInterface() { return ServiceCommand.class; }


    private static Grammar grammar = null;
    
    
    public DocumentDeclaration createRawValidator() {
        if(grammar==null)
            grammar = SchemaDeserializer.deserialize(
            ""
              );
        return new REDocumentDeclaration(grammar);
    }

    
	public boolean _has_a_value = false;


}
