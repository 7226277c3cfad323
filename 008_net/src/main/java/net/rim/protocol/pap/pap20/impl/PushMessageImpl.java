package net.rim.protocol.pap.pap20.impl;

import java.util.List;

/**
 * Implementation of PushMessage bound to the push-message element.
 */
public class PushMessageImpl implements net.rim.protocol.pap.pap20.PushMessage, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject {

    public String pushId;
    public String ppgNotifyRequestedTo;
    public String deliverAfterTimestamp;
    public String replaceMethod;
    public com.sun.xml.bind.util.ListImpl addresses;
    public String replacePushId;
    public String sourceReference;
    public net.rim.protocol.pap.pap20.QualityOfService qualityOfService;
    public String deliverBeforeTimestamp;
    public String progressNotesRequested;

    public final static java.lang.Class jaxbVersionClass = net.rim.protocol.pap.pap20.impl.JAXBVersion.class;
    private final static org.relaxng.datatype.Datatype progressNotesFirstDatatype = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
    private final static org.relaxng.datatype.Datatype progressNotesSecondDatatype = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
    private final static org.relaxng.datatype.Datatype replaceMethodFirstDatatype = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");
    private final static org.relaxng.datatype.Datatype replaceMethodSecondDatatype = com.sun.xml.bind.unmarshaller.DatatypeDeserializer.deserialize("");

    private final static java.lang.Class pushMessageClass() {
        return net.rim.protocol.pap.pap20.PushMessage.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "push-message";
    }

    public String getRequestId() {
        return  this.pushId;
    }

    public void setRequestId(String _pushId) {
        this.pushId = _pushId;
    }

    public String getTarget() {
        return  this.ppgNotifyRequestedTo;
    }

    public void setTarget(String _ppgNotifyRequestedTo) {
        this.ppgNotifyRequestedTo = _ppgNotifyRequestedTo;
    }

    public String getContent() {
        return  this.deliverAfterTimestamp;
    }

    public void setContent(String _deliverAfterTimestamp) {
        this.deliverAfterTimestamp = _deliverAfterTimestamp;
    }

    public String getSender() {
        return  this.replaceMethod;
    }

    public void setSender(String _replaceMethod) {
        this.replaceMethod = _replaceMethod;
    }

    public com.sun.xml.bind.util.ListImpl getAddresses() {
        if ( this.addresses == null) {
            this.addresses = new com.sun.xml.bind.util.ListImpl( new java.util.ArrayList());
        }
        return  this.addresses;
    }

    public List getItems() {
        return getAddresses();
    }

    public String getPriority() {
        return  this.replacePushId;
    }

    public void setPriority(String _replacePushId) {
        this.replacePushId = _replacePushId;
    }

    public String getExpiry() {
        return  this.sourceReference;
    }

    public void setExpiry(String _sourceReference) {
        this.sourceReference = _sourceReference;
    }

    public String getDeliveryMode() {
        return  this.progressNotesRequested;
    }

    public void setDeliveryMode(String _progressNotesRequested) {
        this.progressNotesRequested = _progressNotesRequested;
    }

    public net.rim.protocol.pap.pap20.QualityOfService getQualityOfService() {
        return  this.qualityOfService;
    }

    public void setQualityOfService(net.rim.protocol.pap.pap20.QualityOfService _qualityOfService) {
        this.qualityOfService = _qualityOfService;
    }

    public String getTimeout() {
        return  this.deliverBeforeTimestamp;
    }

    public void setTimeout(String _deliverBeforeTimestamp) {
        this.deliverBeforeTimestamp = _deliverBeforeTimestamp;
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new net.rim.protocol.pap.pap20.impl.PushMessageImpl$Unmarshaller(this,context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {

        int idx1 = 0;
        int len1 = ((this.addresses == null)?0:this.addresses.size());
        int idx3 = 0;
        context.startElement("","push-message");
        int attributeIdx = idx1;
        if ( this.replaceMethod!= null) {
            String value = this.replaceMethod;
        }
        if ( this.progressNotesRequested!= null) {
            String value = this.progressNotesRequested;
        }
        int bodyIdx = idx3;
        while( idx1 != len1 ) {
            context.childAsURIs(((com.sun.xml.bind.JAXBObject)this.addresses.get(idx1++)),"Address");
        }
        int idx_3 = 1;
        if ( (idx_3 >0) && (this.qualityOfService!= null ) ) {
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) this.qualityOfService),"QualityOfService");
            idx_3 --;
        }
        context.endNamespaceDecls();
        if ( this.sourceReference!= null) {
            context.startAttribute("","source-reference");
            String value = this.sourceReference;
            try {
                context.text(value,"SourceReference");
            } catch( java.lang.Exception e ) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException( this, e, context);
            }
            context.endAttribute();
        }
        if ( this.ppgNotifyRequestedTo!= null) {
            context.startAttribute("","ppg-notify-requested-to");
            String value = this.ppgNotifyRequestedTo;
            try {
                context.text(value,"PpgNotifyRequestedTo");
            } catch( java.lang.Exception e ) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException( this, e, context);
            }
            context.endAttribute();
        }
        if ( this.deliverAfterTimestamp!= null) {
            context.startAttribute("","deliver-after-timestamp");
            String value = this.deliverAfterTimestamp;
            try {
                context.text(value,"DeliverAfterTimestamp");
            } catch( java.lang.Exception e ) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException( this, e, context);
            }
            context.endAttribute();
        }
        if ( this.replacePushId!= null) {
            context.startAttribute("","replace-push-id");
            String value = this.replacePushId;
            try {
                context.text(value,"ReplacePushId");
            } catch( java.lang.Exception e ) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException( this, e, context);
            }
            context.endAttribute();
        }
        if ( this.replaceMethod!= null) {
            context.startAttribute("","replace-method");
            String value = this.replaceMethod;
            if ((value instanceof java.lang.String)) {
                try {
                    context.text(this.replaceMethod,"ReplaceMethod");
                } catch( java.lang.Exception e ) {
                    net.rim.utility.jaxbruntime.Util.handlePrintConversionException( this, e, context);
                }
            } else {
                if ((value instanceof java.lang.String)) {
                    try {
                        context.text(this.replaceMethod,"ReplaceMethod");
                    } catch( java.lang.Exception e ) {
                        net.rim.utility.jaxbruntime.Util.handlePrintConversionException( this, e, context);
                    }
                } else {
                    net.rim.utility.jaxbruntime.Util.handleTypeMismatchError(context, this, "ReplaceMethod", value);
                }
            }
            context.endAttribute();
        }
        context.startAttribute("","push-id");
        try {
            context.text(this.pushId,"PushId");
        } catch( java.lang.Exception e ) {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException( this, e, context);
        }
        context.endAttribute();
        if ( this.deliverBeforeTimestamp!= null) {
            context.startAttribute("","deliver-before-timestamp");
            String value = this.deliverBeforeTimestamp;
            try {
                context.text(value,"DeliverBeforeTimestamp");
            } catch( java.lang.Exception e ) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException( this, e, context);
            }
            context.endAttribute();
        }
        if ( this.progressNotesRequested!= null) {
            context.startAttribute("","progress-notes-requested");
            String value = this.progressNotesRequested;
            if ((value instanceof java.lang.String)) {
                try {
                    context.text(this.progressNotesRequested,"ProgressNotesRequested");
                } catch( java.lang.Exception e ) {
                    net.rim.utility.jaxbruntime.Util.handlePrintConversionException( this, e, context);
                }
            } else {
                if ((value instanceof java.lang.String)) {
                    try {
                        context.text(this.progressNotesRequested,"ProgressNotesRequested");
                    } catch( java.lang.Exception e ) {
                        net.rim.utility.jaxbruntime.Util.handlePrintConversionException( this, e, context);
                    }
                } else {
                    net.rim.utility.jaxbruntime.Util.handleTypeMismatchError(context, this, "ProgressNotesRequested", value);
                }
            }
            context.endAttribute();
        }
        while( attributeIdx != len1 ) {
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject)this.addresses.get(attributeIdx++)),"Address");
        }
        int qosAttributeCount = 1;
        if ( (qosAttributeCount >0) && (this.qualityOfService!= null ) ) {
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) this.qualityOfService),"QualityOfService");
            qosAttributeCount --;
        }
        context.endAttributes();
        while( bodyIdx != len1 ) {
            context.childAsBody(((com.sun.xml.bind.JAXBObject)this.addresses.get(bodyIdx++)),"Address");
        }
        int qosBodyCount = 1;
        if ( (qosBodyCount >0) && (this.qualityOfService!= null ) ) {
            context.childAsBody(((com.sun.xml.bind.JAXBObject) this.qualityOfService),"QualityOfService");
            qosBodyCount --;
        }
        context.endElement();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {

        int idx1 = 0;
        int len1 = ((this.addresses == null)?0:this.addresses.size());
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {

        int idx1 = 0;
        int len1 = ((this.addresses == null)?0:this.addresses.size());
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.pap.pap20.PushMessage.class;
    }

    public static org.relaxng.datatype.Datatype progressNotesDatatypeFirst() {
        return progressNotesFirstDatatype;
    }

    public static org.relaxng.datatype.Datatype progressNotesDatatypeSecond() {
        return progressNotesSecondDatatype;
    }

    public static org.relaxng.datatype.Datatype replaceMethodDatatypeFirst() {
        return replaceMethodFirstDatatype;
    }

    public static org.relaxng.datatype.Datatype replaceMethodDatatypeSecond() {
        return replaceMethodSecondDatatype;
    }

    private static com.sun.msv.grammar.Grammar grammar;
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if( grammar == null )    grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

}
