package net.rim.protocol.pap.pap10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.List;

import net.rim.protocol.pap.pap10.PushResponse;
import net.rim.protocol.pap.pap10.ResponseResult;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

public class PushResponseImpl implements PushResponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    public com.sun.xml.bind.util.ListImpl progressNotes;
    public String senderName;
    public String pushId;
    public String senderAddress;
    public String replyTime;
    public ResponseResult responseResult;
    public final static java.lang.Class version = (net.rim.protocol.pap.pap10.impl.JAXBVersion.class);
    private static Grammar grammar;

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "push-response";
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new PushResponseImpl$Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        final int idx1 = 0;
        final int len1 = ((this.progressNotes == null)?0 :this.progressNotes.size());
        context.startElement("", "push-response");
        int idx_0 = 0;
        for (; idx_0 != len1; idx_0 += 1) {
            context.childAsURIs(((JAXBObject) this.progressNotes.get(idx_0)), "ProgressNote");
        }
        context.childAsURIs(((JAXBObject) this.responseResult), "ResponseResult");
        context.endNamespaceDecls();
        int idx_1 = 0;
        if (this.replyTime!= null) {
            context.startAttribute("", "reply-time");
            try {
                context.text(this.replyTime, "ReplyTime");
            } catch (java.lang.Exception ex_4) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, ex_4, context);
            }
            context.endAttribute();
        }
        if (this.senderName!= null) {
            context.startAttribute("", "sender-name");
            try {
                context.text(this.senderName, "SenderName");
            } catch (java.lang.Exception ex_5) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, ex_5, context);
            }
            context.endAttribute();
        }
        if (this.senderAddress!= null) {
            context.startAttribute("", "sender-address");
            try {
                context.text(this.senderAddress, "SenderAddress");
            } catch (java.lang.Exception ex_6) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, ex_6, context);
            }
            context.endAttribute();
        }
        context.startAttribute("", "push-id");
        try {
            context.text(this.pushId, "PushId");
        } catch (java.lang.Exception ex_7) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, ex_7, context);
        }
        context.endAttribute();
        int idx_2 = 0;
        for (; idx_2 != len1; idx_2 += 1) {
            context.childAsAttributes(((JAXBObject) this.progressNotes.get(idx_2)), "ProgressNote");
        }
        context.childAsAttributes(((JAXBObject) this.responseResult), "ResponseResult");
        context.endAttributes();
        int idx_4 = 0;
        for (; idx_4 != len1; idx_4 += 1) {
            context.childAsBody(((JAXBObject) this.progressNotes.get(idx_4)), "ProgressNote");
        }
        context.childAsBody(((JAXBObject) this.responseResult), "ResponseResult");
        context.endElement();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        final int idx1 = 0;
        final int len1 = ((this.progressNotes == null)?0 :this.progressNotes.size());
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        final int idx1 = 0;
        final int len1 = ((this.progressNotes == null)?0 :this.progressNotes.size());
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.pap.pap10.PushResponse.class);
    }

    private final static java.lang.Class pushResponseClass() {
        return (net.rim.protocol.pap.pap10.PushResponse.class);
    }

    public String getMessageId() {
        return this.pushId;
    }

    public void setMessageId(String value) {
        this.pushId = value;
    }

    public net.rim.protocol.pap.pap10.ResponseResult getResult() {
        return this.responseResult;
    }

    public void setResult(net.rim.protocol.pap.pap10.ResponseResult value) {
        this.responseResult = value;
    }

    public String getReason() {
        return this.senderName;
    }

    public void setReason(String value) {
        this.senderName = value;
    }

    public String getTimestamp() {
        return this.replyTime;
    }

    public void setTimestamp(String value) {
        this.replyTime = value;
    }

    public com.sun.xml.bind.util.ListImpl getProgressNotes() {
        if (this.progressNotes == null) {
            this.progressNotes = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        }
        return this.progressNotes;
    }

    public List getDetails() {
        return this.getProgressNotes();
    }

    public String getStatus() {
        return this.senderAddress;
    }

    public void setStatus(String value) {
        this.senderAddress = value;
    }


}
