/*
 * Binds the push-message element: six string attributes, a list of address children and at most
 * one quality-of-service child. serializeBody writes the element in phases: first every child's
 * namespace URIs, then this element's attributes followed by the children's attributes, then the
 * children's bodies, always addresses before quality-of-service. The nested Unmarshaller fills the
 * same public fields from parse events. It stores attribute values through WhiteSpaceProcessor and
 * adds each address to the list that getAddresses creates on demand. Text for
 * progress-notes-requested is kept only if one of the two token datatypes accepts it.
 */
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

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
/**
 * The fields are public because the nested Unmarshaller writes most of them directly. The six
 * attributes and the quality-of-service child are null when absent.
 */
public class PushMessageImpl
    implements PushMessage, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Always emitted by serializeBody, with no null check, and unmarshalling cannot pass state 10
     * without it.
     */
    public String pushId;
    /**
     * Optional; serializeBody omits the attribute while this is null.
     */
    public String ppgNotifyRequestedTo;
    /**
     * Stored as text after whitespace replacement; no date parsing happens in this class.
     */
    public String deliverAfterTimestamp;
    /**
     * Null until getAddresses first runs. serializeBody treats null as zero addresses and never
     * creates the list itself.
     */
    public ListImpl addresses;
    public String sourceReference;
    /**
     * At most one, and serializeBody writes it after all addresses in each pass.
     */
    public QualityOfService qualityOfService;
    public String deliverBeforeTimestamp;
    /**
     * Filled only from text that passes one of the two datatype checks, and then stored
     * whitespace-collapsed rather than replaced.
     */
    public String progressNotesRequested;
    public final static Class jaxbVersionClass = ((Class) net.rim.protocol.pap.pap10.impl.JAXBVersion.class );
    /**
     * Built once by the runtime helper. The unmarshaller tries the primary one first in state 17.
     */
    private static final Datatype primaryDatatype = net.rim.utility.jaxbruntime.Util.createDatatype("token", "true");
    private static final Datatype secondaryDatatype = net.rim.utility.jaxbruntime.Util.createDatatype("token", "false");
    /**
     * Null until createRawValidator first runs, then shared by every instance.
     */
    private static Grammar grammar = null;

    /**
     * Returns the same PushMessage interface class as getPrimaryInterface.
     */
    private final static Class bean() {
        return ((Class) net.rim.protocol.pap.pap10.PushMessage.class );
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "push-message";
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String value) {
        pushId = value;
    }

    public String getPpgNotifyRequestedTo() {
        return ppgNotifyRequestedTo;
    }

    public void setPpgNotifyRequestedTo(String value) {
        ppgNotifyRequestedTo = value;
    }

    public String getDeliverAfterTimestamp() {
        return deliverAfterTimestamp;
    }

    public void setDeliverAfterTimestamp(String value) {
        deliverAfterTimestamp = value;
    }

    /**
     * Creates the backing list on the first call, so this never returns null and later calls
     * return the same list. The unmarshaller adds each parsed address through it.
     */
    public ListImpl getAddresses() {
        if (addresses == null) {
            addresses = new ListImpl(new ArrayList());
        }
        return addresses;
    }

    /**
     * The same list as getAddresses, returned under the List type.
     */
    public List getAddress() {
        return getAddresses();
    }

    public String getSourceReference() {
        return sourceReference;
    }

    public void setSourceReference(String value) {
        sourceReference = value;
    }

    public QualityOfService getQualityOfService() {
        return qualityOfService;
    }

    public void setQualityOfService(QualityOfService value) {
        qualityOfService = value;
    }

    public String getDeliverBeforeTimestamp() {
        return deliverBeforeTimestamp;
    }

    public void setDeliverBeforeTimestamp(String value) {
        deliverBeforeTimestamp = value;
    }

    public String getProgressNotesRequested() {
        return progressNotesRequested;
    }

    public void setProgressNotesRequested(String value) {
        progressNotesRequested = value;
    }

    /**
     * Each call returns a new handler in state 0 that writes into this object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * The address count is taken once before any pass. With addresses null it is 0 and every
     * address loop is skipped, so serialization never calls getAddresses.
     */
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
            // Each address adds its namespace URIs before endNamespaceDecls closes that phase.
            // With two addresses, idx2 takes 0 and 1 and the loop stops at len2 = 2.
            while (idx2 != len2) {
                context.childAsURIs(((JAXBObject) addresses.get(idx2++)), "Address");
            }
            // idx2 is reused as a countdown from 1, so this loop runs once when qualityOfService
            // is set and not at all when it is null.
            idx2 = 1;
            while ((idx2 > 0)&&(qualityOfService!= null)) {
                context.childAsURIs(((JAXBObject) qualityOfService), "QualityOfService");
                idx2 -= 1;
            }
        }
        context.endNamespaceDecls();
        {
            int idx_0 = 0;
            // Optional attributes are written only when set. push-id sits between the timestamps
            // and is written either way.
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
            // No null check: push-id is emitted every time, and a conversion failure goes to
            // handlePrintConversionException instead of being thrown.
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
            // The children's attribute pass runs after this element's own attributes and before
            // endAttributes closes the start tag.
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
            // Children are written as all addresses, then quality-of-service, the same order the
            // unmarshaller accepts in states 19 to 21.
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

    /**
     * Returns the PushMessage interface class, the same value bean gives.
     */
    public Class getPrimaryInterface() {
        return ((Class) net.rim.protocol.pap.pap10.PushMessage.class );
    }

    /**
     * Deserializes the grammar once into the static field and wraps it in a new
     * REDocumentDeclaration on each call.
     */
    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

    /**
     * Used by the unmarshaller in state 17 before getSecondaryDatatype, so a value that both
     * accept takes the primary branch.
     */
    public static Datatype getPrimaryDatatype() {
        return primaryDatatype;
    }

    /**
     * Consulted only after the primary datatype has rejected the value.
     */
    public static Datatype getSecondaryDatatype() {
        return secondaryDatatype;
    }

    // States 1-18 read the attributes in schema order, 19-21 the child elements,
    // and 22 hands control back to the parent handler.

    /**
     * Fills one PushMessageImpl from SAX-style events as a state machine. Attributes of push-message
     * come first in a fixed order, then one or more address children, then an optional
     * quality-of-service, then the closing tag.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * Starts in state 0, where only a push-message start tag is accepted.
         */
        public Unmarshaller(PushMessageImpl p, UnmarshallingContext context) {
            super(context, "-----------------------");
            this.pushMessage = p;
        }

        /**
         * Lets a handler resume at a given state instead of 0.
         */
        protected Unmarshaller(PushMessageImpl p, UnmarshallingContext context, int state) {
            this(p, context);
            this.state = state;
        }

        /**
         * The push message this handler writes into.
         */
        public Object owner() {
            return pushMessage;
        }

        /**
         * Each optional attribute case falls through to the next when its attribute is absent.
         * Reordering the cases changes which attributes get looked for before the element content.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            //source-reference#
            //ppg-notify-requested-to#
            //deliver-after-timestamp#
            //push-id#
            //deliver-before-timestamp#
            //progress-notes-requested#
            //address#
            //quality-of-service#
            int ___cookie;
            // A continue re-runs the switch on the same event in the new state. One start tag can
            // therefore consume several pending attributes before it is matched as a child element.
            while (true) {
                switch (state) {
                    case  0:
                        // Names are compared with ==, so a match relies on the context handing over
                        // interned strings. An equal but non-interned string would not match.
                        ___cookie = (___local == "push-message")?((___uri == "")?1:0):0;
                        // A non-matching tag in state 0 falls to the base class with the state
                        // unchanged.
                        if (___cookie!= 0) {
                            // The attributes stay on the context so that states 1 to 16 can pull them
                            // out by name. This is paired with popAttributes when push-message closes.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return;
                        }
                        break;
                    // Example: for <push-message push-id="p"> followed by <address>, the address
                    // start tag arrives in state 1. States 1, 4 and 7 find nothing and fall
                    // through to 10, which eats push-id, sets 13 and continues. States 13 and 16
                    // then find nothing and fall through to 19, which spawns the address.
                    case  1:
                        ___cookie = context.getAttribute("", "source-reference");
                        if (___cookie>= 0) {
                            // The setter stores the value after whitespace replacement, and the
                            // state then advances so this lookup is not repeated for the same
                            // element.
                            setSourceReference(context.eatAttribute(___cookie));
                            state = 4;
                            continue;
                        }
                        state = 4;
                    case  4:
                        ___cookie = context.getAttribute("", "ppg-notify-requested-to");
                        if (___cookie>= 0) {
                            setNotifyRequestedTo(context.eatAttribute(___cookie));
                            state = 7;
                            continue;
                        }
                        state = 7;
                    case  7:
                        ___cookie = context.getAttribute("", "deliver-after-timestamp");
                        if (___cookie>= 0) {
                            setDeliverAfterTimestamp(context.eatAttribute(___cookie));
                            state = 10;
                            continue;
                        }
                        state = 10;
                    case  10:
                        ___cookie = context.getAttribute("", "push-id");
                        if (___cookie>= 0) {
                            setPushId(context.eatAttribute(___cookie));
                            state = 13;
                            continue;
                        }
                        // push-id has no fall-through. Without it, the event goes to the base class
                        // instead of on to state 13.
                        break;
                    case  13:
                        ___cookie = context.getAttribute("", "deliver-before-timestamp");
                        if (___cookie>= 0) {
                            setDeliverBeforeTimestamp(context.eatAttribute(___cookie));
                            state = 16;
                            continue;
                        }
                        state = 16;
                    case  16:
                        ___cookie = context.getAttribute("", "progress-notes-requested");
                        if (___cookie>= 0) {
                            context.consumeAttribute(___cookie);
                            // Unlike the others, this attribute is consumed rather than eaten. The
                            // same event is then re-sent to whatever handler is current, so processing
                            // resumes in the state that consumption leaves behind.
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return;
                        }
                        // With progress-notes-requested absent, the same start tag is tried in
                        // state 19 and must be an address.
                        state = 19;
                    case  19:
                        // At least one address is needed. In state 19 any other element goes to the
                        // base class.
                        ___cookie = (___local == "address")?((___uri == "")?1:0):0;
                        if (___cookie!= 0) {
                            // The child handler returns control here in state 20, which accepts
                            // further address elements.
                            pushMessage.getAddresses().add(((AddressImpl) spawnChildFromEnterElement(AddressImpl.class, 20, ___uri, ___local, ___qname, __atts)));
                            return;
                        }
                        break;
                    // Reached when an address child hands control back. Another address repeats
                    // the spawn and stays in state 20.
                    case  20:
                        ___cookie = (___local == "address")?((___uri == "")?1:0):0;
                        if (___cookie!= 0) {
                            pushMessage.getAddresses().add(((AddressImpl) spawnChildFromEnterElement(AddressImpl.class, 20, ___uri, ___local, ___qname, __atts)));
                            return;
                        }
                        ___cookie = (___local == "quality-of-service")?((___uri == "")?1:0):0;
                        if (___cookie!= 0) {
                            // quality-of-service is taken at most once and only after the addresses,
                            // because its child handler returns in state 21.
                            pushMessage.qualityOfService = ((QualityOfServiceImpl) spawnChildFromEnterElement(QualityOfServiceImpl.class, 21, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                        // Anything else ends the children. State 21 has no case in this method, so the
                        // next pass sends the event to the base class.
                        state = 21;
                        continue;
                    case  22:
                        // Once push-message has closed, events belong to whatever follows and are
                        // passed on.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                }
                // Reached on break in these cases: a non-push-message tag in state 0, a missing
                // push-id in state 10, a non-address in state 19, or any state with no case, such
                // as 21 or the attribute-value states.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        /**
         * A closing tag can arrive while attributes are still pending, for example on an element with
         * no children. So the same attribute consumption runs before the tag is matched.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            //source-reference#
            //ppg-notify-requested-to#
            //deliver-after-timestamp#
            //push-id#
            //deliver-before-timestamp#
            //progress-notes-requested#
            int ___cookie;
            while (true) {
                switch (state) {
                    // A closing tag before push-message has started has nothing to match and goes
                    // to the base class.
                    case  0:
                        break;
                    case  1:
                        ___cookie = context.getAttribute("", "source-reference");
                        if (___cookie>= 0) {
                            setSourceReference(context.eatAttribute(___cookie));
                            state = 4;
                            continue;
                        }
                        state = 4;
                    case  4:
                        ___cookie = context.getAttribute("", "ppg-notify-requested-to");
                        if (___cookie>= 0) {
                            setNotifyRequestedTo(context.eatAttribute(___cookie));
                            state = 7;
                            continue;
                        }
                        state = 7;
                    case  7:
                        ___cookie = context.getAttribute("", "deliver-after-timestamp");
                        if (___cookie>= 0) {
                            setDeliverAfterTimestamp(context.eatAttribute(___cookie));
                            state = 10;
                            continue;
                        }
                        state = 10;
                    case  10:
                        ___cookie = context.getAttribute("", "push-id");
                        if (___cookie>= 0) {
                            setPushId(context.eatAttribute(___cookie));
                            state = 13;
                            continue;
                        }
                        // A missing push-id at the closing tag also sends the event to the base
                        // class.
                        break;
                    case  13:
                        ___cookie = context.getAttribute("", "deliver-before-timestamp");
                        if (___cookie>= 0) {
                            setDeliverBeforeTimestamp(context.eatAttribute(___cookie));
                            state = 16;
                            continue;
                        }
                        state = 16;
                    case  16:
                        ___cookie = context.getAttribute("", "progress-notes-requested");
                        if (___cookie>= 0) {
                            context.consumeAttribute(___cookie);
                            // As in enterElement, the closing tag is replayed on the current
                            // handler after consumption.
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return;
                        }
                        // State 19 has no case here. Closing push-message before any address therefore
                        // goes to the base class.
                        state = 19;
                        continue;
                    // Example: for <push-message push-id="p"><address/></push-message>, the
                    // address handler returns here in state 20. The push-message end tag then
                    // falls into 21, matches, pops the attributes and leaves state 22.
                    case  20:
                        state = 21;
                    case  21:
                        // Only the push-message closing tag is accepted after the children. Popping
                        // here balances the push done in state 0.
                        ___cookie = (___local == "push-message")?((___uri == "")?1:0):0;
                        if (___cookie!= 0) {
                            context.popAttributes();
                            state = 22;
                            return;
                        }
                        // Any other closing tag in state 21 goes to the base class with the state
                        // left at 21.
                        break;
                    case  22:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * Handles attributes delivered as separate events rather than read from the pushed set. A
         * match moves to the odd state that waits for the value (2, 5, 8, 11, 14, 17); a miss skips to
         * the next attribute.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            //source-reference#
            //ppg-notify-requested-to#
            //deliver-after-timestamp#
            //push-id#
            //deliver-before-timestamp#
            //progress-notes-requested#
            int ___cookie;
            while (true) {
                switch (state) {
                    case  1:
                        ___cookie = (___local == "source-reference")?((___uri == "")?1:0):0;
                        if (___cookie!= 0) {
                            state = 2;
                            return;
                        }
                        state = 4;
                        continue;
                    case  4:
                        ___cookie = (___local == "ppg-notify-requested-to")?((___uri == "")?1:0):0;
                        if (___cookie!= 0) {
                            state = 5;
                            return;
                        }
                        state = 7;
                        continue;
                    case  7:
                        ___cookie = (___local == "deliver-after-timestamp")?((___uri == "")?1:0):0;
                        if (___cookie!= 0) {
                            state = 8;
                            return;
                        }
                        // This falls through to state 10 without a continue, which has the same effect
                        // as re-entering the switch.
                        state = 10;
                    case  10:
                        ___cookie = (___local == "push-id")?((___uri == "")?1:0):0;
                        if (___cookie!= 0) {
                            state = 11;
                            return;
                        }
                        break;
                    // deliver-before-timestamp and progress-notes-requested are optional, so a
                    // miss in either moves on to the next lookup.
                    case  13:
                        ___cookie = (___local == "deliver-before-timestamp")?((___uri == "")?1:0):0;
                        if (___cookie!= 0) {
                            state = 14;
                            return;
                        }
                        state = 16;
                        continue;
                    case  16:
                        ___cookie = (___local == "progress-notes-requested")?((___uri == "")?1:0):0;
                        if (___cookie!= 0) {
                            state = 17;
                            return;
                        }
                        // State 19 has no case here, so an attribute event that reaches it goes to
                        // the base class.
                        state = 19;
                        continue;
                    // An attribute event after an address moves to 21, which has no case here, so
                    // it reaches the base class.
                    case  20:
                        state = 21;
                        continue;
                    case  22:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * States 3, 6, 9, 12, 15 and 18 close an attribute whose value has been stored and advance to
         * the next attribute's state. The even states first drain any matching attribute still pending
         * in the pushed set.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            //source-reference#
            //ppg-notify-requested-to#
            //deliver-after-timestamp#
            //push-id#
            //deliver-before-timestamp#
            //progress-notes-requested#
            int ___cookie;
            while (true) {
                switch (state) {
                    case  1:
                        // A leave event can arrive before any lookup has run, so pending
                        // attributes are drained here too, in the same order as in enterElement.
                        ___cookie = context.getAttribute("", "source-reference");
                        if (___cookie>= 0) {
                            setSourceReference(context.eatAttribute(___cookie));
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    // Reached after handleText stored source-reference in state 2, and only the
                    // matching leave event advances.
                    case  3:
                        ___cookie = (___local == "source-reference")?((___uri == "")?1:0):0;
                        if (___cookie!= 0) {
                            state = 4;
                            return;
                        }
                        break;
                    case  4:
                        ___cookie = context.getAttribute("", "ppg-notify-requested-to");
                        if (___cookie>= 0) {
                            setNotifyRequestedTo(context.eatAttribute(___cookie));
                            state = 7;
                            continue;
                        }
                        state = 7;
                        continue;
                    case  6:
                        ___cookie = (___local == "ppg-notify-requested-to")?((___uri == "")?1:0):0;
                        if (___cookie!= 0) {
                            state = 7;
                            return;
                        }
                        break;
                    case  7:
                        ___cookie = context.getAttribute("", "deliver-after-timestamp");
                        if (___cookie>= 0) {
                            setDeliverAfterTimestamp(context.eatAttribute(___cookie));
                            state = 10;
                            continue;
                        }
                        state = 10;
                        continue;
                    case  9:
                        ___cookie = (___local == "deliver-after-timestamp")?((___uri == "")?1:0):0;
                        if (___cookie!= 0) {
                            state = 10;
                            return;
                        }
                        break;
                    case  10:
                        ___cookie = context.getAttribute("", "push-id");
                        if (___cookie>= 0) {
                            setPushId(context.eatAttribute(___cookie));
                            state = 13;
                            continue;
                        }
                        break;
                    // Reached after handleText stored push-id in state 11, so the next lookup is
                    // deliver-before-timestamp.
                    case  12:
                        ___cookie = (___local == "push-id")?((___uri == "")?1:0):0;
                        if (___cookie!= 0) {
                            state = 13;
                            return;
                        }
                        break;
                    case  13:
                        ___cookie = context.getAttribute("", "deliver-before-timestamp");
                        if (___cookie>= 0) {
                            setDeliverBeforeTimestamp(context.eatAttribute(___cookie));
                            state = 16;
                            continue;
                        }
                        state = 16;
                        continue;
                    case  15:
                        ___cookie = (___local == "deliver-before-timestamp")?((___uri == "")?1:0):0;
                        if (___cookie!= 0) {
                            state = 16;
                            return;
                        }
                        break;
                    case  16:
                        ___cookie = context.getAttribute("", "progress-notes-requested");
                        if (___cookie>= 0) {
                            context.consumeAttribute(___cookie);
                            // The leave event is replayed on the current handler after
                            // consumption, as in the other methods.
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return;
                        }
                        state = 19;
                        continue;
                    // Closing progress-notes-requested moves to 19, where address children are
                    // expected next.
                    case  18:
                        ___cookie = (___local == "progress-notes-requested")?((___uri == "")?1:0):0;
                        if (___cookie!= 0) {
                            state = 19;
                            return;
                        }
                        break;
                    case  20:
                        state = 21;
                        continue;
                    case  22:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * Any RuntimeException raised while storing text is reported through handleTextError, and the
         * event ends there.
         */
        public void handleText(String value)
            throws SAXException
        {
            // The try sits inside the loop, so a continue re-enters the switch, and a
            // RuntimeException from any case ends the event in the catch.
            while (true) {
                try {
                    switch (state) {
                        case  1:
                            // Text arriving right after the start tag still drains pending
                            // attributes first, in the same order as the other methods.
                            final int ___cookie = context.getAttribute("", "source-reference");
                            if (___cookie>= 0) {
                                setSourceReference(context.eatAttribute(___cookie));
                                state = 4;
                                continue;
                            }
                            state = 4;
                            continue;
                        // States 2, 5, 8, 11 and 14 store an attribute value delivered as text. They
                        // then wait for the matching leaveAttribute.
                        case  2:
                            setSourceReference(value);
                            state = 3;
                            return;
                        case  4:
                            final int ___cookie0 = context.getAttribute("", "ppg-notify-requested-to");
                            if (___cookie0>= 0) {
                                setNotifyRequestedTo(context.eatAttribute(___cookie0));
                                state = 7;
                                continue;
                            }
                            state = 7;
                            continue;
                        case  5:
                            setNotifyRequestedTo(value);
                            state = 6;
                            return;
                        case  7:
                            final int ___cookie1 = context.getAttribute("", "deliver-after-timestamp");
                            if (___cookie1>= 0) {
                                setDeliverAfterTimestamp(context.eatAttribute(___cookie1));
                                state = 10;
                                continue;
                            }
                            state = 10;
                            continue;
                        case  8:
                            setDeliverAfterTimestamp(value);
                            state = 9;
                            return;
                        case  10:
                            final int ___cookie2 = context.getAttribute("", "push-id");
                            if (___cookie2>= 0) {
                                setPushId(context.eatAttribute(___cookie2));
                                state = 13;
                                continue;
                            }
                            // Without push-id the text is dropped and the state stays at 10.
                            return;
                        case  11:
                            setPushId(value);
                            state = 12;
                            return;
                        case  13:
                            final int ___cookie3 = context.getAttribute("", "deliver-before-timestamp");
                            if (___cookie3>= 0) {
                                setDeliverBeforeTimestamp(context.eatAttribute(___cookie3));
                                state = 16;
                                continue;
                            }
                            state = 16;
                            continue;
                        case  14:
                            setDeliverBeforeTimestamp(value);
                            state = 15;
                            return;
                        case  16:
                            final int ___cookie4 = context.getAttribute("", "progress-notes-requested");
                            if (___cookie4>= 0) {
                                context.consumeAttribute(___cookie4);
                                // The text is replayed on whichever handler is current once the
                                // attribute has been consumed.
                                context.getCurrentHandler().text(value);
                                return;
                            }
                            state = 19;
                            continue;
                        case  17:
                            // The first type that accepts the value wins. A value neither accepts is
                            // dropped and the state stays at 17, so the matching leaveAttribute in
                            // state 18 is never reached.
                            if (PushMessageImpl.getPrimaryDatatype().isValid(value, context)) {
                                setNotificationText(value);
                                state = 18;
                                return;
                            }
                            if (PushMessageImpl.getSecondaryDatatype().isValid(value, context)) {
                                setNotificationBody(value);
                                state = 18;
                                return;
                            }
                            return;
                        // Moves to 21, which has no case here, so the next pass ends at the return
                        // below the switch.
                        case  20:
                            state = 21;
                            continue;
                        case  22:
                            revertToParentFromText(value);
                            return;
                    }
                    // Text in any other state, such as between child elements, is ignored.
                    return;
                } catch (RuntimeException e) {
                    handleUnexpectedTextException(value, e);
                    return;
                }
            }
        }

        /**
         * replace turns each tab, CR and LF into a space without trimming, so "a\tb\n" becomes "a b ".
         * A conversion failure is reported rather than thrown from here.
         */
        private void setDeliverAfterTimestamp(String value)
            throws SAXException
        {
            try {
                pushMessage.deliverAfterTimestamp = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void setSourceReference(String value)
            throws SAXException
        {
            try {
                pushMessage.sourceReference = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Uses the same replacement as the other attribute setters. If replace throws, the field
         * keeps its previous value and the failure goes to handleParseConversionException.
         */
        private void setPushId(String value)
            throws SAXException
        {
            try {
                pushMessage.pushId = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void setDeliverBeforeTimestamp(String value)
            throws SAXException
        {
            try {
                pushMessage.deliverBeforeTimestamp = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Writes ppgNotifyRequestedTo, replaced the same way as the other attribute setters.
         */
        private void setNotifyRequestedTo(String value)
            throws SAXException
        {
            try {
                pushMessage.ppgNotifyRequestedTo = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * collapse also trims and merges runs of spaces, so "  a \t b " becomes "a b".
         */
        private void setNotificationText(String value)
            throws SAXException
        {
            try {
                pushMessage.progressNotesRequested = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Stores the value collapsed exactly as setNotificationText does. The two are reached from
         * different datatype checks in state 17.
         */
        private void setNotificationBody(String value)
            throws SAXException
        {
            try {
                pushMessage.progressNotesRequested = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Set once by the constructor; every setter writes into it.
         */
        private final PushMessageImpl pushMessage;
    }

}
