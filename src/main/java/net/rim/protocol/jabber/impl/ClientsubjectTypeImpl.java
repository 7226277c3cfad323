/*
 * Holds a subject text together with an optional xml:lang value. It writes them out as element
 * text plus an xml:lang attribute, and fills them in again from parse events through the nested
 * Unmarshaller. Serialization is split into three calls, one each for namespace declarations,
 * attributes and body. The first two act only when lang is non-null, so the namespace declaration
 * and the attribute always appear together. The Unmarshaller writes straight into the value and
 * lang fields of the instance it was created for. After it has taken one text event, it hands
 * every further event back to its parent.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;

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
/**
 * Text content with an optional lang attribute.
 */
public class ClientsubjectTypeImpl implements net.rim.protocol.jabber.ClientsubjectType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Element text. The Unmarshaller stores it exactly as received, and serializeBody writes it
     * out.
     */
    protected String value;

    /**
     * Language tag. When it is null, neither the namespace declaration nor the attribute is
     * written. When it comes from parsing, whitespace has already been collapsed.
     */
    protected String lang;

    public final static Class version = JAXBVersion.class;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String value) {
        lang = value;
    }

    /**
     * Each call returns a new handler bound to this instance, so unmarshalling overwrites this
     * object's fields instead of building a new object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context) throws SAXException {
        try {
            // Any exception from converting the text, runtime ones included, is passed to
            // Util.handlePrintConversionException together with this object and the serializer,
            // instead of escaping directly.
            context.text(value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
    }

    public void serializeAttributes(XMLSerializer context) throws SAXException {
        // This uses the same null check as serializeURIs, so the xml namespace is declared exactly
        // when the attribute is written. With lang null, the element carries no attribute at all.
        if (lang != null) {
            // startAttribute, text and endAttribute must stay in this order. endAttribute still
            // runs after a conversion failure, provided the handler returns normally, so the
            // attribute is closed either way.
            context.startAttribute("http://www.w3.org/XML/1998/namespace", "lang");
            try {
                context.text(lang, "Lang");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
        if (lang != null) {
            context.getNamespaceContext().declareNamespace("http://www.w3.org/XML/1998/namespace", null, true);
        }
    }

    public Class getPrimaryInterface() {
        // Returns the ClientsubjectType interface, not this implementation class.
        return net.rim.protocol.jabber.ClientsubjectType.class;
    }

    /** No schema fragment ships with this binding. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("no schema fragment for ClientsubjectType");
    }

    /**
     * Event-driven state machine that fills a ClientsubjectTypeImpl from SAX-style callbacks. State 0
     * is the start and 1 is inside the xml:lang attribute. State 2 means the lang value has been read,
     * 3 waits for the element text, and 4 is done, where every further event goes back to the parent
     * handler.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        /**
         * The instance being filled. setLanguage and setValue assign its fields directly.
         */
        private final ClientsubjectTypeImpl clientsubjectTypeImpl;

        public Unmarshaller(ClientsubjectTypeImpl impl, UnmarshallingContext context) {
            super(context, "-----");
            this.clientsubjectTypeImpl = impl;
        }

        /**
         * Resumes parsing at the given state instead of 0. Only states 0 to 4 are handled by the
         * methods below.
         */
        protected Unmarshaller(ClientsubjectTypeImpl impl, UnmarshallingContext context, int state) {
            this(impl, context);
            // The state is assigned after this(...) returns, so the caller's value replaces the
            // starting state 0.
            this.state = state;
            return ;
        }

        public Object owner() {
            return this.clientsubjectTypeImpl;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // state 0 consumes the optional xml:lang attribute, then the event is dispatched again in state 3
            while (true) {
                switch(this.state) {
                    case 4: {
                        // Once the text has been read, a new element start belongs to the parent,
                        // so it is handed back with all of its arguments.
                        this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    case 0: {
                        // A negative index means the element carries no xml:lang. The language is then
                        // left untouched and parsing moves straight on to the text.
                        int attribute = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attribute < 0) {
                            this.state = 3;
                        } else {
                            this.setLanguage(this.context.eatAttribute(attribute));
                            this.state = 3;
                        }
                        // Trace: an element start in state 0 resolves xml:lang, sets state 3, and
                        // this continue reruns the switch, where state 3 falls to the default
                        // branch and the base class.
                        continue ;
                    }
                    default: {
                        // States 1 to 3 do not expect an element start, so it goes to the base
                        // class.
                        super.enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                }
            }
        }

        /**
         * Whitespace is collapsed before storing, so " en   gb " becomes "en gb". Any exception is
         * passed to handleGenericException instead of propagating from here.
         */
        private void setLanguage(String value) throws SAXException {
            try {
                this.clientsubjectTypeImpl.lang = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleGenericException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch(this.state) {
                    case 4: {
                        this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    // Example: an empty subject element ends with no text, so its end tag arrives
                    // in state 0. xml:lang is resolved, the state becomes 3, and the loop passes
                    // the end tag to the base class, leaving value unset.
                    case 0: {
                        int attribute = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attribute < 0) {
                            this.state = 3;
                        } else {
                            this.setLanguage(this.context.eatAttribute(attribute));
                            this.state = 3;
                        }
                        continue ;
                    }
                    default: {
                        super.leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                }
            }
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch(this.state) {
                    case 4: {
                        this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    case 0: {
                        // Comparison is by reference, so this matches only when the parser passes the
                        // very same String instances as these literals, for example interned names.
                        if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                            // Returning here leaves the attribute's text to handleText, which in
                            // state 1 stores it as the language and moves to state 2.
                            this.state = 1;
                            return ;
                        } else {
                            // Any other attribute moves to state 3, and on the next pass it falls
                            // to super.enterAttribute.
                            this.state = 3;
                        }
                        continue ;
                    }
                    default: {
                        super.enterAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                }
            }
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            while (true) {
                switch(this.state) {
                    case 4: {
                        this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    // Only the end of xml:lang advances to state 3. Any other attribute ending here
                    // goes to the base class, and the state stays 2.
                    case 2: {
                        if (("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                            this.state = 3;
                        } else {
                            super.leaveAttribute(___uri, ___local, ___qname);
                        }
                        return ;
                    }
                    case 0: {
                        int attribute = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attribute < 0) {
                            this.state = 3;
                        } else {
                            this.setLanguage(this.context.eatAttribute(attribute));
                            this.state = 3;
                        }
                        continue ;
                    }
                    default: {
                        // In states 1 and 3 an attribute end is not expected, so the base class
                        // receives it.
                        super.leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                }
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                while (true) {
                    switch(this.state) {
                        case 3: {
                            // The text is stored exactly as received, with no whitespace processing.
                            // Only one text event is taken, and the handler is in state 4 afterwards.
                            this.setValue(value);
                            this.state = 4;
                            return ;
                        }
                        case 1: {
                            // Attribute text read in state 1 is collapsed the same way as a value
                            // found through the context in state 0.
                            this.setLanguage(value);
                            this.state = 2;
                            return ;
                        }
                        case 4: {
                            this.revertToParentFromText(value);
                            return ;
                        }
                        case 0: {
                            // Text in state 0 resolves xml:lang first, then the loop stores the
                            // text as the value in state 3. For example, the text "Hi" with
                            // xml:lang " en " leaves lang "en" and value "Hi".
                            int attribute = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attribute < 0) {
                                this.state = 3;
                            } else {
                                this.setLanguage(this.context.eatAttribute(attribute));
                                this.state = 3;
                            }
                            continue ;
                        }
                        // Text arriving in state 2 is dropped without being stored.
                        default: {
                            return ;
                        }
                    }
                }
            } catch (RuntimeException re) {
                // Runtime failures while handling text are reported together with the offending value.
                this.handleUnexpectedTextException(value, re);
            }
        }

        /**
         * Passes any exception to handleGenericException, as setLanguage does, but keeps the text
         * without whitespace processing.
         */
        private void setValue(String value)
            throws SAXException
        {
            try {
                this.clientsubjectTypeImpl.value = value;
            } catch (Exception e) {
                handleGenericException(e);
            }
        }

    }

}
