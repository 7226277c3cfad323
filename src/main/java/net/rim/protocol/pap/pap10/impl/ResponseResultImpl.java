/*
 * Maps the response-result XML element to an object holding two strings: a required code attribute
 * and an optional desc attribute. serializeBody writes the element back out from those fields.
 * createRawValidator wraps a grammar that is built once and cached. Reading goes through the
 * nested Unmarshaller, a state machine driven by parser events. It claims the start tag in state
 * 0, takes code and then desc from the pushed attributes or from separate attribute events, waits
 * for the matching end tag, and then hands later events back to its parent. Both directions share
 * the public code and desc fields.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.pap.pap10.ResponseResult;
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
public class ResponseResultImpl implements ResponseResult, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{
    /**
     * Optional: serializeBody leaves the desc attribute out when this is null. The Unmarshaller
     * stores it after whitespace replacement.
     */
    public String desc;
    /**
     * Required: serializeBody writes the code attribute with no null check. The Unmarshaller will
     * not leave state 1 until a code value is found.
     */
    public String code;
    /**
     * Static, so it is shared by every instance. It stays null until the first createRawValidator
     * call fills it.
     */
    private static Grammar grammar;
    public static final Class jaxbVersionClass = JAXBVersion.class;

    private static final Class responseResultClass() {
        return ResponseResult.class;
    }

    /**
     * Together with the local-name method below, this gives the element's qualified name: no
     * namespace and the local name response-result. The Unmarshaller matches on the same two
     * literals.
     */
    public String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public String ____jaxb_ri____getLocalName() {
        return "response-result";
    }

    public String getCode() {
        return code;
    }

    public void setCode(final String value) {
        code = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(final String value) {
        desc = value;
    }

    @Override
    public UnmarshallingEventHandler createUnmarshaller(final UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    @Override
    public void serializeBody(final XMLSerializer out) throws SAXException {
        // Calls follow the serializer's phases in order: start tag, close namespace declarations,
        // attributes, close attributes, end tag. There is no body content, because the element
        // carries only attributes.
        out.startElement("", "response-result");
        out.endNamespaceDecls();
        // Written on every call. If conversion throws, handlePrintConversionException receives the
        // failure and endAttribute still runs afterwards, so the attribute is always closed.
        out.startAttribute("", "code");
        String value_0;
        try {
            value_0 = this.code;
            out.text(value_0, "Code");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, out);
        }
        out.endAttribute();
        // A null desc produces no attribute at all, rather than an empty one.
        if (this.desc != null) {
            out.startAttribute("", "desc");
            String value_1;
            try {
                value_1 = this.desc;
                out.text(value_1, "Desc");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, out);
            }
            out.endAttribute();
        }
        out.endAttributes();
        out.endElement();
    }

    /**
     * Empty because serializeBody writes this element's own tag and attributes itself.
     */
    @Override
    public void serializeAttributes(final XMLSerializer serializer) throws SAXException {
    }

    @Override
    public void serializeURIs(final XMLSerializer serializer) throws SAXException {
    }

    @Override
    public Class getPrimaryInterface() {
        return ResponseResult.class;
    }

    @Override
    public DocumentDeclaration createRawValidator() {
        // Only the first call deserializes the grammar; later calls reuse the cached one. Each
        // call still returns a new REDocumentDeclaration around that shared grammar.
        if (grammar == null) {
            grammar = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(grammar);
    }

    /**
     * States: 0 before the start tag, 1 expecting code, 2 inside the code attribute, 3 code text
     * read, 4 optional desc, 5 inside desc, 6 desc text read, 7 expecting the end tag, 8 finished.
     * In each event method, a case that makes progress sets a new state and continues, so the same
     * event is re-examined. A case that cannot handle the event breaks out to the base-class
     * method.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {
        public final ResponseResultImpl impl;

        public Unmarshaller(final ResponseResultImpl impl, final UnmarshallingContext context) {
            super(context, "---------");
            this.impl = impl;
        }

        /**
         * Starts the machine at the given state instead of 0.
         */
        public Unmarshaller(final ResponseResultImpl impl, final UnmarshallingContext context, final int state) {
            this(impl, context);
            super.state = state;
        }

        @Override
        public Object owner() {
            return this.impl;
        }

        @Override
        public void enterElement(final String ___uri, String ___local, final String ___qname, final Attributes __atts) throws SAXException {
            while (true) {
                switch (super.state) {
                    case 4: {
                        // desc is optional, so both branches move to state 7 and re-run the
                        // switch. enterElement has no case 7, so a child element inside
                        // response-result is passed on to the base class.
                        final int __atts2 = this.context.getAttribute("", "desc");
                        if (__atts2 >= 0) {
                            this.setDesc(this.context.eatAttribute(__atts2));
                            super.state = 7;
                            continue;
                        }
                        super.state = 7;
                        continue;
                    }
                    case 1: {
                        // code is required. If it is absent, the event goes to the base class and
                        // the state stays at 1.
                        final int __atts2 = this.context.getAttribute("", "code");
                        if (__atts2 >= 0) {
                            this.setCode(this.context.eatAttribute(__atts2));
                            super.state = 4;
                            continue;
                        }
                        break;
                    }
                    case 8: {
                        this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
                    case 0: {
                        // The == tests compare references, so they match only when the caller
                        // passes the same String instances as these literals. Pushing the
                        // attributes lets states 1 and 4 find code and desc through getAttribute
                        // and eatAttribute. leaveElement pops them again.
                        if ("response-result" == ___local && "" == ___uri) {
                            this.context.pushAttributes(__atts, false);
                            super.state = 1;
                            return;
                        }
                        break;
                    }
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                return;
            }
        }

        private void setDesc(final String value) throws SAXException {
            try {
                // replace turns each tab, carriage return and line feed into a space without
                // changing the length, e.g. "a\tb" becomes "a b". Any exception goes to
                // handleParseConversionException instead of propagating.
                this.impl.desc = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                this.handleParseConversionException(e);
            }
        }

        private void setCode(final String value) throws SAXException {
            try {
                this.impl.code = WhiteSpaceProcessor.replace(value);
            } catch (Exception e) {
                this.handleParseConversionException(e);
            }
        }

        @Override
        public void leaveElement(final String ___uri, String ___local, final String ___qname) throws SAXException {
            while (true) {
                switch (super.state) {
                    case 1: {
                        // This drains the pushed attributes just as enterElement does. For
                        // <response-result code="x"/>, the end tag arrives in state 1. The loop
                        // eats code (state 4), finds no desc (state 7), then case 7 matches the
                        // name, pops the attributes and ends in state 8.
                        final int __atts = this.context.getAttribute("", "code");
                        if (__atts >= 0) {
                            this.setCode(this.context.eatAttribute(__atts));
                            super.state = 4;
                            continue;
                        }
                        break;
                    }
                    case 4: {
                        final int __atts = this.context.getAttribute("", "desc");
                        if (__atts >= 0) {
                            this.setDesc(this.context.eatAttribute(__atts));
                            super.state = 7;
                            continue;
                        }
                        super.state = 7;
                        continue;
                    }
                    case 8: {
                        this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    case 7: {
                        if ("response-result" == ___local && "" == ___uri) {
                            this.context.popAttributes();
                            super.state = 8;
                            return;
                        }
                        break;
                    }
                }
                super.leaveElement(___uri, ___local, ___qname);
                return;
            }
        }

        @Override
        public void enterAttribute(final String ___uri, final String ___local, final String ___qname) throws SAXException {
            while (true) {
                switch (super.state) {
                    case 4: {
                        // If the attribute arriving in state 4 is not desc, the machine jumps to 7
                        // and re-dispatches. No case 7 exists here, so the base class receives the
                        // attribute.
                        if ("desc" == ___local && "" == ___uri) {
                            super.state = 5;
                            return;
                        }
                        super.state = 7;
                        continue;
                    }
                    case 1: {
                        if ("code" == ___local && "" == ___uri) {
                            super.state = 2;
                            return;
                        }
                        break;
                    }
                    case 8: {
                        this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    }
                }
                super.enterAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        @Override
        public void leaveAttribute(final String ___uri, final String ___local, final String ___qname) throws SAXException {
            while (true) {
                switch (super.state) {
                    case 4: {
                        final int __atts = this.context.getAttribute("", "desc");
                        if (__atts >= 0) {
                            this.setDesc(this.context.eatAttribute(__atts));
                            super.state = 7;
                            continue;
                        }
                        super.state = 7;
                        continue;
                    }
                    // After the attribute's text has been read (state 3 for code, 6 for desc), the
                    // matching end-of-attribute event advances to the next check state: 3 goes to
                    // 4 and 6 goes to 7.
                    case 6: {
                        if ("desc" == ___local && "" == ___uri) {
                            super.state = 7;
                            return;
                        }
                        break;
                    }
                    case 3: {
                        if ("code" == ___local && "" == ___uri) {
                            super.state = 4;
                            return;
                        }
                        break;
                    }
                    case 1: {
                        final int __atts = this.context.getAttribute("", "code");
                        if (__atts >= 0) {
                            this.setCode(this.context.eatAttribute(__atts));
                            super.state = 4;
                            continue;
                        }
                        break;
                    }
                    case 8: {
                        this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        @Override
        public void handleText(final String value) throws SAXException {
            try {
                while (true) {
                    switch (super.state) {
                        case 1: {
                            final int __atts = this.context.getAttribute("", "code");
                            if (__atts >= 0) {
                                this.setCode(this.context.eatAttribute(__atts));
                                super.state = 4;
                                continue;
                            }
                            // With no code attribute, the text is dropped and the state stays at
                            // 1.
                            return;
                        }
                        case 2: {
                            this.setCode(value);
                            super.state = 3;
                            return;
                        }
                        case 4: {
                            final int __atts = this.context.getAttribute("", "desc");
                            if (__atts >= 0) {
                                this.setDesc(this.context.eatAttribute(__atts));
                                super.state = 7;
                                continue;
                            }
                            super.state = 7;
                            continue;
                        }
                        case 5: {
                            this.setDesc(value);
                            super.state = 6;
                            return;
                        }
                        case 8: {
                            this.revertToParentFromText(value);
                            return;
                        }
                        default:
                            return;
                    }
                }
            } catch (RuntimeException e) {
                this.handleUnexpectedTextException(value, e);
            }
        }
    }

}
