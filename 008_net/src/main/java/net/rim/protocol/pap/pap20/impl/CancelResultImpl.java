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

import net.rim.protocol.pap.pap20.CancelResult;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

/**
 * Implementation of the cancel-result message in the PAP protocol.  This contains the 
 * result code, an optional description and the address information it applies to.
 */
public class CancelResultImpl
    implements CancelResult, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    public static final Class jaxbVersion = JAXBVersion.class;
    public ListImpl addresses;
    public String code;
    public String desc;

    private static final Class cancelResultClass() { return CancelResult.class; }

    public String ____jaxb_ri____getNamespaceURI() { return ""; }

    public String ____jaxb_ri____getLocalName() { return "cancel-result"; }
    public ListImpl getAddresses() {
        if (addresses==null) {
            addresses = new ListImpl(new ArrayList());
        }
        return addresses;
    }
    public List getItems() {
        return getAddresses();
    }
    
    /**
     * {@inheritDoc}
     */
    public String getStatus() {
        return code;
    }
    
    /**
     * {@inheritDoc}
     */
    public void setStatus(String value) {
        code = value;
    }
    
    /**
     * {@inheritDoc}
     */
    public String getMessage() {
        return desc;
    }

    /**
     * {@inheritDoc}
     */
    public void setMessage(String value) {
        desc = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new CancelResultImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int addresses_size = ((this.addresses == null)?0:this.addresses.size());
        context.startElement("", "cancel-result");
        for (int i = 0; (i!= addresses_size); ++i) {
            context.childAsURIs(((JAXBObject) this.addresses.get(i)), "Address");
        }
        context.endNamespaceDecls();
        context.startAttribute("", "code");
        try {
            context.text(code, "Code");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        if (desc != null) {
            context.startAttribute("", "desc");
            try {
                context.text(desc, "Desc");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        for (int i = 0; (i!= addresses_size); ++i) {
            context.childAsAttributes(((JAXBObject) this.addresses.get(i)), "Address");
        }
        context.endAttributes();
        for (int i = 0; (i!= addresses_size); ++i) {
            context.childAsBody(((JAXBObject) this.addresses.get(i)), "Address");
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int addresses_size = ((this.addresses == null)?0:this.addresses.size());
        
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int addresses_size = ((this.addresses == null)?0:this.addresses.size());
        
    }

    public Class getPrimaryInterface() {
        return CancelResult.class;
    }

    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }
    private static Grammar grammar;
}
