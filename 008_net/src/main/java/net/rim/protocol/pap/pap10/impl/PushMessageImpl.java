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

import net.rim.protocol.pap.pap10.PushMessage;
import net.rim.protocol.pap.pap10.QualityOfService;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.relaxng.datatype.Datatype;
import org.xml.sax.SAXException;

public class PushMessageImpl
    implements PushMessage, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public String pushId;
    public String ppgNotifyRequestedTo;
    public String deliverAfterTimestamp;
    public ListImpl addresses;
    public String sourceReference;
    public QualityOfService qualityOfService;
    public String deliverBeforeTimestamp;
    public String progressNotesRequested;
    public final static Class jaxbVersionClass = ((Class) net.rim.protocol.pap.pap10.impl.JAXBVersion.class );
    private static final Datatype primaryDatatype = net.rim.utility.jaxbruntime.Util.createDatatype("token", "true");
    private static final Datatype secondaryDatatype = net.rim.utility.jaxbruntime.Util.createDatatype("token", "false");
    private static Grammar grammar = null;

    private final static Class bean() {
        return ((Class) net.rim.protocol.pap.pap10.PushMessage.class );
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "push-message";
    }

    public String getMessageId() {
        return pushId;
    }

    public void setMessageId(String value) {
        pushId = value;
    }

    public String getBody() {
        return ppgNotifyRequestedTo;
    }

    public void setBody(String value) {
        ppgNotifyRequestedTo = value;
    }

    public String getContentType() {
        return deliverAfterTimestamp;
    }

    public void setContentType(String value) {
        deliverAfterTimestamp = value;
    }

    public ListImpl getAddresses() {
        if (addresses == null) {
            addresses = new ListImpl(new ArrayList());
        }
        return addresses;
    }

    public List getRecipients() {
        return getAddresses();
    }

    public String getSubject() {
        return sourceReference;
    }

    public void setSubject(String value) {
        sourceReference = value;
    }

    public QualityOfService getQualityOfService() {
        return qualityOfService;
    }

    public void setQualityOfService(QualityOfService value) {
        qualityOfService = value;
    }

    public String getTimestamp() {
        return deliverBeforeTimestamp;
    }

    public void setTimestamp(String value) {
        deliverBeforeTimestamp = value;
    }

    public String getExpiry() {
        return progressNotesRequested;
    }

    public void setExpiry(String value) {
        progressNotesRequested = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new PushMessageImpl$Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        boolean skip = false;
        int len2 = ((addresses == null)?0 :addresses.size());
        context.startElement("", "push-message");
        {
            int idx2 = 0;
            if (skip) {
            } else {
                if (progressNotesRequested!= null) {
                    Object o = progressNotesRequested;
                }
            }
            while (idx2 != len2) {
                context.childAsURIs(((JAXBObject) addresses.get(idx2++)), "Address");
            }
            idx2 = 1;
            while ((idx2 > 0)&&(qualityOfService!= null)) {
                context.childAsURIs(((JAXBObject) qualityOfService), "QualityOfService");
                idx2 -= 1;
            }
        }
        context.endNamespaceDecls();
        {
            int idx_0 = 0;
            if (sourceReference!= null) {
                context.startAttribute("", "source-reference");
                try {
                    context.text(sourceReference, "SourceReference");
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                context.endAttribute();
            }
            if (ppgNotifyRequestedTo!= null) {
                context.startAttribute("", "ppg-notify-requested-to");
                try {
                    context.text(ppgNotifyRequestedTo, "PpgNotifyRequestedTo");
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                context.endAttribute();
            }
            if (deliverAfterTimestamp!= null) {
                context.startAttribute("", "deliver-after-timestamp");
                try {
                    context.text(deliverAfterTimestamp, "DeliverAfterTimestamp");
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                context.endAttribute();
            }
            context.startAttribute("", "push-id");
            try {
                context.text(pushId, "PushId");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
            if (deliverBeforeTimestamp!= null) {
                context.startAttribute("", "deliver-before-timestamp");
                try {
                    context.text(deliverBeforeTimestamp, "DeliverBeforeTimestamp");
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
                context.endAttribute();
            }
            if (progressNotesRequested!= null) {
                context.startAttribute("", "progress-notes-requested");
                Object o = progressNotesRequested;
                if (o instanceof String) {
                    try {
                        context.text(progressNotesRequested, "ProgressNotesRequested");
                    } catch (Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                } else {
                    if (o instanceof String) {
                        try {
                            context.text(progressNotesRequested, "ProgressNotesRequested");
                        } catch (Exception e) {
                            Util.handlePrintConversionException(this, e, context);
                        }
                    } else {
                        Util.handleTypeMismatchError(context, this, "ProgressNotesRequested", o);
                    }
                }
                context.endAttribute();
            }
            while (idx_0 != len2) {
                context.childAsAttributes(((JAXBObject) addresses.get(idx_0++)), "Address");
            }
            idx_0 = 1;
            while ((idx_0 > 0)&&(qualityOfService!= null)) {
                context.childAsAttributes(((JAXBObject) qualityOfService), "QualityOfService");
                idx_0 -= 1;
            }
        }
        context.endAttributes();
        {
            int idx_1 = 0;
            while (idx_1!= len2) {
                context.childAsBody(((JAXBObject) addresses.get(idx_1++)), "Address");
            }
            idx_1 = 1;
            while ((idx_1 > 0)&&(qualityOfService!= null)) {
                context.childAsBody(((JAXBObject) qualityOfService), "QualityOfService");
                idx_1 -= 1;
            }
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        boolean skip = false;
        int len2 = ((addresses == null)?0 :addresses.size());
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        boolean skip = false;
        int len2 = ((addresses == null)?0 :addresses.size());
    }

    public Class getPrimaryInterface() {
        return ((Class) net.rim.protocol.pap.pap10.PushMessage.class );
    }

    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

    public static Datatype getPrimaryDatatype() {
        return primaryDatatype;
    }

    public static Datatype getSecondaryDatatype() {
        return secondaryDatatype;
    }

}
