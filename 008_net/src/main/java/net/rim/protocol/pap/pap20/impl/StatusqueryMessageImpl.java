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

import net.rim.protocol.pap.pap20.StatusqueryMessage;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class StatusqueryMessageImpl implements StatusqueryMessage, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {
    public String pushId;
    public ListImpl addresses;
    public static final Class jaxbVersionClass = JAXBVersion.class;
    private static Grammar grammar;

    private static final Class getStatusqueryMessageClass() {
        return StatusqueryMessage.class;
    }

    @Override // com.sun.xml.bind.RIElement
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    @Override // com.sun.xml.bind.RIElement
    public String ____jaxb_ri____getLocalName() {
        return "statusquery-message";
    }

    @Override // net.rim.protocol.pap.pap20.StatusqueryMessage
    public String getRequestId() {
        return this.pushId;
    }

    @Override // net.rim.protocol.pap.pap20.StatusqueryMessage
    public void setRequestId(String str) {
        this.pushId = str;
    }

    public ListImpl getAddresses() {
        if (this.addresses == null) {
            this.addresses = new ListImpl(new ArrayList());
        }
        return this.addresses;
    }

    @Override // net.rim.protocol.pap.pap20.StatusqueryMessage
    public List getItems() {
        return getAddresses();
    }

    @Override // net.rim.utility.jaxbruntime.UnmarshallableObject
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext unmarshallingContext) {
        return new StatusqueryMessageImpl$Unmarshaller(this, unmarshallingContext);
    }

    // The addresses are written in three passes: URIs, attributes, then body.
    @Override // net.rim.utility.jaxbruntime.XMLSerializable
    public void serializeBody(XMLSerializer xMLSerializer) throws SAXException {
        int i = 0;
        int size = this.addresses == null ? 0 : this.addresses.size();
        xMLSerializer.startElement("", "statusquery-message");
        int i1 = i;
        while (true) {
            int i2 = i1;
            if (i2 == size) {
                break;
            }
            i1 = i2 + 1;
            xMLSerializer.childAsURIs((JAXBObject) this.addresses.get(i2), "Address");
        }
        xMLSerializer.endNamespaceDecls();
        int i3 = i;
        xMLSerializer.startAttribute("", "push-id");
        try {
            xMLSerializer.text(this.pushId, "PushId");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, xMLSerializer);
        }
        xMLSerializer.endAttribute();
        while (true) {
            int i4 = i3;
            if (i4 == size) {
                break;
            }
            i3 = i4 + 1;
            xMLSerializer.childAsAttributes((JAXBObject) this.addresses.get(i4), "Address");
        }
        xMLSerializer.endAttributes();
        while (true) {
            int i5 = i;
            if (i5 == size) {
                xMLSerializer.endElement();
                return;
            } else {
                i = i5 + 1;
                xMLSerializer.childAsBody((JAXBObject) this.addresses.get(i5), "Address");
            }
        }
    }

    @Override // net.rim.utility.jaxbruntime.XMLSerializable
    public void serializeAttributes(XMLSerializer xMLSerializer) throws SAXException {
        int i = 0;
        int size = this.addresses == null ? 0 : this.addresses.size();
    }

    @Override // net.rim.utility.jaxbruntime.XMLSerializable
    public void serializeURIs(XMLSerializer xMLSerializer) throws SAXException {
        int i = 0;
        int size = this.addresses == null ? 0 : this.addresses.size();
    }

    @Override // net.rim.utility.jaxbruntime.ValidatableObject
    public Class getPrimaryInterface() {
        return getStatusqueryMessageClass();
    }

    @Override // net.rim.utility.jaxbruntime.ValidatableObject
    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }
}
