/*
 * Models a PAP ccq-response element and converts it to and from XML. The element has a required
 * code attribute, optional query-id and desc attributes, and one address child. serializeBody
 * writes code unconditionally and the other two only when non-null, then passes the address to the
 * serializer in its URI, attribute and body passes. The nested Unmarshaller does the reverse,
 * moving an integer state through SAX events and storing each value straight into the public
 * fields of the object it was created for. createRawValidator supplies a schema verifier from a
 * grammar kept in a static field and built on first use.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.pap.pap20.Address;
import net.rim.protocol.pap.pap20.CcqResponse;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CcqResponseImpl implements CcqResponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    /**
     * Set by the Unmarshaller to the AddressImpl it spawns for the address child.
     */
    public Address address;
    /**
     * The reader requires this attribute, and serializeBody writes it even when it is null, unlike
     * queryId and desc.
     */
    public java.lang.String code;
    /**
     * A null value omits the desc attribute when serializing; queryId follows the same rule.
     */
    public java.lang.String desc;
    public java.lang.String queryId;

///////////////////////////////////////////////////////////////////////
//
// Factory methods
//
///////////////////////////////////////////////////////////////////////

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and kept in the shared static field; each call
        // still returns a new document declaration around it.
        if((grammar == null)) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    /**
     * Each call gives a new reader that starts in state 0 and is bound to this object.
     */
    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new Unmarshaller(this,context);
    }


///////////////////////////////////////////////////////////////////////
//
// Constant values
//
///////////////////////////////////////////////////////////////////////

    public static final Class versionClass = net.rim.protocol.pap.pap20.impl.JAXBVersion.class;

    private static final java.lang.Class getResponseInterface() {
        return CcqResponse.class;
    }

    /**
     * With the local name below, identifies the element as ccq-response with no namespace,
     * matching the tag serializeBody writes and the tag the reader accepts in state 0.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "ccq-response";
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address value) {
        address = value;
    }

    public java.lang.String getCode() {
        return code;
    }

    public void setCode(java.lang.String value) {
        code = value;
    }

    public java.lang.String getDesc() {
        return desc;
    }

    public void setDesc(java.lang.String value) {
        desc = value;
    }

    public java.lang.String getQueryId() {
        return queryId;
    }

    public void setQueryId(java.lang.String value) {
        queryId = value;
    }

    /**
     * Calls follow the serializer's phases in order: child namespace declarations,
     * endNamespaceDecls, every attribute of this element and of the address child, endAttributes,
     * then the child body and the end tag. Example: code "1000", queryId "q7" and desc null give
     * code and query-id attributes, no desc, and then the address.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
        context.startElement("", "ccq-response");
        context.childAsURIs(((com.sun.xml.bind.JAXBObject) address), "Address");
        context.endNamespaceDecls();
        // There is no null check here, since code is the one required attribute.
        context.startAttribute("", "code");
        // serialize property code
        try {
            context.text(code, "Code");
        } catch (java.lang.Exception e) {
            // A conversion failure goes to the runtime utility along with this object; unless that
            // call throws, endAttribute still closes the attribute.
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        if((queryId != null)) {
            context.startAttribute("", "query-id");
            // serialize property queryId
            try {
                context.text(queryId, "QueryId");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if((desc != null)) {
            context.startAttribute("", "desc");
            // serialize property desc
            try {
                context.text(desc, "Desc");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Asked after this element's own attributes, because the address child may add attributes
        // to the ccq-response tag before endAttributes closes it.
        context.childAsAttributes(((com.sun.xml.bind.JAXBObject) address), "Address");
        context.endAttributes();
        context.childAsBody(((com.sun.xml.bind.JAXBObject) address), "Address");
        context.endElement();
    }

    /**
     * Empty because serializeBody writes this element's attributes and namespace declarations
     * itself.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException {
    }

    public Class getPrimaryInterface() {
        return CcqResponse.class;
    }

    /**
     * Shared by all instances; null until createRawValidator first runs.
     */
    private static com.sun.msv.grammar.Grammar grammar;

    // State-driven SAX handler that fills a CcqResponseImpl; the state is kept in c.

    /**
     * Reads one ccq-response element into a CcqResponseImpl. State runs 0 (expect start tag), 1–3
     * code, 4–6 query-id, 7–9 desc, 10 (expect address), 11 (address read) and 12 (finished). Only
     * code is required.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The object being filled; owner() returns it.
         */
        private final CcqResponseImpl ccqResponse;

        public Unmarshaller(CcqResponseImpl mCcqResponse, UnmarshallingContext mCon) {
            super(mCon, "-------------");
            ccqResponse = mCcqResponse;
        }

        /**
         * Starts reading at the given state instead of 0.
         */
        protected Unmarshaller(CcqResponseImpl mCcqResponse, UnmarshallingContext mCon, int state) {
            // this(...) must run first, so the given state then replaces the initial 0.
            this(mCcqResponse, mCon);
            this.state = state;
        }

        public Object owner() {
            return ccqResponse;
        }

        /**
         * Example trace for a ccq-response with code="1000" and an address child: the start tag in
         * state 0 pushes the attributes and sets 1. The address start tag then runs state 1 (reads
         * "1000", moves to 4), state 4 (no query-id, moves to 7), state 7 (no desc, moves to 10)
         * and state 10, which spawns the address reader. When the address ends, this reader
         * resumes in state 11.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attributeIndex;
            // states 1, 4 and 7 consume the attributes, then the loop re-dispatches on the next state;
            // "code" is required, so state 1 does not advance without it
            while (true) {
                switch (this.state) {
                    case  0:
                        // Names are compared with ==, so a match needs the very same String instances
                        // as these literals. An equal but distinct string falls through to the base
                        // handler.
                        if (("ccq-response" == ___local)&&("" == ___uri)) {
                            // These pushed attributes are read from the context in states 1, 4 and 7.
                            // They are popped when the element closes in state 11.
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break;
                    case  1:
                        attributeIndex = context.getAttribute("", "code");
                        if (attributeIndex >= 0) {
                            readCode(context.eatAttribute(attributeIndex));
                            state = 4;
                            continue;
                        }
                        // Without code, break sends the event to the base handler and the state
                        // stays at 1.
                        break;
                    case  4:
                        attributeIndex = context.getAttribute("", "query-id");
                        if (attributeIndex >= 0) {
                            readQueryId(context.eatAttribute(attributeIndex));
                            state = 7;
                            continue;
                        }
                        // query-id is optional, so the next state is 7 whether or not it was
                        // found.
                        state = 7;
                        continue;
                    case  7:
                        attributeIndex = context.getAttribute("", "desc");
                        if (attributeIndex >= 0) {
                            readDesc(context.eatAttribute(attributeIndex));
                            state = 10;
                            continue;
                        }
                        // desc is optional too, so the next state is 10 either way.
                        state = 10;
                        continue;
                    case  10:
                        if (("address" == ___local)&&("" == ___uri)) {
                            // The child reader takes over here. Control comes back in state 11 once
                            // the address element ends.
                            ccqResponse.address = ((AddressImpl) spawnChildFromEnterElement(AddressImpl.class, 11, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        // A start tag other than address in state 10 goes to the base handler.
                        break;
                    case  12:
                        // State 12 means this element is complete, so the event belongs to the parent
                        // reader.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
                // Receives every event no case claimed, including all events in states 2, 3, 5, 6,
                // 8, 9 and 11.
                super.enterElement(___uri, ___local, ___qname, __atts);
                return ;
            }
        }

        /**
         * Applies schema "replace" whitespace: tab, CR and LF each become a space, so "ok\n" gives "ok
         * ". Any failure goes to handleGenericException.
         */
        private void readCode(String value)
            throws SAXException
        {
            try {
                ccqResponse.code = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleGenericException(e);
            }
        }

        private void readDesc(String value)
            throws SAXException
        {
            // Uses the same conversion as readCode. If it throws, desc keeps its earlier value and
            // the error goes to handleGenericException.
            try {
                ccqResponse.desc = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleGenericException(e);
            }
        }

        private void readQueryId(String value)
            throws SAXException
        {
            // Uses the same conversion and error handling as readCode, but stores into queryId.
            try {
                ccqResponse.queryId = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                handleGenericException(e);
            }
        }

        /**
         * Repeats the attribute steps so an element closed early still consumes its attributes. A
         * missing code stops in state 1 and goes to the base handler, as does state 10 with no
         * address.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attributeIndex;
            while (true) {
                switch (this.state) {
                    case  1:
                        attributeIndex = context.getAttribute("", "code");
                        if (attributeIndex >= 0) {
                            readCode(context.eatAttribute(attributeIndex));
                            state = 4;
                            continue;
                        }
                        break;
                    case  4:
                        attributeIndex = context.getAttribute("", "query-id");
                        if (attributeIndex >= 0) {
                            readQueryId(context.eatAttribute(attributeIndex));
                            state = 7;
                            continue;
                        }
                        state = 7;
                        continue;
                    case  7:
                        attributeIndex = context.getAttribute("", "desc");
                        if (attributeIndex >= 0) {
                            readDesc(context.eatAttribute(attributeIndex));
                            state = 10;
                            continue;
                        }
                        state = 10;
                        continue;
                    case  11:
                        // Only the ccq-response end tag is accepted after the address. popAttributes
                        // balances the push made in state 0.
                        if (("ccq-response" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break;
                    case  12:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                // Reached for an unmatched end tag, such as one in state 10 with no address, or
                // any end tag other than ccq-response in state 11.
                super.leaveElement(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Attributes are expected in the order code, query-id, desc. A missing optional one skips
         * ahead, but any name other than code in state 1 goes to the base handler.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch (this.state) {
                    case  1:
                        // A match only records that code is open; its value arrives through
                        // handleText in state 2.
                        if (("code" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        }
                        break;
                    case  4:
                        if (("query-id" == ___local)&&("" == ___uri)) {
                            state = 5;
                            return ;
                        }
                        // Not query-id, so the same attribute event is retried in state 7 as a
                        // possible desc.
                        state = 7;
                        continue;
                    case  7:
                        if (("desc" == ___local)&&("" == ___uri)) {
                            state = 8;
                            return ;
                        }
                        // Neither optional attribute matched, so the event is retried in state 10.
                        // That state has no case here, so the event ends in the base handler.
                        state = 10;
                        continue;
                    case  12:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
                // Also reached in state 0 and in states 2, 3, 5, 6 and 8 to 11.
                super.enterAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attributeIndex;
            while (true) {
                switch (this.state) {
                    case  1:
                        // Same attribute step as in enterElement, so a leave event arriving in
                        // state 1 still picks up a pushed code.
                        attributeIndex = context.getAttribute("", "code");
                        if (attributeIndex >= 0) {
                            readCode(context.eatAttribute(attributeIndex));
                            state = 4;
                            continue;
                        }
                        break;
                    // Waits for code to end after its value was read in state 2.
                    case  3:
                        if (("code" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  4:
                        attributeIndex = context.getAttribute("", "query-id");
                        if (attributeIndex >= 0) {
                            readQueryId(context.eatAttribute(attributeIndex));
                            state = 7;
                            continue;
                        }
                        state = 7;
                        continue;
                    case  6:
                        // Waits for query-id to end after state 5 stored its value; state 7 then
                        // looks for desc.
                        if (("query-id" == ___local)&&("" == ___uri)) {
                            state = 7;
                            return ;
                        }
                        break;
                    case  7:
                        attributeIndex = context.getAttribute("", "desc");
                        if (attributeIndex >= 0) {
                            readDesc(context.eatAttribute(attributeIndex));
                            state = 10;
                            continue;
                        }
                        state = 10;
                        continue;
                    // Waits for desc to end, after which only the address element is expected.
                    case  9:
                        if (("desc" == ___local)&&("" == ___uri)) {
                            state = 10;
                            return ;
                        }
                        break;
                    case  12:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
                // Unmatched leave events, including a wrong name in states 3, 6 or 9, go to the
                // base handler.
                super.leaveAttribute(___uri, ___local, ___qname);
                return ;
            }
        }

        /**
         * Text counts as an attribute value only in states 2, 5 and 8. In state 1 without code, and in
         * other unlisted states, it is dropped rather than sent to the base handler. A
         * RuntimeException goes to handleUnexpectedTextException together with the text.
         */
        public void handleText(String ___value)
            throws SAXException
        {
            int attributeIndex;
            try {
                while (true) {
                    switch (this.state) {
                        case  1:
                            attributeIndex = context.getAttribute("", "code");
                            if (attributeIndex >= 0) {
                                readCode(context.eatAttribute(attributeIndex));
                                state = 4;
                                continue;
                            }
                            return ;
                        case  2:
                            // The text is the code value; state 3 then waits for the code
                            // attribute to end.
                            readCode(___value);
                            state = 3;
                            return ;
                        case  4:
                            attributeIndex = context.getAttribute("", "query-id");
                            if (attributeIndex >= 0) {
                                readQueryId(context.eatAttribute(attributeIndex));
                                state = 7;
                                continue;
                            }
                            state = 7;
                            continue;
                        case  5:
                            // The text is the query-id value; state 6 then waits for query-id to
                            // end.
                            readQueryId(___value);
                            state = 6;
                            return ;
                        case  7:
                            attributeIndex = context.getAttribute("", "desc");
                            if (attributeIndex >= 0) {
                                readDesc(context.eatAttribute(attributeIndex));
                                state = 10;
                                continue;
                            }
                            state = 10;
                            continue;
                        case  8:
                            // The text is the desc value; state 9 then waits for desc to end.
                            readDesc(___value);
                            state = 9;
                            return ;
                        case  12:
                            revertToParentFromText(___value);
                            return ;
                        default:
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(___value, e);
            }
        }

    }

}
