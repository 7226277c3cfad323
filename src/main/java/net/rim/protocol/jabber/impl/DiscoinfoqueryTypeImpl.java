/*
 * Binds a disco#info query element to a Java object that holds an optional "node" attribute string
 * and an ordered list of identity and feature children. The inner Unmarshaller is a state machine
 * driven by SAX events. As events arrive it fills the enclosing instance's fields, spawns a child
 * handler for each identity or feature element, and hands control back to the parent when it meets
 * anything else. The serialize methods walk the same fields in three passes (body, attributes,
 * namespace URIs) and pass each list entry to the serializer, so nested objects write their own
 * parts. createRawValidator supplies a validator built from a grammar that is cached in a static
 * field.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;

import java.util.ArrayList;

import net.rim.protocol.jabber.DiscoinfoqueryType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DiscoinfoqueryTypeImpl implements DiscoinfoqueryType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
  {

    public final static java.lang.Class version = (JAXBVersion.class);
    /**
     * Raw text of the node attribute; null means the attribute is absent, and serializeAttributes
     * then writes nothing for it.
     */
    protected java.lang.String _Node;
    /**
     * Holds identity and feature objects in document order; stays null until first requested
     * through _getIdentityOrFeature, and every serialize method treats null as an empty list
     * without creating it.
     */
    protected ListImpl _IdentityOrFeature;
    private static com.sun.msv.grammar.Grammar schemaFragment;

    private final static Class PRIMARY_INTERFACE_CLASS() {
        return (DiscoinfoqueryType.class);
    }

    public java.lang.String getNode() {
        return _Node;
    }

    public void setNode(java.lang.String value) {
        _Node = value;
    }

    /**
     * Creates the backing list on the first call and returns that same instance afterwards, so
     * entries added by the unmarshaller or through getIdentityOrFeature are the ones later
     * serialized.
     */
    protected ListImpl _getIdentityOrFeature() {
        if (_IdentityOrFeature == null) {
            _IdentityOrFeature = new ListImpl(new ArrayList());
        }
        return _IdentityOrFeature;
    }

    public java.util.List getIdentityOrFeature() {
        return _getIdentityOrFeature();
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new DiscoinfoqueryTypeImpl.Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx_1 = 0;
        int len_1;
        if (_IdentityOrFeature == null) {
            len_1 = 0;
        } else {
            len_1 = _IdentityOrFeature.size();
        }
        // Serializes each entry in list order as body content; each entry is cast to JAXBObject,
        // so the list may hold only such objects. With two entries, idx_1 goes 0, 1 and stops at
        // 2.
        for (; idx_1 != len_1; context.childAsBody(((JAXBObject) _IdentityOrFeature.get(idx_1++)), "IdentityOrFeature")); for (; idx_1 != len_1; context.childAsBody(((JAXBObject) _IdentityOrFeature.get(idx_1++)), "IdentityOrFeature")) {
            ;
        }
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx_1 = 0;
        int len_1;
        if (_IdentityOrFeature == null) {
            len_1 = 0;
        } else {
            len_1 = _IdentityOrFeature.size();
        }
        // The attribute is written only when set; a conversion failure goes to
        // Util.handlePrintConversionException, and endAttribute still runs afterwards so the start
        // and end calls stay paired.
        if (_Node!= null) {
            context.startAttribute("", "node");
            try {
                context.text(_Node, "Node");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // After this object's own attribute, each child adds its attributes through
        // childAsAttributes, in list order.
        for (; idx_1 != len_1; context.childAsAttributes(((JAXBObject) _IdentityOrFeature.get(idx_1++)), "IdentityOrFeature")); for (; idx_1 != len_1; context.childAsAttributes(((JAXBObject) _IdentityOrFeature.get(idx_1++)), "IdentityOrFeature")) {
            ;
        }
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx_1 = 0;
        int len_1;
        if (_IdentityOrFeature == null) {
            len_1 = 0;
        } else {
            len_1 = _IdentityOrFeature.size();
        }
        // Lets each child report the namespace URIs it needs; this object adds none of its own.
        for (; idx_1 != len_1; context.childAsURIs(((JAXBObject) _IdentityOrFeature.get(idx_1++)), "IdentityOrFeature")); for (; idx_1 != len_1; context.childAsURIs(((JAXBObject) _IdentityOrFeature.get(idx_1++)), "IdentityOrFeature")) {
            ;
        }
    }

    public Class getPrimaryInterface() {
        return (DiscoinfoqueryType.class);
    }

    /**
     * The grammar is deserialized on the first call and kept in the static field for all
     * instances; each call still returns a new REDocumentDeclaration wrapping it.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
                ""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    // SAX state machine: 0 = start, 1/2 = inside the "node" attribute, 3/4 = identity/feature children.
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super((context), "-----");
        }

        /**
         * Runs the normal constructor, then overrides the state so parsing can resume partway
         * through, for example at 3 once the attribute has been handled.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing instance, which is the object these events populate.
         */
        public Object owner() {
            return DiscoinfoqueryTypeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        // On the element's first event, the node attribute is pulled from the
                        // context's pending attributes rather than through attribute events;
                        // either way the state moves to 3 and the loop re-dispatches the same
                        // element.
                        attIdx = context.getAttribute("", "node");
                        if (attIdx >= 0) {
                            eatNodeText(context.eatAttribute(attIdx));
                            state = 3;
                            break;
                        }
                        state = 3;
                        break;
                    case  3 :
                        // Names are compared by reference, so a match needs the caller to pass the
                        // same String instances as these literals. A matching child gets its own
                        // handler that returns to state 4, and the new object is appended to the
                        // list.
                        if (("identity" == ___local)&&("http://jabber.org/protocol/disco#info" == ___uri)) {
                            _getIdentityOrFeature().add(((DiscoinfoidentityImpl)spawnChildFromEnterElement((DiscoinfoidentityImpl.class), 4, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("feature" == ___local)&&("http://jabber.org/protocol/disco#info" == ___uri)) {
                            _getIdentityOrFeature().add(((DiscoinfofeatureImpl)spawnChildFromEnterElement((DiscoinfofeatureImpl.class), 4, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        // Anything else at 3 drops to 4, where an unmatched element ends this
                        // object and the same event goes back to the parent.
                        state = 4;
                        break;
                    case  4 :
                        if (("identity" == ___local)&&("http://jabber.org/protocol/disco#info" == ___uri)) {
                            _getIdentityOrFeature().add(((DiscoinfoidentityImpl)spawnChildFromEnterElement((DiscoinfoidentityImpl.class), 4, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        if (("feature" == ___local)&&("http://jabber.org/protocol/disco#info" == ___uri)) {
                            _getIdentityOrFeature().add(((DiscoinfofeatureImpl)spawnChildFromEnterElement((DiscoinfofeatureImpl.class), 4, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    default:
                        super.enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
            }
        }

        /**
         * Stores the attribute text as it is; no type conversion is applied to the node value.
         */
        private void eatNodeText(String value)
            throws SAXException
        {
            try {
                _Node = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        // An empty element reaches here straight from state 0; the attribute is
                        // still taken from the context first, so node gets set even with no
                        // children.
                        attIdx = context.getAttribute("", "node");
                        if (attIdx >= 0) {
                            eatNodeText(context.eatAttribute(attIdx));
                            state = 3;
                            break;
                        }
                        state = 3;
                        break;
                    case  3 :
                        state = 4;
                        break;
                    case  4 :
                        // For <query node="n"><identity/><feature/></query>, enterElement stores
                        // "n", appends an identity and then a feature, and this closing tag
                        // arrives in state 4 and is handed back to the parent.
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.leaveElement(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        // Only an unqualified node attribute enters state 1 to wait for its text;
                        // any other attribute passes through 3 to 4 and goes back to the parent.
                        if (("node" == ___local)&&("" == ___uri)) {
                            state = 1;
                            return ;
                        }
                        state = 3;
                        break;
                    case  3 :
                        state = 4;
                        break;
                    case  4 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (state) {
                    case  0 :
                        // Uses continue rather than break so the loop re-dispatches the event in
                        // the next state instead of exiting to super.leaveAttribute.
                        attIdx = context.getAttribute("", "node");
                        if (attIdx >= 0) {
                            eatNodeText(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  2 :
                        // Closes the node attribute opened in enterAttribute; a different name in
                        // state 2 falls through to super.leaveAttribute.
                        if (("node" == ___local)&&("" == ___uri)) {
                            state = 3;
                            return ;
                        }
                        break;
                    case  3 :
                        state = 4;
                        continue;
                    case  4 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        break;
                }
                break;
            }
            // Reached from state 2 with a name that does not match, and from any state without a
            // case.
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value) throws SAXException {
            try {
                int attIdx;
                while (true) {
                    switch (state) {
                        case  0 :
                            attIdx = context.getAttribute("", "node");
                            if (attIdx >= 0) {
                                eatNodeText(context.eatAttribute(attIdx));
                                state = 3;
                                break;
                            }
                            state = 3;
                            break;
                        case  1 :
                            // Text seen in state 1 is the node attribute's value; state 2 then
                            // waits for leaveAttribute.
                            eatNodeText(value);
                            state = 2;
                            return ;
                        case  3 :
                            state = 4;
                            break;
                        case  4 :
                            // Text in state 4 belongs to the parent, so it is passed back along
                            // with control.
                            revertToParentFromText(value);
                            return ;
                        default:
                            // Text arriving in any other state, such as 2, is dropped.
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                // Runtime exceptions raised while dispatching text are passed, together with the
                // text, to handleUnexpectedTextException.
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
