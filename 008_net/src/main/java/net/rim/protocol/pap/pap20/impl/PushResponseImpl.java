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

import net.rim.protocol.pap.pap20.PushResponse;
import net.rim.protocol.pap.pap20.ResponseResult;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class PushResponseImpl implements PushResponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    public String pushId;
    public ListImpl progressNotes;
    public ResponseResult responseResult;
    public String senderAddress;
    public String senderName;
    public String replyTime;
    public final static Class jaxbVersion = JAXBVersion.class;
    private static Grammar grammar;

    private final static Class getPushResponseClass()
    {
        return PushResponse.class;
    }

    public String ____jaxb_ri____getNamespaceURI()
    {
        return "";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "push-response";
    }

    public String getPushId()
    {
        return pushId;
    }

    public void setPushId(String value)
    {
        pushId = (java.lang.String) value;
    }

    public ListImpl getProgressNotes()
    {
        if (progressNotes == null) {
            progressNotes = new ListImpl(new ArrayList());
        }
        return progressNotes;
    }

    public List getItems()
    {
        return getProgressNotes();
    }

    public ResponseResult getResponseResult()
    {
        return responseResult;
    }

    public void setResponseResult(ResponseResult value)
    {
        responseResult = ((net.rim.protocol.pap.pap20.ResponseResult) value);
    }

    public String getSenderAddress()
    {
        return senderAddress;
    }

    public void setSenderAddress(String value)
    {
        senderAddress = ((java.lang.String) value);
    }

    public String getSenderName()
    {
        return senderName;
    }

    public void setSenderName(String value)
    {
        senderName = ((java.lang.String) value);
    }

    public String getReplyTime()
    {
        return replyTime;
    }

    public void setReplyTime(String value)
    {
        replyTime = ((java.lang.String) value);
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new PushResponseImpl$Unmarshaller(this, context);
    }

    /**
     * Writes the element in three passes over the children: namespace URIs,
     * then attributes, then the body.
     */
    public void serializeBody(XMLSerializer target)
        throws SAXException
    {
        int idx = 0;
        int len = 0;
        if (progressNotes == null) {
            len = 0;
        } else {
            len = progressNotes.size();
        }
        target.startElement("", "push-response");
        idx = 0;
        while (idx!= len) {
            target.childAsURIs(((JAXBObject) progressNotes.get(idx++)), "ProgressNote");
        }
        target.childAsURIs(((JAXBObject) responseResult), "ResponseResult");
        target.endNamespaceDecls();
        idx = 0;
        if (replyTime!= null) {
            target.startAttribute("", "reply-time");
            try {
                target.text(replyTime, "ReplyTime");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, target);
            }
            target.endAttribute();
        }
        if (senderName!= null) {
            target.startAttribute("", "sender-name");
            try {
                target.text(senderName, "SenderName");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, target);
            }
            target.endAttribute();
        }
        if (senderAddress!= null) {
            target.startAttribute("", "sender-address");
            try {
                target.text(senderAddress, "SenderAddress");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, target);
            }
            target.endAttribute();
        }
        target.startAttribute("", "push-id");
        try {
            target.text(pushId, "PushId");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endAttribute();
        while (idx!= len) {
            target.childAsAttributes(((JAXBObject) progressNotes.get(idx++)), "ProgressNote");
        }
        target.childAsAttributes(((JAXBObject) responseResult), "ResponseResult");
        target.endAttributes();
        idx = 0;
        while (idx!= len) {
            target.childAsBody(((JAXBObject) progressNotes.get(idx++)), "ProgressNote");
        }
        target.childAsBody(((JAXBObject) responseResult), "ResponseResult");
        target.endElement();
    }

    public void serializeAttributes(XMLSerializer target)
        throws SAXException
    {
        int idx = 0;
        int len = 0;
        if (progressNotes == null) {
            len = 0;
        } else {
            len = progressNotes.size();
        }
    }

    public void serializeURIs(XMLSerializer target)
        throws SAXException
    {
        int idx = 0;
        int len = 0;
        if (progressNotes == null) {
            len = 0;
        } else {
            len = progressNotes.size();
        }
    }

    public Class getPrimaryInterface()
    {
        return PushResponse.class;
    }

    public DocumentDeclaration createRawValidator()
    {
        if (PushResponseImpl.grammar == null) {
            PushResponseImpl.grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(PushResponseImpl.grammar);
    }

}
