/*
 * Holds the six attributes of the quality-of-service element (network-required, bearer-required,
 * bearer, priority, network and delivery-method) as strings, and converts the element to and from
 * XML. serializeBody writes the element with attributes only and no content, leaving out each
 * attribute whose field is null. The nested Unmarshaller reads SAX-style events. It stores bearer
 * and network after whitespace replacement. It accepts the other four only when one of the static
 * Datatype values validates the text, and then stores the collapsed text. Those Datatype fields
 * and the validator grammar are static and shared by every instance.
 */
package net.rim.protocol.pap.pap20.impl;

import net.rim.protocol.pap.pap20.QualityOfService;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.relaxng.datatype.Datatype;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class QualityOfServiceImpl implements net.rim.protocol.pap.pap20.QualityOfService, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{
    /**
     * Each field holds one attribute's text, or null when the attribute is absent. The
     * Unmarshaller assigns these directly, and serializeBody skips any that are null.
     */
    public String bearer;
    public String network;
    /**
     * bearerRequired, networkRequired, priority and deliveryMethod are stored only after a
     * datatype check in the Unmarshaller, and in collapsed form. The setters store whatever they
     * are given, without a check.
     */
    public String bearerRequired;
    public String deliveryMethod;
    public String priority;
    public String networkRequired;
    public final static java.lang.Class jaxbVersionClass = JAXBVersion.class;
    /**
     * One Datatype per allowed literal: two for network-required, three for priority, two for
     * bearer-required and four for delivery-method. bearer and network have none, so their text is
     * never checked.
     */
    private static final org.relaxng.datatype.Datatype networkRequiredFirstType;
    private static final org.relaxng.datatype.Datatype networkRequiredSecondType;
    private static final org.relaxng.datatype.Datatype priorityFirstType;
    private static final org.relaxng.datatype.Datatype prioritySecondType;
    private static final org.relaxng.datatype.Datatype priorityThirdType;
    private static final org.relaxng.datatype.Datatype bearerRequiredFirstType;
    private static final org.relaxng.datatype.Datatype bearerRequiredSecondType;
    private static final org.relaxng.datatype.Datatype deliveryMethodFirstType;
    private static final org.relaxng.datatype.Datatype deliveryMethodSecondType;
    private static final org.relaxng.datatype.Datatype deliveryMethodThirdType;
    private static final org.relaxng.datatype.Datatype deliveryMethodFourthType;
    /**
     * Not final. createRawValidator fills it on first demand, and after that all instances share
     * it.
     */
    private static com.sun.msv.grammar.Grammar schemaGrammar;

    static {
        // Runs once when the class is initialized, so every final Datatype is set before any
        // handler can call the static getters. Each is built by Util.createDatatype from the token
        // type and the literal shown beside it.
        networkRequiredFirstType = net.rim.utility.jaxbruntime.Util.createDatatype("token", "true");
        networkRequiredSecondType = net.rim.utility.jaxbruntime.Util.createDatatype("token", "false");
        priorityFirstType = net.rim.utility.jaxbruntime.Util.createDatatype("token", "high");
        prioritySecondType = net.rim.utility.jaxbruntime.Util.createDatatype("token", "medium");
        priorityThirdType = net.rim.utility.jaxbruntime.Util.createDatatype("token", "low");
        bearerRequiredFirstType = net.rim.utility.jaxbruntime.Util.createDatatype("token", "true");
        bearerRequiredSecondType = net.rim.utility.jaxbruntime.Util.createDatatype("token", "false");
        deliveryMethodFirstType = net.rim.utility.jaxbruntime.Util.createDatatype("token", "confirmed");
        deliveryMethodSecondType = net.rim.utility.jaxbruntime.Util.createDatatype("token", "preferconfirmed");
        deliveryMethodThirdType = net.rim.utility.jaxbruntime.Util.createDatatype("token", "unconfirmed");
        deliveryMethodFourthType = net.rim.utility.jaxbruntime.Util.createDatatype("token", "notspecified");
    }

    private static final Class qualityOfServiceClass() {
        return QualityOfService.class;
    }

    /**
     * This URI and local name identify the element. The Unmarshaller compares start and end tags
     * against the same two strings.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "quality-of-service";
    }

    public java.lang.String getBearer() {
        return bearer;
    }

    /**
     * The setters assign without any check. A value set here that none of the datatypes would
     * accept is still written by serializeBody, because output applies no datatype check.
     */
    public void setBearer(java.lang.String value) {
        bearer = value;
    }

    public java.lang.String getNetwork() {
        return network;
    }

    public void setNetwork(java.lang.String value) {
        network = value;
    }

    public java.lang.String getBearerRequired() {
        return bearerRequired;
    }

    public void setBearerRequired(java.lang.String value) {
        bearerRequired = value;
    }

    public java.lang.String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(java.lang.String value) {
        deliveryMethod = value;
    }

    public java.lang.String getPriority() {
        return priority;
    }

    public void setPriority(java.lang.String value) {
        priority = value;
    }

    public java.lang.String getNetworkRequired() {
        return networkRequired;
    }

    public void setNetworkRequired(java.lang.String value) {
        networkRequired = value;
    }

    /**
     * Returns a new handler at state 0 that fills this object in place instead of creating another
     * one.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * Output is the start tag, the namespace declarations closed at once, then the non-null
     * attributes in the order network-required, bearer-required, bearer, priority, network,
     * delivery-method, then endAttributes and the end tag. This order matches the order in which
     * the Unmarshaller checks attributes.
     */
    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "quality-of-service");
        java.lang.String networkRequiredValue = networkRequired;
        java.lang.String bearerRequiredValue = bearerRequired;
        java.lang.String priorityValue = priority;
        java.lang.String deliveryMethodValue = deliveryMethod;
        // Closed immediately because there are no child objects whose namespace URIs need
        // collecting. This call must come before the first startAttribute.
        context.endNamespaceDecls();
        // The attribute is written only when its field is non-null, so an unset attribute is left
        // out rather than written as an empty value.
        if (networkRequired!= null) {
            context.startAttribute("", "network-required");
            networkRequiredValue = networkRequired;
            if (networkRequiredValue instanceof String) {
                try {
                    // If text throws, the failure goes to Util.handlePrintConversionException. If
                    // that returns, endAttribute below still runs, keeping start and end paired.
                    context.text(networkRequired, "NetworkRequired");
                }
                catch (java.lang.Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
            } else {
                if (networkRequiredValue instanceof String) {
                    try {
                        context.text(networkRequired, "NetworkRequired");
                    }
                    catch (java.lang.Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                } else {
                    Util.handleTypeMismatchError(context, this, "NetworkRequired", networkRequiredValue);
                }
            }
            context.endAttribute();
        }
        if (bearerRequired!= null) {
            context.startAttribute("", "bearer-required");
            bearerRequiredValue = bearerRequired;
            if (bearerRequiredValue instanceof String) {
                try {
                    context.text(bearerRequired, "BearerRequired");
                }
                catch (java.lang.Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
            } else {
                if (bearerRequiredValue instanceof String) {
                    try {
                        context.text(bearerRequired, "BearerRequired");
                    }
                    catch (java.lang.Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                } else {
                    Util.handleTypeMismatchError(context, this, "BearerRequired", bearerRequiredValue);
                }
            }
            context.endAttribute();
        }
        // bearer, like network below, is written in a single step with no type branches, which
        // mirrors the fact that its text is stored without a check.
        if (bearer!= null) {
            context.startAttribute("", "bearer");
            try {
                context.text(bearer, "Bearer");
            }
            catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (priority!= null) {
            context.startAttribute("", "priority");
            priorityValue = priority;
            if (priorityValue instanceof String) {
                try {
                    context.text(priority, "Priority");
                }
                catch (java.lang.Exception e1) {
                    Util.handlePrintConversionException(this, e1, context);
                }
            } else {
                if (priorityValue instanceof String) {
                    try {
                        context.text(priority, "Priority");
                    }
                    catch (java.lang.Exception e1) {
                        Util.handlePrintConversionException(this, e1, context);
                    }
                } else {
                    if (priorityValue instanceof String) {
                        try {
                            context.text(priority, "Priority");
                        }
                        catch (java.lang.Exception e1) {
                            Util.handlePrintConversionException(this, e1, context);
                        }
                    } else {
                        Util.handleTypeMismatchError(context, this, "Priority", priorityValue);
                    }
                }
            }
            context.endAttribute();
        }
        if (network!= null) {
            context.startAttribute("", "network");
            try {
                context.text(network, "Network");
            }
            catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (deliveryMethod!= null) {
            context.startAttribute("", "delivery-method");
            deliveryMethodValue = deliveryMethod;
            if (deliveryMethodValue instanceof String) {
                try {
                    context.text(deliveryMethod, "DeliveryMethod");
                }
                catch (java.lang.Exception e) {
                    Util.handlePrintConversionException(this, e, context);
                }
            } else {
                if (deliveryMethodValue instanceof String) {
                    try {
                        context.text(deliveryMethod, "DeliveryMethod");
                    }
                    catch (java.lang.Exception e) {
                        Util.handlePrintConversionException(this, e, context);
                    }
                } else {
                    if (deliveryMethodValue instanceof String) {
                        try {
                            context.text(deliveryMethod, "DeliveryMethod");
                        }
                        catch (java.lang.Exception e) {
                            Util.handlePrintConversionException(this, e, context);
                        }
                    } else {
                        if (deliveryMethodValue instanceof String) {
                            try {
                                context.text(deliveryMethod, "DeliveryMethod");
                            }
                            catch (java.lang.Exception e) {
                                Util.handlePrintConversionException(this, e, context);
                            }
                        } else {
                            Util.handleTypeMismatchError(context, this, "DeliveryMethod", deliveryMethodValue);
                        }
                    }
                }
            }
            context.endAttribute();
        }
        // Nothing is written between endAttributes and endElement, so the element never has
        // content.
        context.endAttributes();
        context.endElement();
    }

    /**
     * Writes nothing. All of this element's attributes are emitted by serializeBody, between
     * startElement and endAttributes.
     */
    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    /**
     * Writes nothing, because this element has no child objects whose namespace URIs need
     * declaring.
     */
    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.pap.pap20.QualityOfService.class);
    }

    /**
     * Every call returns a new REDocumentDeclaration around the one shared grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // the schema grammar is deserialized lazily on first use
        if (schemaGrammar == null) {
            schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaGrammar);
    }

    /**
     * The nested Unmarshaller's handleText reaches the datatypes through these static getters.
     * Each getter returns the instance built once in the static initializer.
     */
    public static Datatype getNetworkRequiredFirstType() {
        return networkRequiredFirstType;
    }

    public static Datatype getNetworkRequiredSecondType() {
        return networkRequiredSecondType;
    }

    public static Datatype getPriorityFirstType() {
        return priorityFirstType;
    }

    public static Datatype getPrioritySecondType() {
        return prioritySecondType;
    }

    public static Datatype getPriorityThirdType() {
        return priorityThirdType;
    }

    public static Datatype getBearerRequiredFirstType() {
        return bearerRequiredFirstType;
    }

    public static Datatype getBearerRequiredSecondType() {
        return bearerRequiredSecondType;
    }

    public static Datatype getDeliveryMethodFirstType() {
        return deliveryMethodFirstType;
    }

    public static Datatype getDeliveryMethodSecondType() {
        return deliveryMethodSecondType;
    }

    public static Datatype getDeliveryMethodThirdType() {
        return deliveryMethodThirdType;
    }

    public static Datatype getDeliveryMethodFourthType() {
        return deliveryMethodFourthType;
    }

    // Fills a QualityOfServiceImpl from SAX events; the inherited field c holds the parser state.

    /**
     * Rebuilds a QualityOfServiceImpl from SAX-style events as a state machine. State 0 waits for the
     * start tag. States 1, 4, 7, 10, 13 and 16 check the attributes network-required, bearer-required,
     * bearer, priority, network and delivery-method, always in that fixed order. State 19 waits for
     * the end tag, and state 20 hands control back to the parent.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        /**
         * Every value parsed here is written straight into this object's fields, so the fields fill in
         * as events arrive.
         */
        private final QualityOfServiceImpl qualityOfService;

        public Unmarshaller(QualityOfServiceImpl impl, UnmarshallingContext context) {
            // The string passed to the base class is kept exactly as given; the base handler depends
            // on it.
            super(context, "---------------------");
            qualityOfService = impl;
        }

        /**
         * Lets a handler resume at a given state instead of starting at 0.
         */
        protected Unmarshaller(QualityOfServiceImpl impl, UnmarshallingContext context, int state) {
            // The this(...) call must come first so the base handler gets set up. The inherited
            // state field is then overwritten with the starting state.
            this(impl, context);
            this.state = state;
        }

        /**
         * Reports the object being filled, which is the same object every parse and collapse
         * method writes into.
         */
        public Object owner() {
            return qualityOfService;
        }

        /**
         * Names are compared with ==, which works only if the incoming uri and local names are
         * interned strings; literals are interned by the language. A non-interned name never matches
         * and falls through to the base handler.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // Every path either returns or changes the state and continues. So the loop ends once
            // some state handles the event or passes it to another handler.
            while (true) {
                switch (state) {
                    case  0:
                        // Only an unqualified quality-of-service element is accepted; a namespaced one
                        // is passed to the base handler.
                        if (("quality-of-service" == ___local)&&("" == ___uri)) {
                            // Attributes pushed here are popped in leaveElement at state 19; the two
                            // calls must stay paired.
                            context.pushAttributes(__atts, false);
                            // Returning here leaves the attribute checks to the next event. That
                            // event first walks states 1 to 16 against the pushed attributes and
                            // only then is handled itself.
                            state = 1;
                            return ;
                        }
                        break;
                    case  1:
                        // Attributes are looked up by name, so their order in the document does not
                        // matter. A missing optional attribute moves straight on to the next state,
                        // and continue re-runs the switch for the same event.
                        int index1 = context.getAttribute("", "network-required");
                        if (index1 >= 0) {
                            context.consumeAttribute(index1);
                            // After the attribute is consumed, the same event is sent to whichever
                            // handler is now current instead of being handled here, so it runs against
                            // the updated state.
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        // network-required is optional. With no match, the same event moves on to
                        // the bearer-required check.
                        state = 4;
                        continue;
                    case  4:
                        int index4 = context.getAttribute("", "bearer-required");
                        if (index4 >= 0) {
                            context.consumeAttribute(index4);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        state = 7;
                        continue;
                    case  7:
                        int index7 = context.getAttribute("", "bearer");
                        if (index7 >= 0) {
                            // bearer and network are taken directly with eatAttribute and stored
                            // without a datatype check. The other four attributes are validated in
                            // handleText.
                            parseBearer(context.eatAttribute(index7));
                            state = 10;
                            continue;
                        }
                        // Whether or not bearer was present, the next check is priority at state
                        // 10.
                        state = 10;
                        continue;
                    case  10:
                        int index10 = context.getAttribute("", "priority");
                        if (index10 >= 0) {
                            context.consumeAttribute(index10);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        state = 13;
                        continue;
                    case  13:
                        int index13 = context.getAttribute("", "network");
                        if (index13 >= 0) {
                            parseNetwork(context.eatAttribute(index13));
                            state = 16;
                            continue;
                        }
                        state = 16;
                        continue;
                    case  16:
                        int index16 = context.getAttribute("", "delivery-method");
                        if (index16 >= 0) {
                            context.consumeAttribute(index16);
                            context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        // All six checks are done. At 19 the element accepts no child elements,
                        // and only the matching end tag in leaveElement moves it on.
                        state = 19;
                        continue;
                    case  20:
                        // The element has closed, so this event belongs to the enclosing content.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    default:
                        break;
                }
                // Any state without a match, including 19, ends up here.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Uses replace rather than collapse: "\ta\nb " becomes " a b ", with no trimming and no
         * merging of spaces.
         */
        private void parseBearer(String value)
            throws SAXException
        {
            try {
                // Stored after replacement with no datatype check, so any text, including an empty
                // one, is kept as is.
                qualityOfService.bearer = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void parseNetwork(String value)
            throws SAXException
        {
            try {
                // Same conversion as parseBearer, but it writes network. It is used both for the
                // pushed attribute and for text that arrives in state 14.
                qualityOfService.network = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Walks through any attributes still unchecked, then closes the element at state 19.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // Example: <quality-of-service/> with no attributes. enterElement leaves the state at
            // 1. This end tag then finds none of the six attributes, walks 1, 4, 7, 10, 13 and 16
            // to 19, matches the name there, pops the attributes and stops at 20.
            while (true) {
                switch (state) {
                    case  4:
                        int index4 = context.getAttribute("", "bearer-required");
                        if (index4 >= 0) {
                            context.consumeAttribute(index4);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 7;
                        continue;
                    case  7:
                        int index7 = context.getAttribute("", "bearer");
                        if (index7 >= 0) {
                            parseBearer(context.eatAttribute(index7));
                            state = 10;
                            continue;
                        }
                        state = 10;
                        continue;
                    case  10:
                        int index10 = context.getAttribute("", "priority");
                        if (index10 >= 0) {
                            context.consumeAttribute(index10);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 13;
                        continue;
                    case  13:
                        int index13 = context.getAttribute("", "network");
                        if (index13 >= 0) {
                            parseNetwork(context.eatAttribute(index13));
                            state = 16;
                            continue;
                        }
                        state = 16;
                        continue;
                    case  16:
                        int index16 = context.getAttribute("", "delivery-method");
                        if (index16 >= 0) {
                            context.consumeAttribute(index16);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 19;
                        continue;
                    case  19:
                        // Only the quality-of-service end tag with the empty URI closes the
                        // element. Any other end tag at 19 breaks to the base handler.
                        if (("quality-of-service" == ___local)&&("" == ___uri)) {
                            // Pops the attributes pushed in state 0 before leaving.
                            context.popAttributes();
                            // Returns without reverting; the parent takes over on the next event,
                            // through state 20.
                            state = 20;
                            return ;
                        }
                        break;
                    // The order of cases in the switch has no effect. State 1 is simply listed
                    // here after 19.
                    case  1:
                        int index1 = context.getAttribute("", "network-required");
                        if (index1 >= 0) {
                            context.consumeAttribute(index1);
                            context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 4;
                        continue;
                    case  20:
                        // At 20 the element is finished, so this end tag belongs to the parent and
                        // is handed back to it.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * An attribute that does not match the expected name skips that slot and moves to the next
         * check. States 2, 5, 8, 11, 14 and 17 mean "inside that attribute, waiting for its text".
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  1:
                        // Example: an attribute event for priority arriving at state 1 fails the
                        // network-required, bearer-required and bearer checks. It passes 4, 7 and
                        // 10, then enters 11 to wait for its text.
                        if (("network-required" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        }
                        state = 4;
                        continue;
                    case  10:
                        if (("priority" == ___local)&&("" == ___uri)) {
                            state = 11;
                            return ;
                        }
                        state = 13;
                        continue;
                    case  16:
                        if (("delivery-method" == ___local)&&("" == ___uri)) {
                            state = 17;
                            return ;
                        }
                        // An unmatched name at 16 moves to 19, which has no case here. So an
                        // attribute name outside the six skips every remaining slot and ends at
                        // the base handler.
                        state = 19;
                        continue;
                    case  7:
                        if (("bearer" == ___local)&&("" == ___uri)) {
                            state = 8;
                            return ;
                        }
                        state = 10;
                        continue;
                    case  20:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  13:
                        if (("network" == ___local)&&("" == ___uri)) {
                            state = 14;
                            return ;
                        }
                        state = 16;
                        continue;
                    case  4:
                        if (("bearer-required" == ___local)&&("" == ___uri)) {
                            state = 5;
                            return ;
                        }
                        state = 7;
                        continue;
                }
                // Reached from 0, from 19 and from the in-attribute and close states. None of
                // these accept a new attribute.
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * States 3, 6, 9, 12, 15 and 18 mean "the attribute's text is done". Only the matching
         * attribute name moves the machine on to the next check; any other name goes to the base
         * handler.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    // Each close state accepts only its own attribute name. Example: after
                    // priority's text, state 12 with the priority end event moves to 13.
                    case  15:
                        if (("network" == ___local)&&("" == ___uri)) {
                            state = 16;
                            return ;
                        }
                        break;
                    case  1:
                        // The 1, 4, 7, 10, 13 and 16 cases repeat the pushed-attribute walk from
                        // enterElement, so a pending pushed attribute is handled before this
                        // event.
                        int index1 = context.getAttribute("", "network-required");
                        if (index1 >= 0) {
                            context.consumeAttribute(index1);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 4;
                        continue;
                    case  6:
                        if (("bearer-required" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return ;
                        }
                        break;
                    case  9:
                        if (("bearer" == ___local)&&("" == ___uri)) {
                            state = 10;
                            return ;
                        }
                        break;
                    case  12:
                        if (("priority" == ___local)&&("" == ___uri)) {
                            state = 13;
                            return ;
                        }
                        break;
                    case  3:
                        if (("network-required" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  18:
                        if (("delivery-method" == ___local)&&("" == ___uri)) {
                            state = 19;
                            return ;
                        }
                        break;
                    case  20:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  4:
                        int index4 = context.getAttribute("", "bearer-required");
                        if (index4 >= 0) {
                            context.consumeAttribute(index4);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 7;
                        continue;
                    case  10:
                        int index10 = context.getAttribute("", "priority");
                        if (index10 >= 0) {
                            context.consumeAttribute(index10);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 13;
                        continue;
                    case  13:
                        int index13 = context.getAttribute("", "network");
                        if (index13 >= 0) {
                            parseNetwork(context.eatAttribute(index13));
                            state = 16;
                            continue;
                        }
                        state = 16;
                        continue;
                    case  16:
                        int index16 = context.getAttribute("", "delivery-method");
                        if (index16 >= 0) {
                            context.consumeAttribute(index16);
                            context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        state = 19;
                        continue;
                    case  7:
                        int index7 = context.getAttribute("", "bearer");
                        if (index7 >= 0) {
                            parseBearer(context.eatAttribute(index7));
                            state = 10;
                            continue;
                        }
                        state = 10;
                        continue;
                }
                // Reached from 0, from 19, from the text states 2, 5, 8, 11, 14 and 17, and from
                // any close state whose name does not match.
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Cases that return have handled the text. Cases that break only change the state; the
         * do-while loop then re-runs the switch with the same text.
         */
        public void handleText(String value) throws SAXException {
            try {
                do {
                    switch (state) {
                        case  2:
                            // Each alternative stores the same collapsed text in the same field. The
                            // datatype checks only decide whether the value is accepted at all, and
                            // the first match wins.
                            if (QualityOfServiceImpl.getNetworkRequiredFirstType().isValid(value, context)) {
                                // Accepted network-required text moves to 3. There, the matching
                                // leaveAttribute advances to the bearer-required check at 4.
                                collapseNetworkRequired(value);
                                state = 3;
                                return ;
                            }
                            if (QualityOfServiceImpl.getNetworkRequiredSecondType().isValid(value, context)) {
                                collapseNetworkRequiredValue(value);
                                state = 3;
                                return ;
                            }
                            // If no datatype accepts the text, nothing is stored and the state stays
                            // at 2. The following leaveAttribute then finds no case for that state and
                            // goes to the base handler.
                            return ;
                        case  17:
                            // The four delivery-method alternatives are tried in field order. Each
                            // success stores the collapsed text into deliveryMethod and moves to
                            // 18.
                            if (QualityOfServiceImpl.getDeliveryMethodFirstType().isValid(value, context)) {
                                collapseDeliveryMethod(value);
                                state = 18;
                                return ;
                            }
                            if (QualityOfServiceImpl.getDeliveryMethodSecondType().isValid(value, context)) {
                                collapseDeliveryMethodValue(value);
                                state = 18;
                                return ;
                            }
                            if (QualityOfServiceImpl.getDeliveryMethodThirdType().isValid(value, context)) {
                                collapseDeliveryMethodOption(value);
                                state = 18;
                                return ;
                            }
                            if (QualityOfServiceImpl.getDeliveryMethodFourthType().isValid(value, context)) {
                                collapseDeliveryMethodItem(value);
                                state = 18;
                                return ;
                            }
                            // Rejected delivery-method text leaves the state at 17 and leaves
                            // deliveryMethod unchanged, which is null unless it was set earlier.
                            return ;
                        case  11:
                            // Three priority alternatives follow the same pattern, ending at 12 on
                            // success.
                            if (QualityOfServiceImpl.getPriorityFirstType().isValid(value, context)) {
                                collapsePriority(value);
                                state = 12;
                                return ;
                            }
                            if (QualityOfServiceImpl.getPrioritySecondType().isValid(value, context)) {
                                collapsePriorityValue(value);
                                state = 12;
                                return ;
                            }
                            if (QualityOfServiceImpl.getPriorityThirdType().isValid(value, context)) {
                                collapsePriorityOption(value);
                                state = 12;
                                return ;
                            }
                            // Rejected priority text stays at 11 and stores nothing.
                            return ;
                        case  8:
                            // bearer text is stored without validation, unlike the other attributes.
                            parseBearer(value);
                            state = 9;
                            return ;
                        case  20:
                            revertToParentFromText(value);
                            return ;
                        case  14:
                            // network text is stored without a check, like bearer, and 14 becomes
                            // 15 to wait for the network end event.
                            parseNetwork(value);
                            state = 15;
                            return ;
                        case  5:
                            // Both bearer-required alternatives store into bearerRequired, because
                            // collapseBearer writes that field too.
                            if (QualityOfServiceImpl.getBearerRequiredFirstType().isValid(value, context)) {
                                collapseBearerRequired(value);
                                state = 6;
                                return ;
                            }
                            if (QualityOfServiceImpl.getBearerRequiredSecondType().isValid(value, context)) {
                                collapseBearer(value);
                                state = 6;
                                return ;
                            }
                            // Rejected bearer-required text stays at 5 and stores nothing.
                            return ;
                        // Here break leaves only the switch, not the loop, so the text is
                        // re-dispatched in the new state.
                        case  13:
                            int index13 = context.getAttribute("", "network");
                            if (index13 >= 0) {
                                // Here the value comes from the pushed attribute, not from the
                                // text argument. The text is then dispatched again at 16.
                                parseNetwork(context.eatAttribute(index13));
                                state = 16;
                                break;
                            }
                            state = 16;
                            break;
                        case  1:
                            int index1 = context.getAttribute("", "network-required");
                            if (index1 >= 0) {
                                context.consumeAttribute(index1);
                                // The text is re-sent to whichever handler is now current and is
                                // not processed again here.
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            state = 4;
                            break;
                        case  16:
                            int index16 = context.getAttribute("", "delivery-method");
                            if (index16 >= 0) {
                                context.consumeAttribute(index16);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            state = 19;
                            break;
                        case  10:
                            int index10 = context.getAttribute("", "priority");
                            if (index10 >= 0) {
                                context.consumeAttribute(index10);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            state = 13;
                            break;
                        case  4:
                            int index4 = context.getAttribute("", "bearer-required");
                            if (index4 >= 0) {
                                context.consumeAttribute(index4);
                                context.getCurrentHandler().text(value);
                                return ;
                            }
                            state = 7;
                            break;
                        case  7:
                            int index7 = context.getAttribute("", "bearer");
                            if (index7 >= 0) {
                                parseBearer(context.eatAttribute(index7));
                                state = 10;
                                break;
                            }
                            state = 10;
                            break;
                        // Text in any other state, such as 0 or 19, is ignored without an error.
                        default:
                            return ;
                    }
                } while (true);
            } catch (RuntimeException e) {
                // any runtime failure while processing text is reported as unexpected text
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * collapse trims the text and merges runs of whitespace: "  yes \n " becomes "yes". Any
         * exception is reported through the base handler instead of being thrown.
         */
        private void collapseBearerRequired(String value)
            throws SAXException
        {
            try {
                qualityOfService.bearerRequired = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void collapseBearer(String value)
            throws SAXException
        {
            try {
                // Identical to collapseBearerRequired, including the field it writes. handleText
                // calls it for the second bearer-required alternative.
                qualityOfService.bearerRequired = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void collapseDeliveryMethod(String value)
            throws SAXException
        {
            try {
                // Each of the four delivery-method helpers stores the same collapsed text into
                // deliveryMethod. They differ only in which alternative in state 17 calls them.
                qualityOfService.deliveryMethod = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void collapseDeliveryMethodValue(String value)
            throws SAXException
        {
            try {
                qualityOfService.deliveryMethod = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void collapseDeliveryMethodOption(String value)
            throws SAXException
        {
            try {
                qualityOfService.deliveryMethod = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void collapseDeliveryMethodItem(String value)
            throws SAXException
        {
            try {
                qualityOfService.deliveryMethod = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void collapseNetworkRequired(String value)
            throws SAXException
        {
            try {
                // The first networkRequired helper is called when the first network-required
                // datatype accepts the text, and collapseNetworkRequiredValue is called for the
                // second.
                qualityOfService.networkRequired = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void collapseNetworkRequiredValue(String value)
            throws SAXException
        {
            try {
                qualityOfService.networkRequired = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void collapsePriority(String value)
            throws SAXException
        {
            try {
                // One priority helper per priority alternative, each writing the collapsed text
                // into priority.
                qualityOfService.priority = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void collapsePriorityValue(String value)
            throws SAXException
        {
            try {
                qualityOfService.priority = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        private void collapsePriorityOption(String value)
            throws SAXException
        {
            try {
                qualityOfService.priority = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
