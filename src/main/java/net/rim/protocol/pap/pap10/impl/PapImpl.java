/*
 * Models the pap envelope element, which carries an optional product-name attribute and exactly
 * one child message, held in content as one of eleven message or response classes. serializeBody
 * writes the element in phases: the child's namespace URIs, then product-name, then the child's
 * attributes, then the child's body. The nested Unmarshaller rebuilds an instance from parse
 * events as a state machine. It reads product-name from the attribute set pushed at the start tag,
 * then hands the child element to the matching implementation class, which returns control in
 * state 5. The list getter views content as a list of zero or one element.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.pap.pap10.Pap;

import com.sun.xml.bind.WhiteSpaceProcessor;

/**
 * The runtime interfaces let this element be marshalled, unmarshalled and validated, and the
 * fields are public so the nested Unmarshaller writes them directly.
 */
public class PapImpl
    implements Pap, RIElement, JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable,
    net.rim.utility.jaxbruntime.ValidatableObject
{

    /**
     * Left null when the attribute is absent on input, and serializeBody then omits product-name.
     */
    public String productName;
    /**
     * Holds the one child message. Unmarshalling assigns the instance built for whichever of the
     * eleven element names matched, and null makes the list view below empty.
     */
    public Object content;

    public final static java.lang.Class version = net.rim.protocol.pap.pap10.impl.JAXBVersion.class;

    /**
     * Built on the first createRawValidator call and then shared by every instance, since it is
     * static.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return net.rim.protocol.pap.pap10.Pap.class;
    }

    /**
     * The empty namespace and the name pap match the literals that the unmarshaller compares in
     * states 0 and 5.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "pap";
    }

    public java.lang.String getProductName() {
        return productName;
    }

    public void setProductName(java.lang.String value) {
        productName = value;
    }

    public java.lang.Object getContent() {
        return content;
    }

    public void setContent(java.lang.Object value) {
        content = value;
    }

    /**
     * Returns a new view on each call instead of a stored list. It reads and writes content
     * directly, so the view and setContent always see each other's changes.
     */
    public java.util.List getPushMessageOrPushResponseOrCancelMessageOrCancelResponseOrResultnotificationMessageOrResultnotificationResponseOrStatusqueryMessageOrStatusqueryResponseOrCcqMessageOrCcqResponseOrBadmessageResponse() {
        return new java.util.AbstractList() {
            public Object get(int index) {
                // Only index 0 exists, and only while content is set. With content null, get(0)
                // throws IndexOutOfBoundsException with the message "0".
                if (index != 0 || content == null) {
                    throw new IndexOutOfBoundsException(String.valueOf(index));
                }
                return content;
            }

            public int size() {
                return content == null ? 0 : 1;
            }

            // The index is ignored and content is overwritten, so adding two elements leaves only
            // the second and size stays 1. Removal is not overridden, so AbstractList's default
            // rejects it.
            public void add(int index, Object element) {
                content = element;
            }
        };
    }

    /**
     * Each call makes a new handler in state 0 that writes into this object.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer target)
        throws org.xml.sax.SAXException
    {
        final net.rim.utility.jaxbruntime.XMLSerializer _target = target;
        target.startElement("", "pap");
        // Each pass on the child has to sit in the matching phase of this element: URIs before
        // endNamespaceDecls, attributes before endAttributes, body before endElement.
        _target.childAsURIs(((JAXBObject)(content)), "Content");
        _target.endNamespaceDecls();
        // product-name is written only when set, so a null field yields a pap start tag with no
        // attributes of its own.
        if (productName!= null) {
            target.startAttribute("", "product-name");
            // A conversion failure goes to the runtime's print handler rather than escaping from
            // this method.
            try {
                _target.text(productName, "ProductName");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, _target);
            }
            target.endAttribute();
        }
        _target.childAsAttributes(((JAXBObject)(content)), "Content");
        _target.endAttributes();
        _target.childAsBody(((JAXBObject)(content)), "Content");
        target.endElement();
    }

    /**
     * Writes nothing here; all of this element's attributes are emitted inside serializeBody.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer target)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer target)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.pap.pap10.Pap.class);
    }

    /**
     * The grammar is deserialized once into the static field, and each call wraps it in a new
     * REDocumentDeclaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // states: 0 start, 1 attributes pushed, 2/3 inside product-name,
    // 4 expecting content element, 5 after content, 6 done
    public static class Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


        /**
         * Starts in state 0, where only the pap start tag is accepted.
         */
        public Unmarshaller(PapImpl owner, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "-------");
            this.owner = owner;
        }

        /**
         * Resumes at startState instead of 0, for a handler that takes over partway through the
         * element.
         */
        public Unmarshaller(PapImpl owner, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(owner, context);
            state = startState;
        }

        public java.lang.Object owner() {
            return owner;
        }

        /**
         * Inside the loop, continue re-runs the switch with the same event in the new state, break
         * hands the event to the base class, and return ends it.
         */
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            int idx;
            while (true) {
                switch(state) {
                    case  0 :
                        // Names are checked with ==, so a match depends on the context passing
                        // interned strings.
                        if (("pap" == ___local)&&("" == ___uri)) {
                            // The attributes stay on the context so that state 1 can pull
                            // product-name out by name. popAttributes in state 5 of leaveElement
                            // balances this.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break;
                    case  6 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  1 :
                        // Example: for <pap product-name="X"><push-message>, the pap tag only
                        // moves the state to 1. The push-message start tag then arrives in state
                        // 1, where product-name is eaten and stored and the state becomes 4.
                        // continue then replays the same tag there as the child.
                        idx = context.getAttribute("", "product-name");
                        if (idx>= 0) {
                            storeProductName(context.eatAttribute(idx));
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  4 :
                        if (("push-message" == ___local)&&("" == ___uri)) {
                            // The child handler takes over this element and returns control here
                            // in state 5. State 5 has no enterElement case, so a second child
                            // message goes to the base class.
                            owner.content = ((PushMessageImpl) spawnChildFromEnterElement(PushMessageImpl.class, 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("push-response" == ___local)&&("" == ___uri)) {
                            owner.content = ((PushResponseImpl) spawnChildFromEnterElement(PushResponseImpl.class, 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("cancel-message" == ___local)&&("" == ___uri)) {
                            owner.content = ((CancelMessageImpl) spawnChildFromEnterElement(CancelMessageImpl.class, 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("cancel-response" == ___local)&&("" == ___uri)) {
                            owner.content = ((CancelResponseImpl) spawnChildFromEnterElement(CancelResponseImpl.class, 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("resultnotification-message" == ___local)&&("" == ___uri)) {
                            owner.content = ((ResultnotificationMessageImpl) spawnChildFromEnterElement(ResultnotificationMessageImpl.class, 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("resultnotification-response" == ___local)&&("" == ___uri)) {
                            owner.content = ((ResultnotificationResponseImpl) spawnChildFromEnterElement(ResultnotificationResponseImpl.class, 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("statusquery-message" == ___local)&&("" == ___uri)) {
                            owner.content = ((StatusqueryMessageImpl) spawnChildFromEnterElement(StatusqueryMessageImpl.class, 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("statusquery-response" == ___local)&&("" == ___uri)) {
                            owner.content = ((StatusqueryResponseImpl) spawnChildFromEnterElement(StatusqueryResponseImpl.class, 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("ccq-message" == ___local)&&("" == ___uri)) {
                            owner.content = ((CcqMessageImpl) spawnChildFromEnterElement(CcqMessageImpl.class, 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("ccq-response" == ___local)&&("" == ___uri)) {
                            owner.content = ((CcqResponseImpl) spawnChildFromEnterElement(CcqResponseImpl.class, 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        if (("badmessage-response" == ___local)&&("" == ___uri)) {
                            owner.content = ((BadmessageResponseImpl) spawnChildFromEnterElement(BadmessageResponseImpl.class, 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        // An unrecognised element in state 4 goes to the base class, as does any
                        // start tag in states 2, 3 and 5.
                        break;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * WhiteSpaceProcessor.replace maps each tab, CR and LF to a space without trimming, so
         * "A\tB" is stored as "A B". A failure is reported through handleParseConversionException
         * and leaves the field unchanged.
         */
        private void storeProductName(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                owner.productName = WhiteSpaceProcessor.replace(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * A closing tag right after the start tag, as in <pap/>, arrives in state 1. product-name
         * is read and the loop continues in state 4, which has no case here, so the base class
         * gets the event because a child message is required.
         */
        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int idx;
            while (true) {
                switch(state) {
                    case  1 :
                        idx = context.getAttribute("", "product-name");
                        if (idx>= 0) {
                            storeProductName(context.eatAttribute(idx));
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    // After pap has closed, later events belong to the parent handler and are
                    // passed back to it.
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  5 :
                        // Only the pap end tag is accepted once the child has returned, and
                        // popping here balances the push made in state 0.
                        if (("pap" == ___local)&&("" == ___uri)) {
                            { context.popAttributes(); }
                            state = 6;
                            return ;
                        }
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Handles product-name delivered as separate attribute events. A match waits for its value
         * in state 2. Any other name skips to state 4, which has no case here and so reaches the
         * base class.
         */
        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch(state) {
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  1 :
                        if (("product-name" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        }
                        state = 4;
                        continue;
                    default :
                        super.enterAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int idx;
            while (true) {
                switch(state) {
                    case  1 :
                        idx = context.getAttribute("", "product-name");
                        if (idx>= 0) {
                            storeProductName(context.eatAttribute(idx));
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    // State 3 follows the text that stored the value, and the matching leave event
                    // moves on to state 4.
                    case  3 :
                        if (("product-name" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Text in state 2 is the product-name value. Text in states other than 1, 2 and 6 is
         * dropped.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            int idx;
            try {
                while (true) {
                    switch(state) {
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                        case  1 :
                            idx = context.getAttribute("", "product-name");
                            if (idx>= 0) {
                                storeProductName(context.eatAttribute(idx));
                                state = 4;
                                continue;
                            }
                            state = 4;
                            continue;
                        case  2 :
                            storeProductName(value);
                            state = 3;
                            return ;
                        default :
                            return ;
                    }
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * The PapImpl being filled. It is set once by the constructor and written by
         * storeProductName and the child spawns.
         */
        public final PapImpl owner;

    }

}
