/*
 * Holds a text value and an optional xml:lang for an element that is opened and closed elsewhere,
 * since nothing here writes a start or end tag. On output, serializeURIs declares the XML
 * namespace and serializeAttributes writes xml:lang, both only when collapsedText is set, while
 * serializeBody writes rawText as bare text. The Unmarshaller fills the same two fields. It takes
 * xml:lang either from attribute events or from the context's pushed attributes and collapses its
 * whitespace, then stores the first text event in rawText unchanged.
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
public class StreamstextTypeImpl implements net.rim.protocol.jabber.StreamstextType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Character content, returned by getValue and written by serializeBody.
     */
    protected String rawText;

    /**
     * The xml:lang value, returned by getLang. Null means neither the attribute nor the namespace
     * declaration is written.
     */
    protected String collapsedText;

    public final static Class version = JAXBVersion.class;

    public String getValue() {
        return rawText;
    }

    public void setValue(String value) {
        rawText = value;
    }

    public String getLang() {
        return collapsedText;
    }

    /**
     * Stored as given. Only values read by the Unmarshaller are whitespace-collapsed.
     */
    public void setLang(String value) {
        collapsedText = value;
    }

    /**
     * Each call builds a fresh handler bound to this object, so a second parse into the same
     * object overwrites its fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context) throws SAXException {
        try {
            // Emitted as bare text inside whatever element the caller has open.
            context.text(rawText, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
    }

    /**
     * Writes the attribute in the XML namespace, so a lang of "en" becomes xml:lang="en".
     */
    public void serializeAttributes(XMLSerializer context) throws SAXException {
        if (collapsedText != null) {
            context.startAttribute("http://www.w3.org/XML/1998/namespace", "lang");
            try {
                context.text(collapsedText, "Lang");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
        // Uses the same null test as serializeAttributes, so the namespace is declared exactly
        // when the xml:lang attribute is written.
        if (collapsedText != null) {
            context.getNamespaceContext().declareNamespace("http://www.w3.org/XML/1998/namespace", null, true);
        }
    }

    public Class getPrimaryInterface() {
        return net.rim.protocol.jabber.StreamstextType.class;
    }

    /** No schema fragment ships with this binding. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("no schema fragment for StreamstextType");
    }

    /**
     * Implements unmarshaller for the type StreamstextTypeImpl
     */

    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * Fills a StreamstextTypeImpl: collapsedText from xml:lang and rawText from the character
         * content. States: 0 is the start, 1 is inside xml:lang, 2 means the lang value was read, 3
         * waits for text, and 4 means the text is stored.
         */
        public Unmarshaller(StreamstextTypeImpl that, UnmarshallingContext context) {
            super(context, "-----");
            this.typeImpl = that;
        }

        /**
         * Lets a caller pick the start state. Starting at 3, for instance, sends the first text
         * event straight to rawText without looking for xml:lang.
         */
        protected Unmarshaller(StreamstextTypeImpl that, UnmarshallingContext context, int state) {
            this(that, context);
            this.state = state;
        }

        public Object owner() {
            return typeImpl;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            int attIdx;
            // The loop sends the same event again after a state change. From state 0 it always moves
            // to 3 and goes round once more.
            while (true) {
                switch (this.state) {
                    case  0 :
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            // eatAttribute takes the pending xml:lang value here when the attribute
                            // was pushed rather than delivered as separate attribute events.
                            setCollapsedText(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    // Once rawText is stored, a new start tag belongs to the parent handler.
                    case  4 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    default:
                        // States 1 to 3 do not expect a child element here and leave it to the
                        // base handler.
                        super.enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                }
            }
        }

        private void setCollapsedText(String value)
            throws SAXException
        {
            try {
                // Collapsing trims the value and folds each whitespace run into one space, so " en \n
                // US " becomes "en US".
                typeImpl.collapsedText = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                // A failure is passed to reportError rather than thrown from here.
                handleParseConversionException(e);
            }
        }

        /**
         * The end of the enclosing element normally arrives in state 4 and goes back to the
         * parent. With no text, state 0 passes through to 3 and the end tag reaches the base
         * handler.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            int attIdx;
            while (true) {
                switch (this.state) {
                    case  0 :
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            setCollapsedText(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  4 :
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
                switch (this.state) {
                    case  0 :
                        // Entering xml:lang moves to state 1, so the next text event is taken as
                        // the lang value and not as content.
                        if ((("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri))) {
                            state = 1;
                            return ;
                        }
                        // Any attribute other than xml:lang skips to state 3, where it falls to the
                        // base handler.
                        state = 3;
                        continue;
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
                switch (this.state) {
                    case  0 :
                        // Same state-0 step as in enterElement: a pending xml:lang is taken from
                        // the context before the event is handled again in state 3.
                        attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attIdx >= 0) {
                            setCollapsedText(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  2 :
                        // Only the end of xml:lang moves on to state 3. Any other attribute end goes
                        // to the base handler.
                        if ((("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri))) {
                            state = 3;
                            return ;
                        }
                        super.leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  4 :
                        // After the content is stored, attribute events are handed back to the
                        // parent.
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    default:
                        super.leaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
        }

        /**
         * Worked trace for pushed attributes with xml:lang " en " and text "hi": state 0 eats the
         * lang and collapses it to "en", moves to 3 and loops, then stores "hi" in rawText and
         * ends in state 4.
         */
        public void handleText(String value)
            throws SAXException
        {
            int attIdx;
            try {
                while (true) {
                    switch (this.state) {
                        case  0 :
                            attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attIdx >= 0) {
                                // A lang value read here goes through the same collapsing as one
                                // delivered by attribute events.
                                setCollapsedText(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        case  1 :
                            // Inside xml:lang the text is the attribute value, not element content.
                            setCollapsedText(value);
                            // The end of the xml:lang attribute, seen in state 2, then moves on to
                            // state 3.
                            state = 2;
                            break;
                        case  3 :
                            // Element content is stored as given, without the whitespace collapsing
                            // applied to the lang value.
                            setRawText(value);
                            state = 4;
                            break;
                        case  4 :
                            // Once rawText is set, any further text goes to the base content handling.
                            revertToParentFromText(value);
                            break;
                        default:
                            ;
                    }
                    // Leaves the loop after any case that broke out of the switch. Only the state-0
                    // cases reach continue.
                    break;
                }
            } catch (RuntimeException e) {
                // Any runtime failure in the loop, including one from the parent or base handler,
                // is reported with the text being handled.
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Unlike setCollapsedText, this applies no whitespace processing. A failure is passed to
         * handleParseConversionException.
         */
        private void setRawText(String value)
            throws SAXException
        {
            try {
                typeImpl.rawText = value;
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * The instance being filled, also returned by owner().
         */
        private final StreamstextTypeImpl typeImpl;

    }

}
