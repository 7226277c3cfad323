package net.rim.protocol.pap.pap20.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import net.rim.protocol.pap.pap20.CancelResponse;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class CancelResponseImpl implements CancelResponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    public String pushId;
    public ListImpl cancelResults;
    public final static Class jaxbVersion = JAXBVersion.class;
    private static Grammar grammar;
    
    private final static Class cancelResponseClass() {
        return (CancelResponse.class);
    }
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }
    
    public String ____jaxb_ri____getLocalName() {
        return "cancel-response";
    }
    
    public String getRequestId() {
        return (this.pushId);
    }
    
    public void setRequestId(String value) {
        this.pushId = value;
    }
    
    public ListImpl getCancelResults() {
        if (this.cancelResults == null) {
            this.cancelResults = new ListImpl(new ArrayList());
        }
        return this.cancelResults;
    }
    
    public List getItems() {
        return getCancelResults();
    }
    
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new CancelResponseImpl$Unmarshaller(this, context);
    }
    
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = ((this.cancelResults == null)?0:this.cancelResults.size());
        context.startElement("", "cancel-response");
        int idx2 = idx;
        while (idx2 != len) {
            context.childAsURIs(((JAXBObject) this.cancelResults.get(idx2++)), "CancelResult");
        }
        context.endNamespaceDecls();
        int idx_1 = idx;
        context.startAttribute("", "push-id");
        try {
            context.text(pushId, "PushId");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        while (idx_1 != len) {
            context.childAsAttributes(((JAXBObject) cancelResults.get(idx_1++)), "CancelResult");
        }
        context.endAttributes();
        while (idx != len) {
            context.childAsBody(((JAXBObject) cancelResults.get(idx++)), "CancelResult");
        }
        context.endElement();
    }
    
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = ((this.cancelResults == null)?0:this.cancelResults.size());
        
    }
    
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = ((this.cancelResults == null)?0:this.cancelResults.size());
        
    }
    
    public Class getPrimaryInterface() {
        return CancelResponse.class;
    }
    
    public DocumentDeclaration createRawValidator() {
        // the grammar is deserialized once and shared by all instances
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }
}
