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

import net.rim.protocol.pap.pap10.CancelResponse;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class CancelResponseImpl implements CancelResponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public String pushId;
    public ListImpl cancelResults;
    public final static Class versionClass = net.rim.protocol.pap.pap10.impl.JAXBVersion.class;
    private static Grammar grammar;

    private final static Class primaryInterfaceClass() {
        return (net.rim.protocol.pap.pap10.CancelResponse.class);
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "cancel-response";
    }

    public String getMessageId() {
        return pushId;
    }

    public void setMessageId(String value) {
        this.pushId = value;
    }

    public ListImpl getCancelResults() {
        if (cancelResults == null) {
            cancelResults = new ListImpl(new ArrayList());
        }
        return cancelResults;
    }

    public List getMessageIds() {
        return getCancelResults();
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new CancelResponseImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = ((int) 0);
        int len = cancelResults == null?0 :cancelResults.size();
        context.startElement("", "cancel-response");
        while (idx!= len) {
            context.childAsURIs(((JAXBObject) cancelResults.get(idx ++)), "CancelResult");
        }
        context.endNamespaceDecls();
        idx = 0;
        context.startAttribute("", "push-id");
        try {
            context.text(pushId, "PushId");
        }
        catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        while (idx!= len) {
            context.childAsAttributes(((JAXBObject) cancelResults.get(idx ++)), "CancelResult");
        }
        context.endAttributes();
        idx = 0;
        while (idx!= len) {
            context.childAsBody(((JAXBObject) cancelResults.get(idx ++)), "CancelResult");
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = ((int) 0);
        int len = cancelResults == null?0 :cancelResults.size();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = ((int) 0);
        int len = cancelResults == null?0 :cancelResults.size();
    }

    public Class getPrimaryInterface() {
        return (net.rim.protocol.pap.pap10.CancelResponse.class);
    }

    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

}
