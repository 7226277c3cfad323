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

import net.rim.protocol.pap.pap20.StatusqueryResponse;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class StatusqueryResponseImpl implements StatusqueryResponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {


    public ListImpl statusqueryResults;
    public String pushId;
    public final static Class jaxbVersionClass = JAXBVersion.class;
    private static Grammar grammar;

    public String ____jaxb_ri____getLocalName() {
        return "statusquery-response";
    }

    private static final Class getType() {
        return StatusqueryResponse.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String getPushId() {
        return this.pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public ListImpl getStatusqueryResults() {
        if (statusqueryResults == null) {
            statusqueryResults = new ListImpl(new ArrayList());
        }
        return statusqueryResults;
    }

    public List getItems() {
        return this.getStatusqueryResults();
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new StatusqueryResponseImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        JAXBObject i;
        int idx1 = 0;
        int len1;
        len1 = ((statusqueryResults == null)?0 :statusqueryResults.size());
        context.startElement("", "statusquery-response");
        int idx2 = idx1;
        while (idx2!= len1) {
            i = ((JAXBObject)statusqueryResults.get((idx2 ++)));
            context.childAsURIs(i, "StatusqueryResult");
        }
        context.endNamespaceDecls();
        context.startAttribute("", "push-id");
        try {
            context.text(pushId, "PushId");
        }
        catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        idx2 = idx1;
        while (idx2!= len1) {
            i = ((JAXBObject)statusqueryResults.get((idx2 ++)));
            context.childAsAttributes(i, "StatusqueryResult");
        }
        context.endAttributes();
        while (idx1!= len1) {
            i = ((JAXBObject)statusqueryResults.get((idx1 ++)));
            context.childAsBody(i, "StatusqueryResult");
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx1 = 0;
        int len1;
        len1 = ((statusqueryResults == null)?0 :statusqueryResults.size());
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx1 = 0;
        int len1;
        len1 = ((statusqueryResults == null)?0 :statusqueryResults.size());
    }

    public Class getPrimaryInterface() {
        return StatusqueryResponse.class;
    }

    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

}
