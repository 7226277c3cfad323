/*
 * Maps the push-message element onto eight string attributes, a list of address children and an
 * optional quality-of-service child. serializeBody writes the element in three passes over the
 * children: namespace URIs, then attributes, then bodies, with this element's own attributes
 * placed before the child attributes. The nested Unmarshaller is a state machine driven by SAX
 * events. It reads the pushed start-tag attributes in a fixed order, spawns child handlers for the
 * addresses and quality-of-service, and returns control to the parent after the end tag. Both
 * sides work directly on the public fields, which the unmarshaller writes through its own private
 * setters.
 */
package net.rim.protocol.pap.pap20.impl;

import java.util.List;

/**
 * Implementation of PushMessage bound to the push-message element.
 */
public class PushMessageImpl implements net.rim.protocol.pap.pap20.PushMessage, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject {

    /**
     * serializeBody writes this attribute with no null check. It is also the only attribute whose
     * unmarshaller state (16) does not move on quietly when the attribute is absent.
     */
    public String pushId;
    public String ppgNotifyRequestedTo;
    public String deliverAfterTimestamp;
    /**
     * The unmarshaller fills this only after the text passes one of the two replace-method
     * datatypes, and stores it whitespace-collapsed.
     */
    public String replaceMethod;
    /**
     * Stays null until getAddresses first runs; serializeBody counts a null list as zero
     * addresses.
     */
    public com.sun.xml.bind.util.ListImpl addresses;
    public String replacePushId;
    public String sourceReference;
    /**
     * Holds at most one child. The unmarshaller sets it from quality-of-service in state 26, and
     * serializeBody skips it in every pass when null.
     */
    public net.rim.protocol.pap.pap20.QualityOfService qualityOfService;
    public String deliverBeforeTimestamp;
    /**
     * Filled only after the text passes one of the two progress-notes datatypes, and stored
     * whitespace-collapsed.
     */
    public String progressNotesRequested;

    public final static java.lang.Class jaxbVersionClass = net.rim.protocol.pap.pap20.impl.JAXBVersion.class;
    /**
     * Token datatypes built with Util.createDatatype from the literal values shown. handleText
     * state 23 tests the progress-notes-requested text against the first and then the second.
     */
    private final static org.relaxng.datatype.Datatype progressNotesFirstDatatype = net.rim.utility.jaxbruntime.Util.createDatatype("token", "true");
    private final static org.relaxng.datatype.Datatype progressNotesSecondDatatype = net.rim.utility.jaxbruntime.Util.createDatatype("token", "false");
    /**
     * The replace-method pair, tested in the same order by handleText state 14.
     */
    private final static org.relaxng.datatype.Datatype replaceMethodFirstDatatype = net.rim.utility.jaxbruntime.Util.createDatatype("token", "pending-only");
    private final static org.relaxng.datatype.Datatype replaceMethodSecondDatatype = net.rim.utility.jaxbruntime.Util.createDatatype("token", "all");

    private final static java.lang.Class pushMessageClass() {
        return net.rim.protocol.pap.pap20.PushMessage.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "push-message";
    }

    public String getPushId() {
        return  this.pushId;
    }

    public void setPushId(String _pushId) {
        this.pushId = _pushId;
    }

    public String getPpgNotifyRequestedTo() {
        return  this.ppgNotifyRequestedTo;
    }

    public void setPpgNotifyRequestedTo(String _ppgNotifyRequestedTo) {
        this.ppgNotifyRequestedTo = _ppgNotifyRequestedTo;
    }

    public String getDeliverAfterTimestamp() {
        return  this.deliverAfterTimestamp;
    }

    public void setDeliverAfterTimestamp(String _deliverAfterTimestamp) {
        this.deliverAfterTimestamp = _deliverAfterTimestamp;
    }

    public String getReplaceMethod() {
        return  this.replaceMethod;
    }

    public void setReplaceMethod(String _replaceMethod) {
        this.replaceMethod = _replaceMethod;
    }

    /**
     * Creates the list on first use; later calls return that same list. Additions made through it
     * persist in the field, including the addresses appended by the unmarshaller in states 25 and
     * 26.
     */
    public com.sun.xml.bind.util.ListImpl getAddresses() {
        if ( this.addresses == null) {
            this.addresses = new com.sun.xml.bind.util.ListImpl( new java.util.ArrayList());
        }
        return  this.addresses;
    }

    /**
     * Returns the very object getAddresses returns, so it also creates the list if none exists
     * yet.
     */
    public List getAddress() {
        return getAddresses();
    }

    public String getReplacePushId() {
        return  this.replacePushId;
    }

    public void setReplacePushId(String _replacePushId) {
        this.replacePushId = _replacePushId;
    }

    public String getSourceReference() {
        return  this.sourceReference;
    }

    public void setSourceReference(String _sourceReference) {
        this.sourceReference = _sourceReference;
    }

    public String getProgressNotesRequested() {
        return  this.progressNotesRequested;
    }

    public void setProgressNotesRequested(String _progressNotesRequested) {
        this.progressNotesRequested = _progressNotesRequested;
    }

    public net.rim.protocol.pap.pap20.QualityOfService getQualityOfService() {
        return  this.qualityOfService;
    }

    public void setQualityOfService(net.rim.protocol.pap.pap20.QualityOfService _qualityOfService) {
        this.qualityOfService = _qualityOfService;
    }

    public String getDeliverBeforeTimestamp() {
        return  this.deliverBeforeTimestamp;
    }

    public void setDeliverBeforeTimestamp(String _deliverBeforeTimestamp) {
        this.deliverBeforeTimestamp = _deliverBeforeTimestamp;
    }

    /**
     * The new handler starts in state 0 and writes into this object's fields.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this,context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {

        // len1 is fixed before any output. Each of the three passes below keeps its own counter
        // from 0 to len1, so every address is visited once per pass. With two addresses the order
        // is: URIs of 0 and 1, this element's attributes, attributes of 0 and 1, endAttributes,
        // then bodies of 0 and 1.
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
        // Namespace URIs of every child must be declared here, before endNamespaceDecls closes the
        // declaration phase of the start tag.
        while( idx1 != len1 ) {
            context.childAsURIs(((com.sun.xml.bind.JAXBObject)this.addresses.get(idx1++)),"Address");
        }
        int idx_3 = 1;
        // idx_3 starts at 1 and drops to 0 after one call, so quality-of-service is visited at
        // most once in this pass. The attribute and body passes repeat the same pattern with their
        // own counters.
        if ( (idx_3 >0) && (this.qualityOfService!= null ) ) {
            context.childAsURIs(((com.sun.xml.bind.JAXBObject) this.qualityOfService),"QualityOfService");
            idx_3 --;
        }
        context.endNamespaceDecls();
        // Optional attributes are written only when non-null, in this fixed order:
        // source-reference, ppg-notify-requested-to, deliver-after-timestamp, replace-push-id,
        // replace-method, (push-id, always), deliver-before-timestamp, progress-notes-requested.
        if ( this.sourceReference!= null) {
            context.startAttribute("","source-reference");
            String value = this.sourceReference;
            try {
                context.text(value,"SourceReference");
            } catch( java.lang.Exception e ) {
                // A conversion failure goes to Util.handlePrintConversionException instead of
                // leaving through this try. endAttribute still runs afterwards, so the attribute
                // is closed either way.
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
        // The field is declared String and was just checked non-null, so the first instanceof test
        // holds and the value is written as plain text.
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
        // No null check here, unlike every other attribute, so push-id is started and ended on
        // every call.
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
        // Written the same way as replace-method: a non-null String value takes the first text
        // branch.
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
        // This pass runs after this element's own attributes and before endAttributes, because
        // child attributes belong to the same start tag. attributeIdx starts at 0 independently of
        // idx1.
        while( attributeIdx != len1 ) {
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject)this.addresses.get(attributeIdx++)),"Address");
        }
        int qosAttributeCount = 1;
        if ( (qosAttributeCount >0) && (this.qualityOfService!= null ) ) {
            context.childAsAttributes(((com.sun.xml.bind.JAXBObject) this.qualityOfService),"QualityOfService");
            qosAttributeCount --;
        }
        // Closes the start tag's attribute list; only child bodies and the end tag follow.
        context.endAttributes();
        // bodyIdx also starts at 0, so each address's body is written in list order after every
        // attribute is done.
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

    /**
     * Writes nothing to context. This element's attributes and namespace URIs are emitted from
     * serializeBody instead.
     */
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

    /**
     * Public accessors for the four datatypes; the Unmarshaller reaches them through these in
     * handleText states 14 and 23.
     */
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
    /**
     * The grammar is deserialized on the first call into the static field and reused by every
     * later call, each of which returns a new REDocumentDeclaration over it.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if( grammar == null )    grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    /**
     * State machine that fills a PushMessageImpl from SAX events; the state field tracks the position in the element.
     */
    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The object being filled. owner() returns it, and the private setters below write its
         * public fields directly.
         */
        public final net.rim.protocol.pap.pap20.impl.PushMessageImpl _target;

        public Unmarshaller(net.rim.protocol.pap.pap20.impl.PushMessageImpl target, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "-----------------------------");
            _target = target;
        }

        /**
         * Sets the initial state directly, which skips state 0 and its match on the push-message
         * start tag.
         */
        public Unmarshaller(net.rim.protocol.pap.pap20.impl.PushMessageImpl target, net.rim.utility.jaxbruntime.UnmarshallingContext context, int start) {
            this(target,context);
            this.state = start;
        }

        public java.lang.Object owner() {
            return ((java.lang.Object)_target);
        }

        /**
         * Each loop pass runs one state. continue re-dispatches the same start tag in the new
         * state; break hands it to the superclass. The first child start tag drives the walk
         * through the pushed attributes. For <push-message push-id="p1"><address>, state 1 finds
         * no source-reference and moves through 4, 7, 10 and 13 to 16, where "p1" goes into
         * pushId. States 19 and 22 find nothing, and state 25 matches address.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException {
            int idx;
            while (true) {
                switch(state) {
                    case 0:
                        // Only a push-message start tag with the empty namespace is accepted. The
                        // attributes pushed here stay on the context until popAttributes in
                        // leaveElement state 27.
                        if (("push-message" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts,false);
                            state = 1;
                            return ;
                        }
                        break;
                    // The attribute is optional, so the state moves to 4 whether or not it is
                    // present. When present, eatAttribute returns its value and setSourceReference
                    // stores it after whitespace replacement.
                    case 1:
                        idx = context.getAttribute("","source-reference");
                        if (idx >= 0) {
                            this.setSourceReference(context.eatAttribute(idx));
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue;
                    case 4:
                        idx = context.getAttribute("","ppg-notify-requested-to");
                        if (idx >= 0) {
                            this.setPpgNotifyRequestedTo(context.eatAttribute(idx));
                            state = 7;
                        } else {
                            state = 7;
                        }
                        continue;
                    case 7:
                        idx = context.getAttribute("","deliver-after-timestamp");
                        if (idx >= 0) {
                            this.setDeliverAfterTimestamp(context.eatAttribute(idx));
                            state = 10;
                        } else {
                            state = 10;
                        }
                        continue;
                    case 10:
                        idx = context.getAttribute("","replace-push-id");
                        if (idx >= 0) {
                            this.setReplacePushId(context.eatAttribute(idx));
                            state = 13;
                        } else {
                            state = 13;
                        }
                        continue;
                    case 13:
                        idx = context.getAttribute("","replace-method");
                        if (idx >= 0) {
                            // Unlike the plain string attributes, replace-method is handed to
                            // consumeAttribute, so its value goes through the attribute-event path
                            // (states 14 and 15) where the datatypes check it. The original start
                            // tag is then re-sent through context.getCurrentHandler() rather than
                            // by continue.
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        } else {
                            state = 16;
                        }
                        continue;
                    // push-id is required. If it is absent, the break passes the start tag to the
                    // superclass instead of moving on to state 19.
                    case 16:
                        idx = context.getAttribute("","push-id");
                        if (idx >= 0) {
                            this.setPushId(context.eatAttribute(idx));
                            state = 19;
                        } else {
                            break;
                        }
                        continue;
                    case 19:
                        idx = context.getAttribute("","deliver-before-timestamp");
                        if (idx >= 0) {
                            this.setDeliverBeforeTimestamp(context.eatAttribute(idx));
                            state = 22;
                        } else {
                            state = 22;
                        }
                        continue;
                    case 22:
                        // Handled like replace-method: the value is checked in state 23, and the
                        // tag is re-sent through getCurrentHandler.
                        idx = context.getAttribute("","progress-notes-requested");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        } else {
                            state = 25;
                        }
                        continue;
                    // State 25 accepts only address, so at least one address must come first. The
                    // spawned AddressImpl handler returns this handler to state 26, and the child
                    // is appended through getAddresses, which creates the list if needed.
                    case 25:
                        if (("address" == ___local)&&("" == ___uri)) {
                            (_target).getAddresses().add(((net.rim.protocol.pap.pap20.impl.AddressImpl)spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.AddressImpl.class),26,___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break;
                    case 26:
                        // A further address keeps the handler in state 26, so any number may
                        // follow the first.
                        if (("address" == ___local)&&("" == ___uri)) {
                            (_target).getAddresses().add(((net.rim.protocol.pap.pap20.impl.AddressImpl)spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.AddressImpl.class),26,___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        // quality-of-service returns to state 27 rather than 26, so at most one is
                        // accepted and no address may follow it.
                        if (("quality-of-service" == ___local)&&("" == ___uri)) {
                            _target.qualityOfService = ((net.rim.protocol.pap.pap20.impl.QualityOfServiceImpl)spawnChildFromEnterElement((net.rim.protocol.pap.pap20.impl.QualityOfServiceImpl.class),27,___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        // Any other start tag moves to 27 and is dispatched again. enterElement
                        // has no case 27, so the superclass receives it.
                        state = 27;
                        continue;
                    // The element is complete, so every later start tag belongs to the parent
                    // handler.
                    case 28:
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Runs the same attribute walk as enterElement, so an end tag that arrives first still
         * consumes the pushed attributes. For <push-message push-id="p1"/>, states 1 to 22 read
         * the attributes and reach 25. State 25 has no case here, so that end tag goes to the
         * superclass.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException {
            int idx;
            while (true) {
                switch(state) {
                    case 1:
                        idx = context.getAttribute("","source-reference");
                        if (idx >= 0) {
                            this.setSourceReference(context.eatAttribute(idx));
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue;
                    case 4:
                        idx = context.getAttribute("","ppg-notify-requested-to");
                        if (idx >= 0) {
                            this.setPpgNotifyRequestedTo(context.eatAttribute(idx));
                            state = 7;
                        } else {
                            state = 7;
                        }
                        continue;
                    case 7:
                        idx = context.getAttribute("","deliver-after-timestamp");
                        if (idx >= 0) {
                            this.setDeliverAfterTimestamp(context.eatAttribute(idx));
                            state = 10;
                        } else {
                            state = 10;
                        }
                        continue;
                    case 10:
                        idx = context.getAttribute("","replace-push-id");
                        if (idx >= 0) {
                            this.setReplacePushId(context.eatAttribute(idx));
                            state = 13;
                        } else {
                            state = 13;
                        }
                        continue;
                    case 13:
                        idx = context.getAttribute("","replace-method");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        } else {
                            state = 16;
                        }
                        continue;
                    case 16:
                        idx = context.getAttribute("","push-id");
                        if (idx >= 0) {
                            this.setPushId(context.eatAttribute(idx));
                            state = 19;
                        } else {
                            break;
                        }
                        continue;
                    case 19:
                        idx = context.getAttribute("","deliver-before-timestamp");
                        if (idx >= 0) {
                            this.setDeliverBeforeTimestamp(context.eatAttribute(idx));
                            state = 22;
                        } else {
                            state = 22;
                        }
                        continue;
                    case 22:
                        idx = context.getAttribute("","progress-notes-requested");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        } else {
                            state = 25;
                        }
                        continue;
                    // An end tag after one or more addresses moves to 27 and is retried, where the
                    // push-message end tag is matched.
                    case 26:
                        state = 27;
                        continue;
                    // popAttributes balances the pushAttributes done in enterElement state 0;
                    // state 28 then hands later events to the parent.
                    case 27:
                        if (("push-message" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 28;
                            return ;
                        }
                        break;
                    case 28:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Handles attributes that arrive as separate events instead of through the pushed set. In
         * each attribute state, a matching name enters that attribute's value state (2, 5, 8, 11,
         * 14, 17, 20 or 23). Otherwise the state skips to the next attribute and the event is
         * retried.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException {
            while (true) {
                switch(state) {
                    case 1:
                        if (("source-reference" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        } else {
                            state = 4;
                        }
                        continue;
                    case 4:
                        if (("ppg-notify-requested-to" == ___local)&&("" == ___uri)) {
                            state = 5;
                            return ;
                        } else {
                            state = 7;
                        }
                        continue;
                    case 7:
                        if (("deliver-after-timestamp" == ___local)&&("" == ___uri)) {
                            state = 8;
                            return ;
                        } else {
                            state = 10;
                        }
                        continue;
                    case 10:
                        if (("replace-push-id" == ___local)&&("" == ___uri)) {
                            state = 11;
                            return ;
                        } else {
                            state = 13;
                        }
                        continue;
                    case 13:
                        if (("replace-method" == ___local)&&("" == ___uri)) {
                            state = 14;
                            return ;
                        } else {
                            state = 16;
                        }
                        continue;
                    // push-id cannot be skipped: a different attribute name in state 16 goes to
                    // the superclass.
                    case 16:
                        if (("push-id" == ___local)&&("" == ___uri)) {
                            state = 17;
                            return ;
                        }
                        break;
                    case 19:
                        if (("deliver-before-timestamp" == ___local)&&("" == ___uri)) {
                            state = 20;
                            return ;
                        } else {
                            state = 22;
                        }
                        continue;
                    case 22:
                        if (("progress-notes-requested" == ___local)&&("" == ___uri)) {
                            state = 23;
                            return ;
                        } else {
                            state = 25;
                        }
                        continue;
                    // State 26 moves to 27 and retries. enterAttribute has no case 27, so the
                    // event reaches the superclass.
                    case 26:
                        state = 27;
                        continue;
                    case 28:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * States 3, 6, 9, 12, 15, 18, 21 and 24 accept only the end of the attribute their value
         * state opened, and then move to the next attribute state. Any other name goes to the
         * superclass.
         */
        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException {
            int idx;
            while (true) {
                switch(state) {
                    case 1:
                        idx = context.getAttribute("","source-reference");
                        if (idx >= 0) {
                            this.setSourceReference(context.eatAttribute(idx));
                            state = 4;
                        } else {
                            state = 4;
                        }
                        continue;
                    case 3:
                        if (("source-reference" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case 4:
                        idx = context.getAttribute("","ppg-notify-requested-to");
                        if (idx >= 0) {
                            this.setPpgNotifyRequestedTo(context.eatAttribute(idx));
                            state = 7;
                        } else {
                            state = 7;
                        }
                        continue;
                    case 6:
                        if (("ppg-notify-requested-to" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return ;
                        }
                        break;
                    case 7:
                        idx = context.getAttribute("","deliver-after-timestamp");
                        if (idx >= 0) {
                            this.setDeliverAfterTimestamp(context.eatAttribute(idx));
                            state = 10;
                        } else {
                            state = 10;
                        }
                        continue;
                    case 9:
                        if (("deliver-after-timestamp" == ___local)&&("" == ___uri)) {
                            state = 10;
                            return ;
                        }
                        break;
                    case 10:
                        idx = context.getAttribute("","replace-push-id");
                        if (idx >= 0) {
                            this.setReplacePushId(context.eatAttribute(idx));
                            state = 13;
                        } else {
                            state = 13;
                        }
                        continue;
                    case 12:
                        if (("replace-push-id" == ___local)&&("" == ___uri)) {
                            state = 13;
                            return ;
                        }
                        break;
                    case 13:
                        idx = context.getAttribute("","replace-method");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            // The leaveAttribute event is re-sent through getCurrentHandler after
                            // consumeAttribute, the same way as in the other event methods.
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        } else {
                            state = 16;
                        }
                        continue;
                    case 15:
                        if (("replace-method" == ___local)&&("" == ___uri)) {
                            state = 16;
                            return ;
                        }
                        break;
                    case 16:
                        idx = context.getAttribute("","push-id");
                        if (idx >= 0) {
                            this.setPushId(context.eatAttribute(idx));
                            state = 19;
                        } else {
                            break;
                        }
                        continue;
                    case 18:
                        if (("push-id" == ___local)&&("" == ___uri)) {
                            state = 19;
                            return ;
                        }
                        break;
                    case 19:
                        idx = context.getAttribute("","deliver-before-timestamp");
                        if (idx >= 0) {
                            this.setDeliverBeforeTimestamp(context.eatAttribute(idx));
                            state = 22;
                        } else {
                            state = 22;
                        }
                        continue;
                    case 21:
                        if (("deliver-before-timestamp" == ___local)&&("" == ___uri)) {
                            state = 22;
                            return ;
                        }
                        break;
                    case 22:
                        idx = context.getAttribute("","progress-notes-requested");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        } else {
                            state = 25;
                        }
                        continue;
                    case 24:
                        if (("progress-notes-requested" == ___local)&&("" == ___uri)) {
                            state = 25;
                            return ;
                        }
                        break;
                    case 26:
                        state = 27;
                        continue;
                    case 28:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Value states 2, 5, 8, 11, 17 and 20 store the text and move to their closing state.
         * States 14 and 23 first check the text against datatypes. The attribute-walk states
         * behave as they do in enterElement.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                int idx;
                while (true) {
                    switch(state) {
                        case 1:
                            idx = context.getAttribute("","source-reference");
                            if (idx >= 0) {
                                this.setSourceReference(context.eatAttribute(idx));
                                state = 4;
                            } else {
                                state = 4;
                            }
                            continue;
                        case 2:
                            this.setSourceReference(value);
                            state = 3;
                            return ;
                        case 4:
                            idx = context.getAttribute("","ppg-notify-requested-to");
                            if (idx >= 0) {
                                this.setPpgNotifyRequestedTo(context.eatAttribute(idx));
                                state = 7;
                            } else {
                                state = 7;
                            }
                            continue;
                        case 5:
                            this.setPpgNotifyRequestedTo(value);
                            state = 6;
                            return ;
                        case 7:
                            idx = context.getAttribute("","deliver-after-timestamp");
                            if (idx >= 0) {
                                this.setDeliverAfterTimestamp(context.eatAttribute(idx));
                                state = 10;
                            } else {
                                state = 10;
                            }
                            continue;
                        case 8:
                            this.setDeliverAfterTimestamp(value);
                            state = 9;
                            return ;
                        case 10:
                            idx = context.getAttribute("","replace-push-id");
                            if (idx >= 0) {
                                this.setReplacePushId(context.eatAttribute(idx));
                                state = 13;
                            } else {
                                state = 13;
                            }
                            continue;
                        case 11:
                            this.setReplacePushId(value);
                            state = 12;
                            return ;
                        case 13:
                            idx = context.getAttribute("","replace-method");
                            if (idx >= 0) {
                                context.consumeAttribute(idx);
                                context.getCurrentHandler().text(value);
                                return ;
                            } else {
                                state = 16;
                            }
                            continue;
                        case 14:
                            // The text must pass the pending-only datatype or else the all
                            // datatype. Either setter stores it collapsed and moves to 15. Text
                            // that passes neither leaves the handler in state 14, and the text is
                            // dropped.
                            if (PushMessageImpl.replaceMethodDatatypeFirst().isValid(value, null)) {
                                this.setReplaceMethodByFirstType(value);
                                state = 15;
                                return ;
                            }
                            if (PushMessageImpl.replaceMethodDatatypeSecond().isValid(value, null)) {
                                this.setReplaceMethodBySecondType(value);
                                state = 15;
                                return ;
                            }
                            return ;
                        // Without push-id the text is dropped and the state stays at 16.
                        case 16:
                            idx = context.getAttribute("","push-id");
                            if (idx >= 0) {
                                this.setPushId(context.eatAttribute(idx));
                                state = 19;
                            } else {
                                return ;
                            }
                            continue;
                        case 17:
                            this.setPushId(value);
                            state = 18;
                            return ;
                        case 19:
                            idx = context.getAttribute("","deliver-before-timestamp");
                            if (idx >= 0) {
                                this.setDeliverBeforeTimestamp(context.eatAttribute(idx));
                                state = 22;
                            } else {
                                state = 22;
                            }
                            continue;
                        case 20:
                            this.setDeliverBeforeTimestamp(value);
                            state = 21;
                            return ;
                        case 22:
                            idx = context.getAttribute("","progress-notes-requested");
                            if (idx >= 0) {
                                context.consumeAttribute(idx);
                                context.getCurrentHandler().text(value);
                                return ;
                            } else {
                                state = 25;
                            }
                            continue;
                        case 23:
                            // The same two-step check for progress-notes-requested, tested against
                            // the true and then the false datatype; on a match the state moves to
                            // 24.
                            if (PushMessageImpl.progressNotesDatatypeFirst().isValid(value, null)) {
                                this.setProgressNotesRequestedByFirstType(value);
                                state = 24;
                                return ;
                            }
                            if (PushMessageImpl.progressNotesDatatypeSecond().isValid(value, null)) {
                                this.setProgressNotesRequestedBySecondType(value);
                                state = 24;
                                return ;
                            }
                            return ;
                        case 26:
                            state = 27;
                            continue;
                        case 28:
                            revertToParentFromText(value);
                            return ;
                        // States 0, 3, 6, 9, 12, 15, 18, 21, 24, 25 and 27 drop text silently.
                        default:
                            return ;
                    }
                }
            } catch (java.lang.RuntimeException e) {
                // A runtime exception from any state, including a datatype check, is passed to
                // handleUnexpectedTextException together with the text instead of escaping.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * replace maps each tab, CR and LF to a space without trimming, so "id\r\n1" is stored as
         * "id  1" with two spaces. A conversion exception goes to handleParseConversionException.
         */
        private void setReplacePushId(java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _target.replacePushId = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores source-reference through the same whitespace replacement, reached from state 1 or
         * from text in state 2.
         */
        private void setSourceReference(java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _target.sourceReference = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 4, or from text in state 5.
         */
        private void setPpgNotifyRequestedTo(java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _target.ppgNotifyRequestedTo = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 7, or from text in state 8.
         */
        private void setDeliverAfterTimestamp(java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _target.deliverAfterTimestamp = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 16, or from text in state 17; it is the only setter that feeds the
         * required attribute.
         */
        private void setPushId(java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _target.pushId = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Reached from state 19, or from text in state 20.
         */
        private void setDeliverBeforeTimestamp(java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _target.deliverBeforeTimestamp = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * collapse trims the ends and squeezes inner whitespace runs to one space, so "  true " is
         * stored as "true". Unlike the replace setters, the stored value never keeps outer spaces.
         */
        private void setProgressNotesRequestedByFirstType(java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _target.progressNotesRequested = com.sun.xml.bind.WhiteSpaceProcessor.collapse(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Does the same as the first-type setter. Which datatype matched makes no difference to
         * what is stored.
         */
        private void setProgressNotesRequestedBySecondType(java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _target.progressNotesRequested = com.sun.xml.bind.WhiteSpaceProcessor.collapse(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores replace-method collapsed once the pending-only datatype has accepted the text in
         * state 14.
         */
        private void setReplaceMethodByFirstType(java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _target.replaceMethod = com.sun.xml.bind.WhiteSpaceProcessor.collapse(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores replace-method collapsed once the all datatype has accepted the text; its body
         * matches the first-type setter.
         */
        private void setReplaceMethodBySecondType(java.lang.String value)
            throws org.xml.sax.SAXException {
            try {
                _target.replaceMethod = com.sun.xml.bind.WhiteSpaceProcessor.collapse(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
