/*
 * Holds a status query response, made of a push-id string and a list of result objects, and
 * converts it to and from XML. serializeBody writes the statusquery-response element in three
 * passes over the results: namespace URIs, then the push-id attribute plus child attributes, then
 * child bodies. The nested Unmarshaller rebuilds the object from SAX-style events by stepping an
 * integer state field. It writes straight into the owner's pushId field and appends each spawned
 * StatusqueryResultImpl to the list from getStatusqueryResults, so both directions share that one
 * lazily created list. createRawValidator builds validators over a grammar cached in a static
 * field.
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

import net.rim.protocol.pap.pap20.StatusqueryResponse;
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
import org.xml.sax.Attributes;

public class StatusqueryResponseImpl implements StatusqueryResponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {


    /**
     * Stays null until getStatusqueryResults is first called; serialization treats null as an
     * empty list, so a response that never had results writes no children.
     */
    public ListImpl statusqueryResults;
    /**
     * Written as the push-id attribute even when null; the unmarshaller stores it here after
     * whitespace replacement.
     */
    public String pushId;
    public final static Class jaxbVersionClass = JAXBVersion.class;
    /**
     * Shared by all instances and filled on the first createRawValidator call.
     */
    private static Grammar grammar;

    public String ____jaxb_ri____getLocalName() {
        return "statusquery-response";
    }

    private static final Class getType() {
        return StatusqueryResponse.class;
    }

    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String getPushId() {
        return this.pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    /**
     * Creates the backing list on first use, so callers and the unmarshaller always get a non-null
     * list and additions land directly in this object's state.
     */
    public ListImpl getStatusqueryResults() {
        if (statusqueryResults == null) {
            statusqueryResults = new ListImpl(new ArrayList());
        }
        return statusqueryResults;
    }

    /**
     * Returns the very same list instance, so changes made through either accessor are seen by
     * both.
     */
    public List getStatusqueryResult() {
        return this.getStatusqueryResults();
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        JAXBObject i;
        int idx1 = 0;
        int len1;
        // The count is read once, so every pass covers the same elements. Each element must be a
        // JAXBObject or the cast throws ClassCastException.
        len1 = ((statusqueryResults == null)?0 :statusqueryResults.size());
        context.startElement("", "statusquery-response");
        // idx2 is a scratch copy so that idx1 stays at 0 for the body pass. With three results,
        // idx2 runs 0 to 3 for URIs, is reset and runs 0 to 3 again for attributes, and then idx1
        // runs 0 to 3 for the bodies.
        int idx2 = idx1;
        while (idx2!= len1) {
            i = ((JAXBObject)statusqueryResults.get((idx2 ++)));
            context.childAsURIs(i, "StatusqueryResult");
        }
        // Namespace declarations must be closed before any attribute is started, which is why the
        // URI pass comes first.
        context.endNamespaceDecls();
        context.startAttribute("", "push-id");
        // A conversion failure is passed to Util.handlePrintConversionException rather than thrown
        // from here, and endAttribute still runs afterwards.
        try {
            context.text(pushId, "PushId");
        }
        catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        idx2 = idx1;
        while (idx2!= len1) {
            i = ((JAXBObject)statusqueryResults.get((idx2 ++)));
            context.childAsAttributes(i, "StatusqueryResult");
        }
        // Closes the attribute section, so it must come after both the push-id attribute and the
        // childAsAttributes pass.
        context.endAttributes();
        while (idx1!= len1) {
            i = ((JAXBObject)statusqueryResults.get((idx1 ++)));
            context.childAsBody(i, "StatusqueryResult");
        }
        context.endElement();
    }

    /**
     * Writes nothing to context: this element's attribute and namespace output all happens inside
     * serializeBody.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        int idx1 = 0;
        int len1;
        len1 = ((statusqueryResults == null)?0 :statusqueryResults.size());
    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        int idx1 = 0;
        int len1;
        len1 = ((statusqueryResults == null)?0 :statusqueryResults.size());
    }

    public Class getPrimaryInterface() {
        return StatusqueryResponse.class;
    }

    /**
     * The grammar is deserialized only while the static field is still null; each call still
     * returns a new REDocumentDeclaration over that shared grammar.
     */
    public DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

    /**
     * Uses the same states as the message unmarshaller, but the children are statusquery-result and at
     * least one is required.
     */
    public
    static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl {

        /**
         * Starts in state 0, which accepts only the opening statusquery-response element.
         */
        public Unmarshaller(StatusqueryResponseImpl new_owner, UnmarshallingContext context) {
            super(context, "-------");
            this.response = new_owner;
        }

        /**
         * Lets a caller resume at a given state instead of 0.
         */
        protected Unmarshaller(StatusqueryResponseImpl new_owner, UnmarshallingContext context, int startState) {
            this(new_owner, context);
            state = startState;
        }

        /**
         * Returns the response object that every state writes into.
         */
        public Object owner() {
            return response;
        }

        /**
         * Whitespace is replaced before storing. A conversion failure goes to reportError instead of
         * propagating.
         */
        private void readPushId(String s) throws org.xml.sax.SAXException {
            try {
                response.pushId = WhiteSpaceProcessor.replace(s);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * Trace for a root with push-id and one result child: the root start tag moves 0 to 1; the
         * child's start tag finds push-id among the pushed attributes, reads it and reruns in 4;
         * state 4 spawns the child with return state 5; the root's closing tag in 5 pops the
         * attributes and sets 6.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws org.xml.sax.SAXException {
            int __atts_index = 0;
            // a state change followed by "continue" handles the same event again in the new state
            while (true) {
            switch (this.state) {

            case  0 :
                // Names are compared by reference, so interned strings are required. The root must
                // have no namespace.
                if (( "statusquery-response" == ___local)&&( "" == ___uri)) {
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return;
                }
                break;

            case  1 :
                // Eating push-id from the pushed attributes keeps it from being read twice.
                __atts_index = context.getAttribute("", "push-id");
                if (__atts_index >= 0) {
                    readPushId(context.eatAttribute(__atts_index));
                    state = 4;
                    continue;
                }
                break;

            case  4 :
                // Unlike addresses in a message, a result is mandatory. Any other element in state 4
                // goes to the base class.
                if (( "statusquery-result" == ___local)&&( "" == ___uri)) {
                    // The class is cached after the first load. The child hands control back in state
                    // 5, so further results loop there.
                    response.getStatusqueryResults().add(((net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl) spawnChildFromEnterElement(net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.class, 5, ___uri, ___local, ___qname, __atts)));
                    return;
                }
                break;

            case  5 :
                if (( "statusquery-result" == ___local)&&( "" == ___uri)) {
                    response.getStatusqueryResults().add(((net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl) spawnChildFromEnterElement(net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl.class, 5, ___uri, ___local, ___qname, __atts)));
                    return;
                }
                break;

            // State 6 is reached after the closing tag; from then on each event method hands the
            // event back to the parent handler.
            case  6 :
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;
            }
            // Reached for any unmatched event, including a missing push-id in state 1 or a
            // non-result child in state 5.
            super.enterElement(___uri, ___local, ___qname, __atts);
            return;
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException {
            int __atts_index = 0;
            while (true) {
            // With no case 4, closing the root before any result goes to the base class.
            switch (this.state) {

            case  5 :
                // Pops the attributes pushed in state 0.
                if (( "statusquery-response" == ___local)&&( "" == ___uri)) {
                    context.popAttributes();
                    state = 6;
                    return;
                }
                break;

            // Lets push-id be read even when the first event after the start tag is a closing tag;
            // the loop then reruns in state 4.
            case  1 :
                __atts_index = context.getAttribute("", "push-id");
                if (__atts_index >= 0) {
                    readPushId(context.eatAttribute(__atts_index));
                    state = 4;
                    continue;
                }
                break;

            case  6 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return;
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException {
            // With no case 4, attribute events after push-id go straight to the base class.
            switch (this.state) {

            case  6 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;

            // Path for push-id arriving as attribute events instead of pushed attributes: 1 goes
            // to 2 here, handleText reads the value and moves to 3, and leaveAttribute moves to 4.
            case  1 :
                if (( "push-id" == ___local)&&( "" == ___uri)) {
                    state = 2;
                    return;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Handles both ways push-id can arrive: taken from the pushed attributes while in state 1,
         * or at the end of its attribute event in state 3.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws org.xml.sax.SAXException {
            int __atts_index = 0;
            while (true) {
            switch (this.state) {

            case  1 :
                __atts_index = context.getAttribute("", "push-id");
                if (__atts_index >= 0) {
                    readPushId(context.eatAttribute(__atts_index));
                    state = 4;
                    continue;
                }
                break;

            case  6 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;

            case  3 :
                if (( "push-id" == ___local)&&( "" == ___uri)) {
                    state = 4;
                    return;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return;
            }
        }

        public void handleText(String value)
            throws org.xml.sax.SAXException {
            try {
                int __atts_index = 0;
                while (true) {
                switch (this.state) {

                // Only in state 2, set by enterAttribute, is text taken as the push-id value.
                case  2 :
                    readPushId(value);
                    state = 3;
                    return;

                case  6 :
                    revertToParentFromText(value);
                    return;

                // If push-id has not been read yet, text in state 1 is dropped.
                case  1 :
                    __atts_index = context.getAttribute("", "push-id");
                    if (__atts_index >= 0) {
                        readPushId(context.eatAttribute(__atts_index));
                        state = 4;
                        continue;
                    }
                    return;

                // Text in states 0, 3, 4 and 5 is ignored.
                default:
                    return;
                }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Set once per unmarshaller; each push-id read and each spawned result writes into this
         * object.
         */
        private final StatusqueryResponseImpl response;
    }

}
