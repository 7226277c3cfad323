/*
 * Fills a StanzastextTypeImpl from SAX-style events using a small state machine kept in the
 * inherited state field. It reads an optional xml:lang attribute first and then the element's
 * text. The states are 0 (check for xml:lang), 1 (inside xml:lang, where text becomes lang), 2
 * (waiting for that attribute to close), 3 (the next text becomes value) and 4 (value read). Each
 * event method checks the state and writes through setLang or setText into the impl's fields. From
 * state 4 on, every event type is passed to the matching revertToParent method.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzastextTypeImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * The object being filled; owner() returns it, and setLang and setText write its lang and
     * value fields directly.
     */
    private final StanzastextTypeImpl impl;
    
    public StanzastextTypeImpl$Unmarshaller(final StanzastextTypeImpl impl, final UnmarshallingContext unmarshallingContext) {
        super(unmarshallingContext, "-----");
        this.impl = impl;
    }
    
    /**
     * Starts the machine at state n instead of 0; for example, n = 3 skips the xml:lang check, so
     * the first text event becomes the value.
     */
    protected StanzastextTypeImpl$Unmarshaller(final StanzastextTypeImpl impl, final UnmarshallingContext unmarshallingContext, final int n) {
        this(impl, unmarshallingContext);
        this.state = n;
    }
    
    @Override
    public Object owner() {
        return this.impl;
    }
    
    @Override
    public void enterElement(final String s, final String s2, final String s3, final Attributes attributes) throws SAXException {
        // The loop lets a state change be followed by a fresh dispatch of the same event: from
        // state 0 the code moves to 3 and loops again, and the default branch then hands the
        // element start to the base handler.
        while (true) {
            switch (this.state) {
                case 0: {
                    // xml:lang is optional: consume it if present, then handle the event again in state 3
                    final int attribute = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (attribute < 0) {
                        this.state = 3;
                        continue;
                    }
                    this.setLang(this.context.eatAttribute(attribute));
                    this.state = 3;
                    continue;
                }
                case 4: {
                    // State 4 means the value has already been read, so any further element start
                    // is passed on through revertToParentFromEnterElement instead of being handled
                    // here.
                    this.revertToParentFromEnterElement(s, s2, s3, attributes);
                    return;
                }
                default: {
                    super.enterElement(s, s2, s3, attributes);
                    return;
                }
            }
        }
    }
    
    private void setLang(final String s) throws SAXException {
        try {
            // The attribute value is whitespace-collapsed before it is stored, so "  en   US "
            // becomes "en US"; any failure goes to handleGenericException.
            this.impl.lang = WhiteSpaceProcessor.collapse(s);
        }
        catch (Exception ex) {
            this.handleGenericException(ex);
        }
    }
    
    @Override
    public void leaveElement(final String s, final String s2, final String s3) throws SAXException {
        while (true) {
            switch (this.state) {
                // An end tag in state 0 means no text came; the xml:lang check still runs against
                // the context's attributes, and the loop then passes the end tag to the base
                // handler in state 3, leaving value unset.
                case 0: {
                    final int attribute = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (attribute < 0) {
                        this.state = 3;
                        continue;
                    }
                    this.setLang(this.context.eatAttribute(attribute));
                    this.state = 3;
                    continue;
                }
                case 4:
                    this.revertToParentFromLeaveElement(s, s2, s3);
                    return;
                default:
                    super.leaveElement(s, s2, s3);
                    return;
            }
        }
    }
    
    @Override
    public void enterAttribute(final String s, final String s2, final String s3) throws SAXException {
        while (true) {
            switch (this.state) {
                case 0:
                    // Names are compared with ==, so a match needs the same String instances as
                    // these literals. A matching xml:lang enters state 1 so its text goes to lang;
                    // any other attribute moves to state 3 and, after looping, reaches the base
                    // handler.
                    if ("lang" == s2 && "http://www.w3.org/XML/1998/namespace" == s) {
                        this.state = 1;
                        return;
                    }
                    this.state = 3;
                    continue;
                case 4:
                    this.revertToParentFromEnterAttribute(s, s2, s3);
                    return;
                default:
                    super.enterAttribute(s, s2, s3);
                    return;
            }
        }
    }
    
    @Override
    public void leaveAttribute(final String s, final String s2, final String s3) throws SAXException {
        while (true) {
            switch (this.state) {
                case 0:
                    final int attribute = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if (attribute < 0) {
                        this.state = 3;
                        continue;
                    }
                    this.setLang(this.context.eatAttribute(attribute));
                    this.state = 3;
                    continue;
                // State 2 is reached only after the xml:lang text has been read; closing that
                // attribute moves to state 3, where the element text is expected. Any other
                // attribute closing here goes to the base handler.
                case 2:
                    if ("lang" == s2 && "http://www.w3.org/XML/1998/namespace" == s) {
                        this.state = 3;
                        return;
                    }
                    super.leaveAttribute(s, s2, s3);
                    return;
                case 4:
                    this.revertToParentFromLeaveAttribute(s, s2, s3);
                    return;
                default:
                    super.leaveAttribute(s, s2, s3);
                    return;
            }
        }
    }
    
    @Override
    public void handleText(final String s) throws SAXException {
        try {
            while (true) {
                switch (this.state) {
                    case 0: {
                        final int attribute = this.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                        if (attribute < 0) {
                            this.state = 3;
                            continue;
                        }
                        this.setLang(this.context.eatAttribute(attribute));
                        this.state = 3;
                        continue;
                    }
                    // Text inside the xml:lang attribute; setLang collapses its whitespace before
                    // storing it.
                    case 1: {
                        this.setLang(s);
                        this.state = 2;
                        return;
                    }
                    // Element text is stored unchanged, without the collapsing applied to lang.
                    // For example, state 0 with no xml:lang and text "hello" passes through state
                    // 3, giving value "hello" and state 4.
                    case 3: {
                        this.setText(s);
                        this.state = 4;
                        return;
                    }
                    case 4: {
                        this.revertToParentFromText(s);
                        return;
                    }
                    // Text in state 2, between the xml:lang value and the close of that attribute,
                    // is dropped silently.
                    default: {
                        return;
                    }
                }
            }
        }
        catch (RuntimeException ex) {
            // A RuntimeException raised by any state step is reported together with the text that
            // caused it.
            this.handleUnexpectedTextException(s, ex);
        }
    }
    
    private void setText(final String value) throws SAXException {
        try {
            this.impl.value = value;
        }
        catch (Exception ex) {
            this.handleGenericException(ex);
        }
    }
}
