package net.rim.protocol.pap.pap10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import net.rim.protocol.pap.pap10.StatusqueryMessage;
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
    public final static java.lang.Class jaxbVersionClass = net.rim.protocol.pap.pap10.impl.JAXBVersion.class;
    private static Grammar schemaGrammar;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return StatusqueryMessage.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "statusquery-message";
    }

    public String getMessageId() {
        return pushId;
    }

    public void setMessageId(String internal_value) {
        pushId = internal_value;
    }

    public ListImpl getAddresses() {
        if (addresses == null) {
            addresses = new ListImpl(new ArrayList());
        }
        return addresses;
    }

    public List getMessageIds() {
        return getAddresses();
    }


    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StatusqueryMessageImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context) throws SAXException {
        final java.util.List addressList = addresses;
        final int addressCount = (addresses == null) ? 0 : addresses.size();
        context.startElement("", "statusquery-message");
        int idx = 0;
        while (idx != addressCount) {
            context.childAsURIs(((JAXBObject) addressList.get(idx++)), "Address");
        }
        context.endNamespaceDecls();
        context.startAttribute("", "push-id");
        try {
            context.text(this.pushId, "PushId");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        idx = 0;
        while (idx != addressCount) {
            context.childAsAttributes(((JAXBObject) addressList.get(idx++)), "Address");
        }
        context.endAttributes();
        idx = 0;
        while (idx != addressCount) {
            context.childAsBody(((JAXBObject) addressList.get(idx++)), "Address");
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context) throws SAXException {
        final java.util.List addressList = addresses;
        final int addressCount = (addresses == null) ? 0 : addresses.size();
        int idx = 0;
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
        final java.util.List addressList = addresses;
        final int addressCount = (addresses == null) ? 0 : addresses.size();
        int idx = 0;
    }

    public java.lang.Class getPrimaryInterface() {
        return StatusqueryMessage.class;
    }

    public DocumentDeclaration createRawValidator() {
        if (schemaGrammar == null) {
            schemaGrammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaGrammar);
    }
}
