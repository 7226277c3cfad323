/*
 * Holds a PAP cancel-response as a push-id string and a lazily created list of CancelResultImpl
 * children, and converts it to and from XML. serializeBody writes the element in three passes over
 * the result list: namespace URIs, then push-id and child attributes, then child bodies. The
 * nested Unmarshaller is a SAX-style state machine. It claims the cancel-response start tag and
 * takes push-id from the pushed attributes or from attribute events. It then creates a
 * CancelResultImpl through spawnChildFromEnterElement for each cancel-result child and returns
 * control to its parent after the end tag. Both directions share the public pushId and
 * cancelResults fields.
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

import net.rim.protocol.pap.pap10.CancelResponse;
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
public class CancelResponseImpl implements CancelResponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Set directly by the unmarshaller after whitespace replacement.
     */
    public String pushId;
    /**
     * Null until getCancelResults runs; serialization treats null as zero results.
     */
    public ListImpl cancelResults;
    public final static Class versionClass = net.rim.protocol.pap.pap10.impl.JAXBVersion.class;
    /**
     * Shared across instances and built on the first createRawValidator call.
     */
    private static Grammar grammar;

    private final static Class primaryInterfaceClass() {
        return (net.rim.protocol.pap.pap10.CancelResponse.class);
    }

    /**
     * Unqualified element; the unmarshaller compares against the same empty URI.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    /**
     * Matches the tag written by serializeBody and accepted in unmarshaller state 0.
     */
    public String ____jaxb_ri____getLocalName() {
        return "cancel-response";
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String value) {
        this.pushId = value;
    }

    /**
     * Lazy creation means getCancelResult, getCancelResults and the unmarshaller all share one
     * list instance once any of them runs.
     */
    public ListImpl getCancelResults() {
        if (cancelResults == null) {
            cancelResults = new ListImpl(new ArrayList());
        }
        return cancelResults;
    }

    public List getCancelResult() {
        return getCancelResults();
    }

    /**
     * Each call gives a new handler that writes into this object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * idx is post-incremented inside each get, so every loop visits indexes 0 to len-1 once. It is
     * reset before the attribute and body passes. With cancelResults null, len is 0 and only the
     * start tag, push-id and end tag are written.
     */
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = cancelResults == null?0 :cancelResults.size();
        context.startElement("", "cancel-response");
        while (idx!= len) {
            // Child URIs must be gathered before endNamespaceDecls ends the declaration phase.
            context.childAsURIs(((JAXBObject) cancelResults.get(idx ++)), "CancelResult");
        }
        context.endNamespaceDecls();
        idx = 0;
        // push-id is emitted even when pushId is null; errors from text go to
        // Util.handlePrintConversionException with this object.
        context.startAttribute("", "push-id");
        try {
            context.text(pushId, "PushId");
        }
        catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        // Child attributes go on this start tag, so they precede endAttributes.
        while (idx!= len) {
            context.childAsAttributes(((JAXBObject) cancelResults.get(idx ++)), "CancelResult");
        }
        context.endAttributes();
        idx = 0;
        while (idx!= len) {
            // Bodies follow only after endAttributes has closed the start tag.
            context.childAsBody(((JAXBObject) cancelResults.get(idx ++)), "CancelResult");
        }
        context.endElement();
    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = cancelResults == null?0 :cancelResults.size();
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = cancelResults == null?0 :cancelResults.size();
    }

    public Class getPrimaryInterface() {
        return (net.rim.protocol.pap.pap10.CancelResponse.class);
    }

    /**
     * Deserializes the grammar on first call only; every call returns a fresh
     * REDocumentDeclaration over that shared grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * Object being filled.
         */
        public final CancelResponseImpl cancelResponse;

        public Unmarshaller(CancelResponseImpl owner, UnmarshallingContext context) {
            super(context, "-------");
            this.cancelResponse = owner;
        }

        /**
         * Lets a handler resume at a given state instead of the default.
         */
        public Unmarshaller(CancelResponseImpl owner, UnmarshallingContext context, int startState) {
            this(owner, context);
            this.state = startState;
        }

        public Object owner() {
            return cancelResponse;
        }

        /**
         * A case that only advances state uses continue OUTER to re-judge the same event. Every
         * other path that does not return breaks out and hands the event to super.enterElement.
         * Trace: the start tag moves 0 to 1. The first cancel-result start tag in state 1 eats
         * push-id, moves to 4 and is retried. State 4 appends a child handler that resumes this
         * one in 5.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
    OUTER:
            while (true) {
    AAA:
                switch (state) {
                    case  6:
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  0:
                        // == is a reference comparison, so the incoming names must be the very
                        // instances of these literals, such as interned strings.
                        if ((("cancel-response" == ___local)&&("" == ___uri))) {
                            // Keeps the start tag's attributes so state 1 can later look up
                            // push-id.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break ;
                    case  5:
                        if ((("cancel-result" == ___local)&&("" == ___uri))) {
                            // Each child is told to resume this handler in state 5, where further
                            // cancel-result elements are accepted.
                            cancelResponse.getCancelResults().add(((CancelResultImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.CancelResultImpl.class), 5, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break ;
                    case  4:
                        if ((("cancel-result" == ___local)&&("" == ___uri))) {
                            cancelResponse.getCancelResults().add(((CancelResultImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.CancelResultImpl.class), 5, ___uri, ___local, ___qname, __atts)));
                            return ;
                        }
                        break ;
                    case  1:
                        // First event after the start tag: push-id is eaten from the pushed
                        // attributes so it is consumed once, then the event is retried in state 4.
                        attIdx = context.getAttribute("", "push-id");
                        if (attIdx >= 0) {
                            parsePushId(context.eatAttribute(attIdx));
                            state = 4;
                            continue OUTER;
                        }
                        break ;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * Stores the attribute value after WhiteSpaceProcessor.replace, which turns tabs, line
         * feeds and carriage returns into spaces. A failure goes to
         * handleParseConversionException.
         */
        private void parsePushId(String __text)
            throws SAXException
        {
            try {
                cancelResponse.pushId = WhiteSpaceProcessor.replace(__text);
            }
            catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
    OUTER:
            while (true) {
    AAA:
                switch (state) {
                    case  6:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    case  5:
                        if ((("cancel-response" == ___local)&&("" == ___uri))) {
                            // Undoes the pushAttributes from state 0 before moving to the
                            // after-end state.
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break ;
                    case  1:
                        // An end tag reached while still in state 1 still needs push-id taken from
                        // the pushed attributes.
                        attIdx = context.getAttribute("", "push-id");
                        if (attIdx >= 0) {
                            parsePushId(context.eatAttribute(attIdx));
                            state = 4;
                            continue OUTER;
                        }
                        break ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // No retry loop is needed here because no case only advances state.
            switch (state) {
                case  6:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case  1:
                    // push-id delivered as attribute events: its value arrives as text in state 2,
                    // and its end is matched in state 3.
                    if ((("push-id" == ___local)&&("" == ___uri))) {
                        state = 2;
                        return ;
                    }
                    break ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
    OUTER:
            while (true) {
    AAA:
                switch (state) {
                    case  6:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  3:
                        // Ending the push-id attribute reaches state 4, the same point as the
                        // pushed-attribute path.
                        if ((("push-id" == ___local)&&("" == ___uri))) {
                            state = 4;
                            return ;
                        }
                        break ;
                    case  1:
                        attIdx = context.getAttribute("", "push-id");
                        if (attIdx >= 0) {
                            parsePushId(context.eatAttribute(attIdx));
                            state = 4;
                            continue OUTER;
                        }
                        break ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * State 2 stores the text as push-id; state 1 first consumes push-id from the pushed
         * attributes and retries. Text in any other state is dropped, not passed to super. A
         * RuntimeException goes to handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
    INNER:
                while (true) {
                    switch (state) {
                        case  1:
                            int attIdx = context.getAttribute("", "push-id");
                            if (attIdx >= 0) {
                                parsePushId(context.eatAttribute(attIdx));
                                state = 4;
                                continue INNER;
                            }
                            break ;
                        case  6:
                            revertToParentFromText(value);
                            break ;
                        case  2:
                            parsePushId(value);
                            state = 3;
                            break ;
                    }
                    break;
                }
            }
            catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
