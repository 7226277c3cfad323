/*
 * Represents a cancel-response element, made of a required push-id attribute and a list of
 * cancel-result children, each held as a CancelResultImpl. serializeBody emits the element with
 * three walks over the result list around the push-id attribute. The nested Unmarshaller rebuilds
 * an instance from parse callbacks by stepping through numbered states and spawning a
 * CancelResultImpl for each cancel-result child. Its handlers jump between states with a labelled
 * continue, so one event can advance several states before it is consumed. A Grammar deserialized
 * on the first validation is cached statically and shared.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import net.rim.protocol.pap.pap20.CancelResponse;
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
public class CancelResponseImpl implements CancelResponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * Written as an attribute on every serialization. The Unmarshaller fills it after whitespace
     * replacement, while setPushId stores it unchanged.
     */
    public String pushId;
    /**
     * Null until getCancelResults first runs. serializeBody treats null as an empty list.
     */
    public ListImpl cancelResults;
    public final static Class jaxbVersion = JAXBVersion.class;
    private static Grammar grammar;
    
    private final static Class cancelResponseClass() {
        return (CancelResponse.class);
    }
    public String ____jaxb_ri____getNamespaceURI() {
        // Must agree with the namespace URI the Unmarshaller checks for cancel-response.
        return "";
    }
    
    public String ____jaxb_ri____getLocalName() {
        // Must match the literal tested in the Unmarshaller's state 0 and passed to startElement
        // in serializeBody.
        return "cancel-response";
    }
    
    public String getPushId() {
        return (this.pushId);
    }
    
    public void setPushId(String value) {
        this.pushId = value;
    }
    
    public ListImpl getCancelResults() {
        // Created on first access, so callers can add results directly and always get the same
        // non-null list back.
        if (this.cancelResults == null) {
            this.cancelResults = new ListImpl(new ArrayList());
        }
        return this.cancelResults;
    }
    
    public List getCancelResult() {
        // The same list instance as getCancelResults, typed as java.util.List.
        return getCancelResults();
    }
    
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }
    
    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // len is captured once, and idx is copied into idx2 and idx_1 so that each of the three
        // passes starts at 0 with its own counter. With two results, childAsURIs runs on items 0
        // and 1, then push-id is written, then childAsAttributes runs on 0 and 1, then childAsBody
        // runs on 0 and 1.
        int idx = 0;
        int len = ((this.cancelResults == null)?0:this.cancelResults.size());
        context.startElement("", "cancel-response");
        int idx2 = idx;
        while (idx2 != len) {
            context.childAsURIs(((JAXBObject) this.cancelResults.get(idx2++)), "CancelResult");
        }
        // Closes the namespace phase before any attribute is written, which is why the URI pass
        // has to come first.
        context.endNamespaceDecls();
        int idx_1 = idx;
        context.startAttribute("", "push-id");
        try {
            // The attribute is written even when pushId is null. A conversion exception is passed
            // to Util.handlePrintConversionException instead of being rethrown here.
            context.text(pushId, "PushId");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        while (idx_1 != len) {
            context.childAsAttributes(((JAXBObject) cancelResults.get(idx_1++)), "CancelResult");
        }
        // After this point only body content follows, so every child's attributes must already be
        // emitted by the loop above.
        context.endAttributes();
        while (idx != len) {
            context.childAsBody(((JAXBObject) cancelResults.get(idx++)), "CancelResult");
        }
        context.endElement();
    }
    
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = ((this.cancelResults == null)?0:this.cancelResults.size());
        
    }
    
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx = 0;
        int len = ((this.cancelResults == null)?0:this.cancelResults.size());
        
    }
    
    public Class getPrimaryInterface() {
        return CancelResponse.class;
    }
    
    public DocumentDeclaration createRawValidator() {
        // the grammar is deserialized once and shared by all instances
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        // Each call wraps the shared grammar in a new REDocumentDeclaration.
        return new REDocumentDeclaration(grammar);
    }

    /**
     * States are 0 (waiting for cancel-response), 1 (push-id pending), 2 and 3 (inside a push-id
     * attribute event, before and after its text), 4 (first cancel-result), 5 (more cancel-results
     * or the closing tag), and 6 (finished, so events go back to the parent).
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        /**
         * Fixed at construction. Every value read is stored into this object.
         */
        public final CancelResponseImpl cancelResponse;

        public Unmarshaller(CancelResponseImpl cancelResponse, UnmarshallingContext context) {
            super(context, "-------");
            this.cancelResponse = cancelResponse;
        }

        public Unmarshaller(CancelResponseImpl cancelResponse, UnmarshallingContext context, int startState) {
            this(cancelResponse, context);
            // Starts the machine at a caller-chosen state, overriding the state left by the
            // two-argument constructor.
            this.state = startState;
        }

        public Object owner() {
            return cancelResponse;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // continue to this label re-runs the switch with the new state for the same event.
            // After super.enterElement, break ends the loop.
            TODO:
            while (true) {
                switch (this.state) {
                    case  0 :
                        {
                            // Names are compared by reference, so the context must deliver the
                            // same String instances as these literals. The pushed attributes are
                            // what state 1 later searches for push-id.
                            if (("cancel-response" == ___local)&&("" == ___uri)) {
                                context.pushAttributes(__atts, false);
                                this.state = 1;
                                return ;
                            }
                            break;
                        }
                    case  4 :
                        {
                            if (("cancel-result" == ___local)&&("" == ___uri)) {
                                // Each cancel-result start spawns a CancelResultImpl that is added
                                // to the list immediately, with 5 passed as the state that accepts
                                // further results. Any other element in state 4 goes to the
                                // superclass.
                                this.cancelResponse.getCancelResults().add(((CancelResultImpl)spawnChildFromEnterElement((CancelResultImpl.class), 5, ___uri, ___local, ___qname, __atts)));
                                return ;
                            }
                            break;
                        }
                    case  5 :
                        {
                            if (("cancel-result" == ___local)&&("" == ___uri)) {
                                this.cancelResponse.getCancelResults().add(((CancelResultImpl)spawnChildFromEnterElement((CancelResultImpl.class), 5, ___uri, ___local, ___qname, __atts)));
                                return ;
                            }
                            break;
                        }
                    case  1 :
                        {
                            // In state 1, push-id is taken from the pushed attribute set, then the
                            // labelled continue re-dispatches the same event in state 4. For
                            // example, a first cancel-result start sets push-id, moves to 4 and is
                            // collected in one call.
                            int ai = context.getAttribute("", "push-id");
                            if (ai >= 0) {
                                setPushId(context.eatAttribute(ai));
                                this.state = 4;
                                continue TODO;
                            }
                            // Without a push-id attribute, the event goes to super.enterElement.
                            break;
                        }
                    case  6 :
                        {
                            // Once the element has closed, further element starts belong to the
                            // parent's content.
                            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
        }

        private void setPushId(String value)
            throws SAXException
        {
            try {
                // Tabs, carriage returns and line feeds become spaces (whiteSpace replace), and
                // conversion failures go to handleParseConversionException.
                cancelResponse.pushId = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            TODO:
            while (true) {
                switch (this.state) {
                    case  5 :
                        {
                            // Popping balances the push made in state 0 and marks the element
                            // finished.
                            if (("cancel-response" == ___local)&&("" == ___uri)) {
                                context.popAttributes();
                                this.state = 6;
                                return ;
                            }
                            break;
                        }
                    case  1 :
                        {
                            // push-id is read just as it is on element entry. After the jump,
                            // state 4 has no case in this method, so the closing tag then falls to
                            // super.leaveElement. Only state 5 closes the element here.
                            int ai = context.getAttribute("", "push-id");
                            if (ai >= 0) {
                                setPushId(context.eatAttribute(ai));
                                this.state = 4;
                                continue TODO;
                            }
                            break;
                        }
                    case  6 :
                        {
                            revertToParentFromLeaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // No loop here: each attribute event is dispatched once. Only a push-id attribute in
            // state 1 and any attribute in state 6 are handled locally; everything else goes to
            // super.enterAttribute.
            switch (this.state) {
                case  1 :
                    {
                        if (("push-id" == ___local)&&("" == ___uri)) {
                            this.state = 2;
                            return ;
                        }
                        break;
                    }
                case  6 :
                    {
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    }
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            TODO:
            while (true) {
                switch (this.state) {
                    case  1 :
                        {
                            // Same attribute-set lookup as on element entry, followed by a
                            // re-dispatch in state 4. State 4 has no case here, so the event then
                            // reaches super.leaveAttribute.
                            int ai = context.getAttribute("", "push-id");
                            if (ai >= 0) {
                                setPushId(context.eatAttribute(ai));
                                this.state = 4;
                                continue TODO;
                            }
                            break;
                        }
                    case  3 :
                        {
                            // The push-id text has already been stored in state 2, so ending the
                            // attribute moves on to the first cancel-result position.
                            if (("push-id" == ___local)&&("" == ___uri)) {
                                this.state = 4;
                                return ;
                            }
                            break;
                        }
                    case  6 :
                        {
                            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                TODO:
                while (true) {
                    switch (this.state) {
                        case  2 :
                            {
                                // Text in state 2 is the push-id value, and state 3 then waits for
                                // the attribute end.
                                setPushId(value);
                                this.state = 3;
                                return ;
                            }
                        case  1 :
                            {
                                // If push-id is found, the jump to state 4 leaves the text with no
                                // matching case, so the loop ends and the text is dropped.
                                int ai = context.getAttribute("", "push-id");
                                if (ai >= 0) {
                                    setPushId(context.eatAttribute(ai));
                                    this.state = 4;
                                    continue TODO;
                                }
                                // Text in state 1 without a push-id attribute is dropped as well.
                                return ;
                            }
                        case  6 :
                            {
                                revertToParentFromText(value);
                                return ;
                            }
                    }
                    // Text in any state without a case is dropped; super.handleText is never
                    // called.
                    break;
                }
            } catch (RuntimeException e) {
                // RuntimeExceptions from text handling are passed to handleUnexpectedTextException
                // with the text that caused them.
                handleUnexpectedTextException(value, e);
            }
        }
    }

}
