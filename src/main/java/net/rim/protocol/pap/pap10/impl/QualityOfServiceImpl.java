/*
 * Maps a quality-of-service XML element, which has attributes and no content, to and from six
 * nullable string fields. serializeBody writes each non-null field as an attribute in the order
 * network-required, bearer-required, bearer, priority, network, delivery-method, and the nested
 * Unmarshaller reads them back in that order. The Unmarshaller stores network-required,
 * bearer-required, priority and delivery-method only after one of the static token datatypes
 * accepts the text, and it keeps the whitespace-collapsed value. Bearer and network get whitespace
 * replacement and no check. The setters and serializeBody apply no datatype check at all.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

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
 * Every field is public and written directly by the Unmarshaller. A null field means the attribute
 * is absent, and serializeBody leaves it out.
 */
public class QualityOfServiceImpl implements QualityOfService , RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * networkRequired and bearerRequired are Strings, not booleans. After unmarshalling they hold
     * the collapsed text that one of the matching pair of datatypes below accepted.
     */
    public String networkRequired;
    public String bearerRequired;
    public String bearer;
    public String priority;
    public String network;
    public String deliveryMethod;
    public final static Class jaxbVersionClass = JAXBVersion.class;
    /**
     * Each Datatype pairs the token type with one literal value. handleText tries the members of a
     * group in declaration order, and the first whose isValid accepts the text decides which read
     * method stores it.
     */
    private final static Datatype bearerRequiredDatatype1 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "true");
    private final static Datatype bearerRequiredDatatype2 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "false");
    private final static Datatype priorityDatatype1 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "high");
    private final static Datatype priorityDatatype2 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "medium");
    private final static Datatype priorityDatatype3 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "low");
    private final static Datatype deliveryMethodDatatype1 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "confirmed");
    private final static Datatype deliveryMethodDatatype2 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "preferconfirmed");
    private final static Datatype deliveryMethodDatatype3 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "unconfirmed");
    private final static Datatype deliveryMethodDatatype4 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "notspecified");
    /**
     * These hold the same two literals as the bearer-required pair but are separate instances.
     * They are used by the network-required checks in handleText and by their getters below.
     */
    private final static Datatype networkRequiredDatatype1 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "true");
    private final static Datatype networkRequiredDatatype2 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "false");

    private static final Class qualityOfServiceClass() {
        return(net.rim.protocol.pap.pap10.QualityOfService.class);
    }

    /**
     * The namespace and local name here are the same pair that serializeBody writes and that the
     * Unmarshaller matches in states 0 and 19.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "quality-of-service";
    }

    public String getBearer() {
        return bearer;
    }

    public void setBearer(String value) {
        bearer = value;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String value) {
        network = value;
    }

    public String getBearerRequired() {
        return bearerRequired;
    }

    /**
     * Accepts any string. No datatype check happens here or in serializeBody, so a value such as
     * "yes" is written out exactly as set.
     */
    public void setBearerRequired(String value) {
        bearerRequired = value;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String value) {
        deliveryMethod = value;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String value) {
        priority = value;
    }

    public String getNetworkRequired() {
        return networkRequired;
    }

    public void setNetworkRequired(String value) {
        networkRequired = value;
    }

    /**
     * Each call returns a new handler that writes into this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * Writes one quality-of-service element whose start tag carries the non-null fields and whose
     * body is empty. Because this element has no child objects, no child URI or attribute passes
     * come between endNamespaceDecls, the attributes and endAttributes.
     */
    public void serializeBody(XMLSerializer target)
        throws SAXException
    {
        final XMLSerializer context = target;
        context.startElement("", "quality-of-service");
        String value;
        value = null;
        if (networkRequired!= null) {
            value = networkRequired;
        }
        value = null;
        if (bearerRequired!= null) {
            value = bearerRequired;
        }
        value = null;
        if (priority!= null) {
            value = priority;
        }
        value = null;
        if (deliveryMethod!= null) {
            value = deliveryMethod;
        }
        context.endNamespaceDecls();
        // Attributes are written in the same order as the Unmarshaller's slots. A failed text
        // conversion goes to handlePrintConversionException, and endAttribute still closes the
        // attribute.
        if (networkRequired!= null) {
            context.startAttribute("", "network-required");
            if (networkRequired instanceof String) {
                try {
                    context.text(this.networkRequired, ("NetworkRequired"));
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
            } else {
                if (networkRequired instanceof String) {
                    try {
                        context.text(this.networkRequired, ("NetworkRequired"));
                    } catch (Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                } else {
                    Util.handleTypeMismatchError(context, this, "NetworkRequired", networkRequired);
                }
            }
            context.endAttribute();
        }
        if (bearerRequired!= null) {
            context.startAttribute("", "bearer-required");
            if (bearerRequired instanceof String) {
                try {
                    context.text(this.bearerRequired, ("BearerRequired"));
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
            } else {
                if (bearerRequired instanceof String) {
                    try {
                        context.text(this.bearerRequired, ("BearerRequired"));
                    } catch (Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                } else {
                    Util.handleTypeMismatchError(context, this, "BearerRequired", bearerRequired);
                }
            }
            context.endAttribute();
        }
        // Bearer has no datatype group, so its value goes straight to context.text without the
        // instanceof branches used for the checked attributes.
        if (this.bearer!= null) {
            context.startAttribute("", "bearer");
            try {
                context.text(this.bearer, ("Bearer"));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (priority!= null) {
            context.startAttribute("", "priority");
            if (priority instanceof String) {
                try {
                    context.text(this.priority, ("Priority"));
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
            } else {
                if (priority instanceof String) {
                    try {
                        context.text(this.priority, ("Priority"));
                    } catch (Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                } else {
                    if (priority instanceof String) {
                        try {
                            context.text(this.priority, ("Priority"));
                        } catch (Exception e) {
                            Util.handlePrintConversionException(this, e, context);
                        }
                    } else {
                        Util.handleTypeMismatchError(context, this, "Priority", priority);
                    }
                }
            }
            context.endAttribute();
        }
        if (this.network!= null) {
            context.startAttribute("", "network");
            try {
                context.text(this.network, ("Network"));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (deliveryMethod!= null) {
            context.startAttribute("", "delivery-method");
            if (deliveryMethod instanceof String) {
                try {
                    context.text(this.deliveryMethod, ("DeliveryMethod"));
                } catch (Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
            } else {
                if (deliveryMethod instanceof String) {
                    try {
                        context.text(this.deliveryMethod, ("DeliveryMethod"));
                    } catch (Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                } else {
                    if (deliveryMethod instanceof String) {
                        try {
                            context.text(this.deliveryMethod, ("DeliveryMethod"));
                        } catch (Exception e) {
                            Util.handlePrintConversionException(this, e, context);
                        }
                    } else {
                        if (deliveryMethod instanceof String) {
                            try {
                                context.text(this.deliveryMethod, ("DeliveryMethod"));
                            } catch (Exception e) {
                                Util.handlePrintConversionException(this, e, context);
                            }
                        } else {
                            Util.handleTypeMismatchError(context, this, "DeliveryMethod", deliveryMethod);
                        }
                    }
                }
            }
            context.endAttribute();
        }
        // endAttributes is followed at once by endElement, so the element is written with no body.
        context.endAttributes();
        context.endElement();
    }

    /**
     * Writes nothing, because every attribute of this element is emitted from serializeBody inside
     * its own start tag.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Writes nothing, and serializeBody makes no URI pass either.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Returns the QualityOfService interface, not this implementation class.
     */
    public Class getPrimaryInterface() {
        return(net.rim.protocol.pap.pap10.QualityOfService.class);
    }

    public DocumentDeclaration createRawValidator() {
        // the grammar is built once and shared by all instances
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }

        // Each call builds a new REDocumentDeclaration around the shared Grammar.
        return new REDocumentDeclaration(grammar);
    }

    private static Grammar grammar;

    /**
     * These static getters expose the eleven datatype instances, so code outside this class can
     * run the same checks that handleText uses.
     */
    public static Datatype getBearerRequiredDatatype1() {
        return(bearerRequiredDatatype1);
    }

    public static Datatype getBearerRequiredDatatype2() {
        return(bearerRequiredDatatype2);
    }

    public static Datatype getPriorityDatatype1() {
        return(priorityDatatype1);
    }

    public static Datatype getPriorityDatatype2() {
        return(priorityDatatype2);
    }

    public static Datatype getPriorityDatatype3() {
        return(priorityDatatype3);
    }

    public static Datatype getDeliveryMethodDatatype1() {
        return(deliveryMethodDatatype1);
    }

    public static Datatype getDeliveryMethodDatatype2() {
        return(deliveryMethodDatatype2);
    }

    public static Datatype getDeliveryMethodDatatype3() {
        return(deliveryMethodDatatype3);
    }

    public static Datatype getDeliveryMethodDatatype4() {
        return(deliveryMethodDatatype4);
    }

    public static Datatype getNetworkRequiredDatatype1() {
        return(networkRequiredDatatype1);
    }

    public static Datatype getNetworkRequiredDatatype2() {
        return(networkRequiredDatatype2);
    }

    /**
     * Unmarshals one quality-of-service element into the QualityOfServiceImpl it was given. State 0
     * waits for the start tag. States 1, 4, 7, 10, 13 and 16 are one slot per optional attribute, in
     * the order network-required, bearer-required, bearer, priority, network, delivery-method. State
     * 19 waits for the end tag and state 20 hands every further event back to the parent.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        /**
         * The object filled by this handler. Every read method below assigns one of its fields.
         */
        private final QualityOfServiceImpl serviceImpl;

        public Unmarshaller(QualityOfServiceImpl service, UnmarshallingContext context) {
            super(context, "---------------------");
            serviceImpl = service;
        }

        /**
         * This constructor lets parsing resume at a given slot. The assignment after this() replaces
         * the starting state the two-argument constructor leaves.
         */
        protected Unmarshaller(QualityOfServiceImpl service, UnmarshallingContext context, int startState) {
            this(service, context);
            state = startState;
        }

        /**
         * Returns the object this handler fills, which is the one passed to the constructor.
         */
        public Object owner() {
            return(serviceImpl);
        }

        /**
         * The switch runs once per event. Cases fall through to try the next slot within the same
         * call, and a break hands the event to super.enterElement.
         */
        public void enterElement(String $namespaceURI, String $localName, String $qname, Attributes $attrs)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                case  0:
                    // Names are compared by reference, so this matches only when the parser passes the
                    // same String instances as these literals. An equal string held in a different
                    // instance does not match. The element must have local name quality-of-service and
                    // an empty namespace.
                    if (("quality-of-service" == $localName)&&("" == $namespaceURI)) {
                        // The attributes pushed here stay current until the pop in leaveElement. Every
                        // slot's getAttribute lookup reads from this pushed set.
                        context.pushAttributes($attrs, false);
                        state = 1;
                        return;
                    }
                    break;
                case  1:
                    // network-required, bearer-required, priority and delivery-method are read
                    // with consumeAttribute. Their fields are assigned only by read methods called
                    // after the datatype checks in handleText states 2, 5, 11 and 17.
                    attIdx = context.getAttribute("", "network-required");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        // Once the attribute has been consumed, the same event is dispatched again
                        // through the context's current handler. It is then processed against whatever
                        // state that consumption left, not the state this switch started in.
                        context.getCurrentHandler().enterElement($namespaceURI, $localName, $qname, $attrs);
                        return;
                    }
                    // Take an element whose only attribute is bearer="b", followed by a child
                    // start tag. Slots 1 and 4 find nothing, slot 7 stores "b" through readBearer,
                    // and slots 10, 13 and 16 find nothing. The event then ends in state 19 at
                    // super.enterElement.
                    state = 4;
                    // fall through
                case  4:
                    attIdx = context.getAttribute("", "bearer-required");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement($namespaceURI, $localName, $qname, $attrs);
                        return;
                    }
                    state = 7;
                    // fall through
                case  7:
                    attIdx = context.getAttribute("", "bearer");
                    if (attIdx >= 0) {
                        // Bearer and network take their value straight from eatAttribute and never
                        // pass through the nested attribute states 8/9 or 14/15. Either way the slot
                        // moves on, so whether or not the attribute is present, control falls into the
                        // next slot.
                        readBearer(context.eatAttribute(attIdx));
                        state = 10;
                        // fall through
                    } else {
                        state = 10;
                        // fall through
                    }
                case  10:
                    attIdx = context.getAttribute("", "priority");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement($namespaceURI, $localName, $qname, $attrs);
                        return;
                    }
                    state = 13;
                    // fall through
                case  13:
                    attIdx = context.getAttribute("", "network");
                    if (attIdx >= 0) {
                        readNetwork(context.eatAttribute(attIdx));
                        state = 16;
                        // fall through
                    } else {
                        state = 16;
                        // fall through
                    }
                case  16:
                    attIdx = context.getAttribute("", "delivery-method");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement($namespaceURI, $localName, $qname, $attrs);
                        return;
                    }
                    // Leaving attribute processing on a child start tag moves to state 19 and passes
                    // the event to the default handler. State 19 only accepts the end tag.
                    state = 19;
                    break;
                case  20:
                    // Once the element is complete, any further event belongs to the enclosing
                    // content, so control is returned to the parent handler.
                    revertToParentFromEnterElement($namespaceURI, $localName, $qname, $attrs);
                    return;
            }
            // Reached in any state without its own handling here, such as 19 receiving a child
            // start tag, or state 0 seeing a different element.
            super.enterElement($namespaceURI, $localName, $qname, $attrs);
        }

        /**
         * The end tag is checked in state 19, which every slot case falls through to when it finds
         * nothing to consume. State 20 passes later end tags to the parent.
         */
        public void leaveElement(String $namespaceURI, String $localName, String $qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                // Once in state 20, the end tag belongs to an enclosing element.
                case  20:
                    revertToParentFromLeaveElement($namespaceURI, $localName, $qname);
                    return;
                case  1:
                    // The end tag can arrive while slots are still unvisited. Each remaining slot is
                    // drained here first, so attributes present on an element that has no content are
                    // still read before state 19 checks the end tag.
                    attIdx = context.getAttribute("", "network-required");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement($namespaceURI, $localName, $qname);
                        return;
                    }
                    // For an empty element whose only attribute is network="n", the end tag passes
                    // slots 1 to 10 empty and stores "n" in slot 13. It finds no delivery-method,
                    // and state 19 then pops the attributes and sets 20, all within this one call.
                    state = 4;
                    // fall through
                case  4:
                    attIdx = context.getAttribute("", "bearer-required");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement($namespaceURI, $localName, $qname);
                        return;
                    }
                    state = 7;
                    // fall through
                case  7:
                    attIdx = context.getAttribute("", "bearer");
                    if (attIdx >= 0) {
                        readBearer(context.eatAttribute(attIdx));
                        state = 10;
                        // fall through
                    } else {
                        state = 10;
                        // fall through
                    }
                case  10:
                    attIdx = context.getAttribute("", "priority");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement($namespaceURI, $localName, $qname);
                        return;
                    }
                    state = 13;
                    // fall through
                case  13:
                    attIdx = context.getAttribute("", "network");
                    if (attIdx >= 0) {
                        readNetwork(context.eatAttribute(attIdx));
                        state = 16;
                        // fall through
                    } else {
                        state = 16;
                        // fall through
                    }
                case  16:
                    attIdx = context.getAttribute("", "delivery-method");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement($namespaceURI, $localName, $qname);
                        return;
                    }
                    state = 19;
                    // fall through
                case  19:
                    // This pops the attribute set pushed when the element started, restoring the
                    // parent's set. The push and pop must stay paired, or later lookups read the wrong
                    // attributes.
                    if (("quality-of-service" == $localName)&&("" == $namespaceURI)) {
                        context.popAttributes();
                        state = 20;
                        return;
                    }
                    break;
            }
            // An end tag in any other state, or a different name in state 19, goes to
            // super.leaveElement.
            super.leaveElement($namespaceURI, $localName, $qname);
        }

        /**
         * States 2, 5, 8, 11, 14 and 17 mean the named attribute has started and its text is
         * expected next in handleText.
         */
        public void enterAttribute(String $namespaceURI, String $localName, String $qname)
            throws SAXException
        {
            switch (state) {
                case  1:
                    // A name that does not match the current slot skips that slot for good. Attribute
                    // events must therefore arrive in the slot order, because an earlier attribute
                    // seen after a later one falls through to state 19 and the default handling.
                    if (("network-required" == $localName)&&("" == $namespaceURI)) {
                        // Entering network-required moves to 2, where handleText checks the text
                        // against the two network-required datatypes.
                        state = 2;
                        return;
                    }
                    state = 4;
                    // fall through
                case  4:
                    if (("bearer-required" == $localName)&&("" == $namespaceURI)) {
                        // bearer-required moves to 5 for its two-datatype check.
                        state = 5;
                        return;
                    }
                    state = 7;
                    // fall through
                case  7:
                    if (("bearer" == $localName)&&("" == $namespaceURI)) {
                        // bearer moves to 8, where handleText stores its text without a check.
                        state = 8;
                        return;
                    }
                    state = 10;
                    // fall through
                case  10:
                    if (("priority" == $localName)&&("" == $namespaceURI)) {
                        // priority moves to 11, the state with three candidate datatypes.
                        state = 11;
                        return;
                    }
                    state = 13;
                    // fall through
                case  13:
                    if (("network" == $localName)&&("" == $namespaceURI)) {
                        // network moves to 14 and, like bearer, is stored without a check.
                        state = 14;
                        return;
                    }
                    state = 16;
                    // fall through
                case  16:
                    if (("delivery-method" == $localName)&&("" == $namespaceURI)) {
                        // delivery-method moves to 17 for its four-candidate check.
                        state = 17;
                        return;
                    }
                    // No slot matched, so attribute processing ends at 19 and the event goes to
                    // super.enterAttribute. For example, network arriving in state 16 has no later
                    // slot to match.
                    state = 19;
                    break;
                case  20:
                    // After state 20, attribute events belong to the parent handler.
                    revertToParentFromEnterAttribute($namespaceURI, $localName, $qname);
                    return;
            }
            // Every state without a case here, such as 2 while network-required is still open, or
            // 19, sends the event to super.enterAttribute.
            super.enterAttribute($namespaceURI, $localName, $qname);
        }

        /**
         * When a close arrives in a slot state, the remaining slots are drained as in the other
         * callbacks. The close is re-dispatched through the current handler whenever an attribute
         * is consumed.
         */
        public void leaveAttribute(String $namespaceURI, String $localName, String $qname)
            throws SAXException
        {
            int attIdx;
            switch (state) {
                // States 3, 6, 9, 12, 15 and 18 mean an attribute value has been read. Only the
                // closing event for that same attribute name advances to the next slot. Any other name
                // goes to the default handling.
                case  3:
                    if (("network-required" == $localName)&&("" == $namespaceURI)) {
                        // State 3 is set only after the text in state 2 was accepted, so this path
                        // moves on to slot 4 only once a network-required value has been stored.
                        state = 4;
                        return;
                    }
                    break;
                case  1:
                    attIdx = context.getAttribute("", "network-required");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute($namespaceURI, $localName, $qname);
                        return;
                    }
                    state = 4;
                    // fall through
                case  4:
                    attIdx = context.getAttribute("", "bearer-required");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute($namespaceURI, $localName, $qname);
                        return;
                    }
                    state = 7;
                    // fall through
                case  7:
                    attIdx = context.getAttribute("", "bearer");
                    if (attIdx >= 0) {
                        readBearer(context.eatAttribute(attIdx));
                        state = 10;
                        // fall through
                    } else {
                        state = 10;
                        // fall through
                    }
                case  10:
                    attIdx = context.getAttribute("", "priority");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute($namespaceURI, $localName, $qname);
                        return;
                    }
                    state = 13;
                    // fall through
                case  13:
                    attIdx = context.getAttribute("", "network");
                    if (attIdx >= 0) {
                        readNetwork(context.eatAttribute(attIdx));
                        state = 16;
                        // fall through
                    } else {
                        state = 16;
                        // fall through
                    }
                case  16:
                    attIdx = context.getAttribute("", "delivery-method");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute($namespaceURI, $localName, $qname);
                        return;
                    }
                    // With no slot left, the state becomes 19 and the close goes to
                    // super.leaveAttribute.
                    state = 19;
                    break;
                case  6:
                    if (("bearer-required" == $localName)&&("" == $namespaceURI)) {
                        state = 7;
                        return;
                    }
                    break;
                case  20:
                    revertToParentFromLeaveAttribute($namespaceURI, $localName, $qname);
                    return;
                case  18:
                    if (("delivery-method" == $localName)&&("" == $namespaceURI)) {
                        state = 19;
                        return;
                    }
                    break;
                case  9:
                    if (("bearer" == $localName)&&("" == $namespaceURI)) {
                        state = 10;
                        return;
                    }
                    break;
                case  12:
                    if (("priority" == $localName)&&("" == $namespaceURI)) {
                        state = 13;
                        return;
                    }
                    break;
                case  15:
                    if (("network" == $localName)&&("" == $namespaceURI)) {
                        state = 16;
                        return;
                    }
                    break;
            }
            // Also reached when a close in state 3, 6, 9, 12, 15 or 18 names a different
            // attribute, and in states such as 2 or 17 whose text was rejected.
            super.leaveAttribute($namespaceURI, $localName, $qname);
        }

        /**
         * Values from the four checked attributes arrive in states 2, 5, 11 and 17. Bearer and
         * network text arrives in 8 and 14 and is stored without a check.
         */
        public void handleText(String $text)
            throws SAXException
        {
            int attIdx;
            try {
                switch (state) {
                    // Text arriving while slots are still unvisited drains them the same way the
                    // element callbacks do, re-dispatching the text after each consumeAttribute.
                    case  1:
                        attIdx = context.getAttribute("", "network-required");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text($text);
                            return;
                        }
                        state = 4;
                        // fall through
                    case  4:
                        attIdx = context.getAttribute("", "bearer-required");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text($text);
                            return;
                        }
                        state = 7;
                        // fall through
                    case  7:
                        attIdx = context.getAttribute("", "bearer");
                        if (attIdx >= 0) {
                            readBearer(context.eatAttribute(attIdx));
                            state = 10;
                            // fall through
                        } else {
                            state = 10;
                            // fall through
                        }
                    case  10:
                        attIdx = context.getAttribute("", "priority");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text($text);
                            return;
                        }
                        state = 13;
                        // fall through
                    case  13:
                        attIdx = context.getAttribute("", "network");
                        if (attIdx >= 0) {
                            readNetwork(context.eatAttribute(attIdx));
                            state = 16;
                            // fall through
                        } else {
                            state = 16;
                            // fall through
                        }
                    // This is the last slot. Text arriving here ends attribute processing at state 19
                    // and is otherwise dropped without calling the default handler.
                    case  16:
                        attIdx = context.getAttribute("", "delivery-method");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text($text);
                            return;
                        }
                        state = 19;
                        return;
                    case  20:
                        revertToParentFromText($text);
                        return;
                    // Bearer text read in state 8 is stored with no datatype check, and state 9
                    // then waits for leaveAttribute of bearer.
                    case  8:
                        readBearer($text);
                        state = 9;
                        return;
                    // Network text follows the same path as bearer, moving to 15 to wait for
                    // leaveAttribute of network.
                    case  14:
                        readNetwork($text);
                        state = 15;
                        return;
                    // The candidate types are tried in order and the first that accepts the text wins.
                    // If none accepts it, the state stays at 2, so the matching leaveAttribute is not
                    // recognised and goes to the default handling.
                    case  2:
                        if (QualityOfServiceImpl.networkRequiredDatatype1.isValid($text, context)) {
                            // Both accepted types store the same collapsed string in the same field.
                            // The type only decides whether the text is accepted.
                            readNetworkRequired($text);
                            state = 3;
                            return;
                        }
                        if (QualityOfServiceImpl.networkRequiredDatatype2.isValid($text, context)) {
                            readNetworkRequiredToken($text);
                            state = 3;
                            return;
                        }
                        return;
                    case  5:
                        // bearer-required uses the same two-candidate pattern as network-required
                        // and moves from 5 to 6 once either literal's datatype accepts the text.
                        if (QualityOfServiceImpl.bearerRequiredDatatype1.isValid($text, context)) {
                            readBearerRequired($text);
                            state = 6;
                            return;
                        }
                        // Text matching neither literal leaves the state at 5, so the later
                        // leaveAttribute of bearer-required goes to super.
                        if (QualityOfServiceImpl.bearerRequiredDatatype2.isValid($text, context)) {
                            readBearerRequiredToken($text);
                            state = 6;
                            return;
                        }
                        return;
                    case  11:
                        // Priority has three accepted types and delivery-method has four. As with
                        // network-required, each type only gates acceptance and the stored value is
                        // the collapsed text.
                        if (QualityOfServiceImpl.priorityDatatype1.isValid($text, context)) {
                            // For text "low", whichever of the three checks accepts it, the field
                            // ends up as "low" and the state becomes 12. If none accepts a value
                            // such as "urgent", the field is unchanged and the state stays 11.
                            readPriority($text);
                            state = 12;
                            return;
                        }
                        if (QualityOfServiceImpl.priorityDatatype2.isValid($text, context)) {
                            readPriorityToken($text);
                            state = 12;
                            return;
                        }
                        if (QualityOfServiceImpl.priorityDatatype3.isValid($text, context)) {
                            readPriorityValue($text);
                            state = 12;
                            return;
                        }
                        return;
                    case  17:
                        // delivery-method tries its four datatypes in declaration order. Accepted
                        // text moves to 18, where only leaveAttribute of delivery-method advances
                        // to 19.
                        if (QualityOfServiceImpl.deliveryMethodDatatype1.isValid($text, context)) {
                            readDeliveryMethod($text);
                            state = 18;
                            return;
                        }
                        if (QualityOfServiceImpl.deliveryMethodDatatype2.isValid($text, context)) {
                            readDeliveryMethodToken($text);
                            state = 18;
                            return;
                        }
                        if (QualityOfServiceImpl.deliveryMethodDatatype3.isValid($text, context)) {
                            readDeliveryMethodValue($text);
                            state = 18;
                            return;
                        }
                        if (QualityOfServiceImpl.deliveryMethodDatatype4.isValid($text, context)) {
                            readDeliveryMethodAlt($text);
                            state = 18;
                            return;
                        }
                        // None of the four accepted the text, so the state stays 17 and the
                        // attribute's close goes to super.leaveAttribute.
                        return;
                    // Text in states 0, 3, 6, 9, 12, 15, 18 and 19 is ignored.
                    default:
                        return;
                }
            } catch (RuntimeException $runtimeException) {
                // A RuntimeException from a datatype check or read method is passed, together with
                // the text, to handleUnexpectedTextException.
                handleUnexpectedTextException($text, $runtimeException);
            }
        }

        /**
         * Called from state 2 when networkRequiredDatatype1 accepts the text.
         * WhiteSpaceProcessor.collapse trims both ends and shrinks each whitespace run to one
         * space, so "\n true " is stored as "true".
         */
        private void readNetworkRequired(String value) throws SAXException {
            try {
                serviceImpl.networkRequired = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                // A conversion failure is reported through handleParseConversionException, and the
                // field keeps its previous value. The same pattern is used by every read method below.
                handleParseConversionException(e);
            }
            return;
        }

        /**
         * Called from state 2 when networkRequiredDatatype1 rejects the text and
         * networkRequiredDatatype2 accepts it. It performs the same collapsed store as
         * readNetworkRequired.
         */
        private void readNetworkRequiredToken(String value) throws SAXException {
            try {
                serviceImpl.networkRequired = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
            return;
        }

        /**
         * Called from state 5 after bearerRequiredDatatype1 accepts the text, and stores the
         * collapsed text.
         */
        private void readBearerRequired(String value) throws SAXException {
            try {
                serviceImpl.bearerRequired = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
            return;
        }

        /**
         * Called from state 5 when bearerRequiredDatatype1 rejects the text and
         * bearerRequiredDatatype2 accepts it. It performs the same collapsed store as
         * readBearerRequired.
         */
        private void readBearerRequiredToken(String value) throws SAXException {
            try {
                serviceImpl.bearerRequired = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
            return;
        }

        /**
         * The first priority candidate in state 11. The three priority read methods differ only in
         * which check led to them.
         */
        private void readPriority(String value) throws SAXException {
            try {
                serviceImpl.priority = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
            return;
        }

        /**
         * Reached when only the second priority check, among the first two, accepts the text.
         */
        private void readPriorityToken(String value) throws SAXException {
            try {
                serviceImpl.priority = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
            return;
        }

        /**
         * Reached when the first two priority checks reject the text and the third accepts it.
         */
        private void readPriorityValue(String value) throws SAXException {
            try {
                serviceImpl.priority = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
            return;
        }

        /**
         * Called from slot 7 with the value returned by eatAttribute, and from state 8 with
         * attribute text.
         */
        private void readBearer(String value) throws SAXException {
            try {
                // Bearer and network use replace, while the other fields use collapse. For " a\tb  c
                // ", replace gives " a b  c " (tab and newline become spaces, runs and edges kept) and
                // collapse gives "a b c". Switching one for the other changes the stored string.
                serviceImpl.bearer = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
            return;
        }

        /**
         * Has the same two kinds of caller as readBearer, from slot 13 and from state 14, and the
         * same replace handling.
         */
        private void readNetwork(String value) throws SAXException {
            try {
                serviceImpl.network = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
            return;
        }

        /**
         * The first of four delivery-method stores reached from state 17. All four write the
         * collapsed text to deliveryMethod.
         */
        private void readDeliveryMethod(String value) throws SAXException {
            try {
                serviceImpl.deliveryMethod = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
            return;
        }

        /**
         * Reached when the first delivery-method check rejects the text and the second accepts it.
         */
        private void readDeliveryMethodToken(String value) throws SAXException {
            try {
                serviceImpl.deliveryMethod = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
            return;
        }

        /**
         * Reached when the first two delivery-method checks reject the text and the third accepts
         * it.
         */
        private void readDeliveryMethodValue(String value) throws SAXException {
            try {
                serviceImpl.deliveryMethod = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
            return;
        }

        /**
         * Reached when the first three delivery-method checks reject the text and the fourth
         * accepts it.
         */
        private void readDeliveryMethodAlt(String value) throws SAXException {
            try {
                serviceImpl.deliveryMethod = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
            return;
        }

    }

}
