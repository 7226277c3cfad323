/*
 * Maps an element holding one text value and an optional name attribute onto the collapsedText and
 * name fields, with the same shape as the privacy active binding. The nested Unmarshaller fills
 * both fields from events. It accepts the name either as enter, text and leave attribute events,
 * or as an attribute still pending on the context, which it takes on the first other event in
 * state 0. It stores the first content text after collapsing whitespace, then hands every later
 * event to the parent. For output, serializeAttributes writes name only when it is non-null, and
 * serializeBody writes the value as bare text.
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
 * Text content with an optional name attribute.
 */
public class PrivacydefaultTypeImpl implements net.rim.protocol.jabber.PrivacydefaultType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * Backs getValue and setValue. The unmarshaller stores collapsed text here, but setValue
     * stores its argument unchanged, so values set in code keep their whitespace.
     */
    protected String collapsedText;

    protected String name;

    public final static Class version = JAXBVersion.class;

    public String getValue() {
        return collapsedText;
    }

    public void setValue(String value) {
        collapsedText = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    /**
     * Returns a new handler in state 0 that writes into this object; nothing is reset first, so
     * fields from an earlier fill stay until they are overwritten.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context) throws SAXException {
        try {
            // Writes only the text; the exception handler reports a conversion failure without
            // throwing it from here.
            context.text(collapsedText, "Value");
        } catch (Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
    }

    public void serializeAttributes(XMLSerializer context) throws SAXException {
        // No attribute is written for a null name, so writing and reading back leaves name null.
        if (name != null) {
            context.startAttribute("", "name");
            try {
                context.text(name, "Name");
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            // Closes the attribute even when the text conversion failed and was reported above.
            context.endAttribute();
        }
    }

    public void serializeURIs(XMLSerializer context) throws SAXException {
    }

    public Class getPrimaryInterface() {
        return net.rim.protocol.jabber.PrivacydefaultType.class;
    }

    /** No schema fragment ships with this binding. */
    public DocumentDeclaration createRawValidator() {
        throw new UnsupportedOperationException("no schema fragment for PrivacydefaultType");
    }

    /**
     * Reads the name attribute and the text content of a privacy default. State 0 is the start, 1 is
     * inside the name attribute and 2 follows the name being read. State 3 waits for content text.
     * State 4 is done, and every event goes back to the parent.
     */
    public static class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {
        /**
         * The object being filled; owner() returns it, and both store methods write its fields
         * directly.
         */
        private final PrivacydefaultTypeImpl typeImpl;

        public Unmarshaller(PrivacydefaultTypeImpl _owner, UnmarshallingContext _context) {
            // Five characters, one for each of the states 0 to 4.
            super(_context, "-----");
            typeImpl = _owner;
        }

        /**
         * Resumes at a given state; the value overrides the 0 set by the public constructor.
         */
        protected Unmarshaller(PrivacydefaultTypeImpl _owner, UnmarshallingContext _context, int _state) {
            this(_owner, _context);
            state = _state;
        }

        public Object owner() {
            return typeImpl;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // State 4 returns at once without touching the base class. Every other state reaches
            // super.enterElement, state 0 only after moving to 3.
            switch (state) {
                case 4:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case 0:
                    int attIdx;
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0) {
                        // A name attribute still pending on the context is taken here, so it is stored
                        // even if no attribute event arrives for it.
                        storeName(context.eatAttribute(attIdx));
                        state = 3;
                        break;
                    }
                    // With or without a name, state 0 always ends in 3. The element event itself then
                    // goes to the base class.
                    state = 3;
                    break;
            }
            // Reached in states 1, 2 and 3. In state 1 or 2 this is an element arriving while the
            // name attribute is still open.
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        private void storeName(String value)
            throws SAXException
        {
            try {
                typeImpl.name = value;
            } catch (Exception e) {
                // Errors from the store go to the base class handler instead of leaving this method
                // directly.
                handleGenericException(e);
            }
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // Same flow as enterElement. An end tag in state 0 means no attribute or text event
            // came first, yet a pending name is still taken from the context.
            switch (state) {
                case 4:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case 0:
                    int attIdx;
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0) {
                        storeName(context.eatAttribute(attIdx));
                        state = 3;
                        break;
                    }
                    state = 3;
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (state) {
                case 4:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                case 0:
                    if (("name" == ___local)&&("" == ___uri)) {
                        // The attribute value arrives next as text, handled by state 1 of handleText.
                        state = 1;
                        return ;
                    }
                    // Any other attribute ends the chance of a name and is passed to the base class.
                    state = 3;
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            // Cases are matched by value, so their order in the switch does not matter. States 1
            // and 3, and state 2 with a different attribute, fall through to the base class.
            switch (state) {
                case 2:
                    if (("name" == ___local)&&("" == ___uri)) {
                        // Once the name attribute ends, only the content text is expected.
                        state = 3;
                        return ;
                    }
                    break;
                case 0:
                    int attIdx;
                    attIdx = context.getAttribute("", "name");
                    if (attIdx >= 0) {
                        storeName(context.eatAttribute(attIdx));
                        state = 3;
                        break;
                    }
                    state = 3;
                    break;
                // Once the content text is stored, attribute ends belong to the parent and skip
                // the base class.
                case 4:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                // state 0 moves on to state 3 and dispatches the text again
                while (true) {
                    // The loop runs at most two passes: state 0 always turns into 3 and continues,
                    // and every other case returns. Example: handleText("  on ") in state 0 with
                    // no pending name moves to 3, stores "on" and ends in state 4.
                    switch (state) {
                        case 4:
                            revertToParentFromText(value);
                            return ;
                        case 0:
                            int attIdx;
                            attIdx = context.getAttribute("", "name");
                            if (attIdx >= 0) {
                                storeName(context.eatAttribute(attIdx));
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        case 1:
                            // In state 1 the text is the value of the name attribute, not element
                            // content.
                            storeName(value);
                            state = 2;
                            return ;
                        case 3:
                            // Only text in state 3 becomes content. In state 2 the text falls to
                            // default and is dropped.
                            storeCollapsedText(value);
                            state = 4;
                            return ;
                        // Besides state 2, this also swallows text for any state outside 0 to 4,
                        // such as one passed to the protected constructor.
                        default:
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                // A RuntimeException from any case, including the parent hand-off in state 4, is
                // reported with the text that caused it.
                handleUnexpectedTextException(value, e);
            }
        }

        private void storeCollapsedText(String value)
            throws SAXException
        {
            try {
                // Collapse trims leading and trailing whitespace and turns each inner run into one
                // space, so "  a \n  b " becomes "a b".
                typeImpl.collapsedText = WhiteSpaceProcessor.collapse(value);
            } catch (Exception e) {
                handleGenericException(e);
            }
        }

    }

}
