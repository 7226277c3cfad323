/*
 * Holds a text value and an optional xml:lang value and moves them to and from XML. On output,
 * serializeURIs declares the XML namespace and serializeAttributes writes xml:lang only when lang
 * is set, while serializeBody always writes the value as text. On input, the nested Unmarshaller
 * first takes lang, either by consuming it from the attributes pushed for the current element or
 * from attribute events. It then stores the first text event as the value and from then on returns
 * events to the parent handler.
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
public class ClientbodyTypeImpl implements net.rim.protocol.jabber.ClientbodyType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * May be null; serializeBody passes it on without a check, and any conversion failure goes to
     * Util.handlePrintConversionException.
     */
    protected String value;

    /**
     * When null, neither the attribute nor the namespace declaration is written.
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

    /**
     * Stores the value as given; only the unmarshaller collapses its whitespace.
     */
    public void setLang(String value) {
        lang = value;
    }

    /**
     * Each call returns a new handler that writes into this object.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    /**
     * Writes only the text; this method never writes the surrounding tag.
     */
    public void serializeBody(XMLSerializer context) throws SAXException {
        try {
            context.text(value, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
    }

    public void serializeAttributes(XMLSerializer context) throws SAXException {
        if (lang != null) {
            // The start, text and end calls form one attribute; the catch does not rethrow, so
            // endAttribute still runs after a conversion failure unless the handler itself throws.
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
            // Guarded by the same null test as serializeAttributes, so the declaration appears
            // exactly when xml:lang is written.
            context.getNamespaceContext().declareNamespace("http://www.w3.org/XML/1998/namespace", null, true);
        }
    }

    public Class getPrimaryInterface() {
        return net.rim.protocol.jabber.ClientbodyType.class;
    }

    /** No schema fragment ships with this binding. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("no schema fragment for ClientbodyType");
    }

    /**
     * State machine for the body content. State 0 is the start, 1 is inside the xml:lang attribute, 2
     * means the lang value was read, 3 awaits text and 4 means the text is stored. From state 4 on,
     * every event is handed back to the parent handler.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        /**
         * Static, so the object to fill is passed in rather than taken from an enclosing instance.
         */
        public Unmarshaller(ClientbodyTypeImpl clientbodyImpl, UnmarshallingContext context) {
            // One character for each of the states 0 to 4.
            super(context, "-----");
            this.clientbodyImpl = clientbodyImpl;
        }

        /**
         * Resumes at the given state instead of 0.
         */
        protected Unmarshaller(ClientbodyTypeImpl clientbodyImpl, UnmarshallingContext context, int state) {
            this(clientbodyImpl, context);
            // state and super.state are the same inherited field; setting it here replaces
            // whatever value the other constructor left.
            super.state = state;
        }

        public void enterElement(String uri, String local, String qname, Attributes atts)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        // consume the optional xml:lang attribute, then dispatch again in the text state
                        int idx = 0;
                        // A negative index means the current element has no xml:lang; either way
                        // the state becomes 3, and eatAttribute takes the value out so it is read
                        // only once.
                        idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (idx >= 0) {
                            setLangValue(context.eatAttribute(idx));
                            state = 3;
                        } else {
                            state = 3;
                        }
                        // Re-runs the switch in state 3. This method has no case for state 3, so the
                        // element goes to the superclass.
                        continue;
                    case  4 :
                        revertToParentFromEnterElement(uri, local, qname, atts);
                        break;
                    default:
                        super.enterElement(uri, local, qname, atts);
                        break;
                }
                // Every path except state 0 leaves after one pass of the switch.
                return;
            }
        }

        private void setLangValue(String v)
            throws SAXException
        {
            try {
                // The language tag is whitespace-collapsed. Conversion failures go to
                // handleParseConversionException instead of propagating.
                clientbodyImpl.lang = WhiteSpaceProcessor.collapse(v);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(String uri, String local, String qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    // Same attribute check as enterElement, so lang is captured even when the
                    // element ends without any text.
                    case  0 :
                        int idx = 0;
                        idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (idx >= 0) {
                            setLangValue(context.eatAttribute(idx));
                            state = 3;
                        } else {
                            state = 3;
                        }
                        continue;
                    case  4 :
                        revertToParentFromLeaveElement(uri, local, qname);
                        break;
                    default:
                        super.leaveElement(uri, local, qname);
                        break;
                }
                return;
            }
        }

        public void enterAttribute(String uri, String local, String qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    case  0 :
                        // This is an identity comparison, so it matches only when the strings passed
                        // in are the same instances as these literals. Any other attribute moves
                        // straight to the text state.
                        if (("lang" == local)&&("http://www.w3.org/XML/1998/namespace" == uri)) {
                            // State 1 waits for the attribute's text in handleText, which stores
                            // it as lang.
                            state = 1;
                            return ;
                        } else {
                            state = 3;
                        }
                        continue;
                    case  4 :
                        revertToParentFromEnterAttribute(uri, local, qname);
                        break;
                    default:
                        super.enterAttribute(uri, local, qname);
                        break;
                }
                return;
            }
        }

        /**
         * Gives the runtime the object being filled.
         */
        public Object owner() {
            return (clientbodyImpl);
        }

        public void leaveAttribute(String uri, String local, String qname)
            throws SAXException
        {
            while (true) {
                switch (state) {
                    // Same attribute check as the other events, for when an attribute end is the
                    // first event seen.
                    case  0 :
                        int idx = 0;
                        idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (idx >= 0) {
                            setLangValue(context.eatAttribute(idx));
                            state = 3;
                        } else {
                            state = 3;
                        }
                        continue;
                    case  2 :
                        // Closing xml:lang enters the text state; the end of any other attribute goes
                        // to the superclass.
                        if (("lang" == local)&&("http://www.w3.org/XML/1998/namespace" == uri)) {
                            state = 3;
                            return ;
                        }
                        super.leaveAttribute(uri, local, qname);
                        break;
                    case  4 :
                        revertToParentFromLeaveAttribute(uri, local, qname);
                        break;
                    default:
                        super.leaveAttribute(uri, local, qname);
                        break;
                }
                return;
            }
        }

        private void setTextValue(String v)
            throws SAXException
        {
            try {
                // Body text is stored as given, with no whitespace processing, unlike lang.
                clientbodyImpl.value = v;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                // The loop repeats only after state 0 picks the next state; every other path leaves
                // it.
                do {
                    switch (state) {
                        case  1 :
                            // Text of the xml:lang attribute; state 2 then waits for
                            // leaveAttribute to move on to 3.
                            setLangValue(value);
                            state = 2;
                            return ;
                        case  0 :
                            // Example: for a body with xml:lang=" en " whose first event is the
                            // text hi, the attribute is consumed, lang becomes en after
                            // collapsing, and the state becomes 3. The loop then runs again, so hi
                            // is stored as the value and the state becomes 4.
                            int idx = 0;
                            idx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (idx >= 0) {
                                setLangValue(context.eatAttribute(idx));
                                state = 3;
                            } else {
                                state = 3;
                            }
                            continue;
                        case  4 :
                            revertToParentFromText(value);
                            return ;
                        case  3 :
                            // Only one text event is stored here; later text arrives in state 4 and is
                            // handed to the parent.
                            setTextValue(value);
                            state = 4;
                            return ;
                        default:
                            // Text in state 2, or in any state without a case, is dropped.
                            break;
                    }
                    break;
                } while (true);
            } catch (RuntimeException e) {
                // Runtime failures while handling text are reported together with the text that caused
                // them.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Final and set in the constructor; every parsed value is written straight into this
         * object.
         */
        private final ClientbodyTypeImpl clientbodyImpl;
    }

}
