/*
 * Holds a PAP cancel-message as a push-id string plus a lazily created list of address children,
 * and converts it to and from XML. serializeBody writes the element in three passes over the same
 * address list: child namespace URIs, then the push-id attribute and child attributes, then child
 * bodies. Unmarshaller is a state machine fed by SAX-style callbacks. It claims the start tag and
 * takes push-id from the pushed attribute set or from attribute events. It then appends an
 * AddressImpl for each address child and hands events back to its parent after the end tag. Both
 * directions share the public pushId and addresses fields.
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

import net.rim.protocol.pap.pap10.CancelMessage;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class CancelMessageImpl
    implements CancelMessage, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * The element is unqualified; the unmarshaller matches the same empty URI.
     */
    public String ____jaxb_ri____getNamespaceURI()
    {
        return "";
    }

    /**
     * The same local name is written by serializeBody and matched in unmarshaller state 0.
     */
    public String ____jaxb_ri____getLocalName()
    {
        return "cancel-message";
    }

    /**
     * Each call returns a new handler bound to this object, so unmarshalled values land directly
     * in its fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(this, context);
    }

    public void serializeURIs(XMLSerializer target)
        throws SAXException
    {
        int p = 0;
        int len = (addresses == null) ? 0 : addresses.size();
    }

    /**
     * len is 0 when addresses was never created, so all three loops are skipped and only the
     * push-id attribute is emitted. p is reset to 0 before each later pass because every pass
     * walks the whole list. For two addresses the order is URIs(a0), URIs(a1), push-id, attrs(a0),
     * attrs(a1), bodies(a0), bodies(a1), end tag.
     */
    public void serializeBody(XMLSerializer target)
        throws SAXException
    {
        int p = 0;
        int len = (addresses == null) ? 0 : addresses.size();
        target.startElement("", "cancel-message");
        // Child namespace URIs must be gathered before endNamespaceDecls closes the declaration
        // phase of this start tag.
        for (; p != len; p++) {
            target.childAsURIs((JAXBObject)addresses.get(p), "Address");
        }

        p = 0;
        target.endNamespaceDecls();
        // push-id is written whether or not pushId is set; a failure from text is caught and
        // passed to Util.handlePrintConversionException with this object.
        target.startAttribute("", "push-id");
        try {
            target.text(pushId, "PushId");
        }
        catch (Exception e) {
            Util.handlePrintConversionException(this, e, target);
        }
        target.endAttribute();
        // Child attributes belong on this start tag, so they come before endAttributes.
        for (; p != len; p++) {
            target.childAsAttributes((JAXBObject)addresses.get(p), "Address");
        }

        p = 0;
        target.endAttributes();
        // Child bodies can only follow once endAttributes has closed the start tag.
        for (; p != len; p++) {
            target.childAsBody((JAXBObject)addresses.get(p), "Address");
        }

        target.endElement();
    }

    public void serializeAttributes(XMLSerializer target)
        throws SAXException
    {
        int p = 0;
        int len = (addresses == null) ? 0 : addresses.size();
    }

    /**
     * Returns the public interface this class implements, the same value the private
     * cancelMessageClass gives.
     */
    public Class getPrimaryInterface()
    {
        return (net.rim.protocol.pap.pap10.CancelMessage.class);
    }

    public String getPushId()
    {
        return pushId;
    }

    public void setPushId(String value)
    {
        pushId = value;
    }

    /**
     * Delegates so the interface's list view is the same live list that getAddresses creates and
     * the unmarshaller fills.
     */
    public List getAddress()
    {
        return getAddresses();
    }

    /**
     * Stays null until getAddresses is first called; the serializers treat null as an empty list.
     */
    public ListImpl addresses;
    /**
     * Written directly by the unmarshaller after whitespace replacement, bypassing setPushId.
     */
    public String pushId;
    public static final Class jaxbVersionClass;
    /**
     * Shared by all instances and built on the first createRawValidator call.
     */
    private static Grammar grammar;

    private static final Class cancelMessageClass()
    {
        return (net.rim.protocol.pap.pap10.CancelMessage.class);
    }

    /**
     * The grammar is deserialized once and kept; each call still wraps it in a new
     * REDocumentDeclaration.
     */
    public DocumentDeclaration createRawValidator()
    {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

    /**
     * Creates the backing ListImpl over an ArrayList on first use, so callers and the unmarshaller
     * never see null.
     */
    public ListImpl getAddresses()
    {
        if (addresses == null) {
            addresses = new ListImpl(new ArrayList());
        }
        return addresses;
    }

    static 
    {
        jaxbVersionClass = JAXBVersion.class;
    }

    // States: 0 before the element, 1 in its start tag, 2-3 inside the push-id attribute,
    // 4-5 reading address children, 6 after the end tag.
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * Returns the object this handler fills.
         */
        public Object owner()
        {
            return cancelMessage;
        }

        /**
         * Inside the loop, a state that only advances sets state and continues, so the same event
         * is judged again in the new state. Events no case accepts fall to super.enterElement.
         * Trace for a cancel-message start tag with a push-id attribute, holding one address
         * element: the start tag moves 0 to 1. The address start tag in state 1 eats push-id and
         * moves to 4. State 4 appends a child handler that resumes this one in 5. The end tag in
         * state 5 moves to 6.
         */
        @Override
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            while (true) {
                switch (state) {
                case 0:
                    // == compares references, so the names passed in must be the same instances as
                    // these literals, for example interned strings.
                    if (("cancel-message" == ___local) && ("" == ___uri)) {
                        // Keeps the tag's attributes in the context so later states can fetch
                        // push-id with getAttribute and eatAttribute.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return;
                    }
                    break;

                case 1:
                    {
                        // push-id is taken from the pushed attributes at the first event after the
                        // start tag; eating it keeps it from being seen again. If it is absent,
                        // the event falls through to super.
                        int ___idx = context.getAttribute("", "push-id");
                        if (___idx >= 0) {
                            setPushId(context.eatAttribute(___idx));
                            state = 4;
                            continue;
                        }
                    }
                    break;

                case 4:
                    if (("address" == ___local) && ("" == ___uri)) {
                        // The child handler is told to resume this handler in state 5, so after
                        // the first address only state 5 accepts more.
                        cancelMessage.getAddresses().add((net.rim.protocol.pap.pap10.impl.AddressImpl) spawnChildFromEnterElement(net.rim.protocol.pap.pap10.impl.AddressImpl.class, 5, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    // Any other element leaves the address list empty and is retried in state 5.
                    state = 5;
                    continue;

                case 5:
                    if (("address" == ___local) && ("" == ___uri)) {
                        cancelMessage.getAddresses().add((net.rim.protocol.pap.pap10.impl.AddressImpl) spawnChildFromEnterElement(net.rim.protocol.pap.pap10.impl.AddressImpl.class, 5, ___uri, ___local, ___qname, __atts));
                        return;
                    }
                    break;

                case 6:
                    // After the end tag, every event belongs to the parent handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;

                default:
                    break;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        @Override
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                // An end tag can arrive while still in state 1 when the element has no children,
                // so push-id must also be taken here.
                case 1:
                    {
                        int ___idx = context.getAttribute("", "push-id");
                        if (___idx >= 0) {
                            setPushId(context.eatAttribute(___idx));
                            state = 4;
                            continue;
                        }
                    }
                    break;

                case 4:
                    // Passing through 4 to 5 lets an element with no address children end
                    // normally.
                    state = 5;
                    continue;

                case 5:
                    if (("cancel-message" == ___local) && ("" == ___uri)) {
                        // Balances the pushAttributes done in state 0.
                        context.popAttributes();
                        state = 6;
                        return;
                    }
                    break;

                case 6:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;

                default:
                    break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        @Override
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                case 1:
                    // Alternative path where push-id arrives as attribute events: the value text
                    // comes in state 2 and the attribute end in state 3.
                    if (("push-id" == ___local) && ("" == ___uri)) {
                        state = 2;
                        return;
                    }
                    break;

                case 4:
                    state = 5;
                    continue;

                case 6:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;

                default:
                    break;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        @Override
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                case 1:
                    {
                        int ___idx = context.getAttribute("", "push-id");
                        if (___idx >= 0) {
                            setPushId(context.eatAttribute(___idx));
                            state = 4;
                            continue;
                        }
                    }
                    break;

                case 3:
                    // Closing the push-id attribute leads to the same state 4 as the
                    // pushed-attribute path.
                    if (("push-id" == ___local) && ("" == ___uri)) {
                        state = 4;
                        return;
                    }
                    break;

                case 4:
                    state = 5;
                    continue;

                case 6:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;

                default:
                    break;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        /**
         * State 2 takes the text as the push-id value. State 1 first tries the pushed attribute
         * set. A RuntimeException from any step goes to handleUnexpectedTextException with the
         * text.
         */
        @Override
        public void handleText(String value)
            throws SAXException
        {
            try {
                while (true) {
                    switch (state) {
                    case 1:
                        {
                            int ___idx = context.getAttribute("", "push-id");
                            if (___idx >= 0) {
                                setPushId(context.eatAttribute(___idx));
                                state = 4;
                                continue;
                            }
                        }
                        // With no push-id available, text in state 1 is dropped rather than passed
                        // to super.
                        return;

                    case 2:
                        setPushId(value);
                        state = 3;
                        return;

                    case 4:
                        state = 5;
                        continue;

                    case 6:
                        revertToParentFromText(value);
                        return;

                    default:
                        // Unlike the element and attribute handlers, unmatched text never reaches
                        // super.handleText.
                        return;
                    }
                }
            }
            catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * WhiteSpaceProcessor.replace turns each tab, line feed and carriage return into a space
         * without collapsing runs. A failure goes to handleParseConversionException instead of
         * propagating from here.
         */
        private void setPushId(String value)
            throws SAXException
        {
            try {
                cancelMessage.pushId = WhiteSpaceProcessor.replace(value);
            }
            catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public Unmarshaller(CancelMessageImpl cancelMessage, UnmarshallingContext context1) {
            super(context1, "-------");
            this.cancelMessage = cancelMessage;
        }

        /**
         * Starts at a given state instead of the default, letting a handler be resumed
         * mid-element.
         */
        public Unmarshaller(CancelMessageImpl cancelMessage, UnmarshallingContext context1, int init) {
            this(cancelMessage, context1);
            state = init;
        }

        /**
         * Target object; each accepted value and child is written into it.
         */
        public final CancelMessageImpl cancelMessage;
    }

}
