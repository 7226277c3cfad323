package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implements unmarshaller for the type StreamstextTypeImpl
 */

public class StreamstextTypeImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * Fills a StreamstextTypeImpl: collapsedText from xml:lang and rawText from the character
     * content. States: 0 is the start, 1 is inside xml:lang, 2 means the lang value was read, 3
     * waits for text, and 4 means the text is stored.
     */
    public StreamstextTypeImpl$Unmarshaller(StreamstextTypeImpl that, UnmarshallingContext context) {
        super(context, "-----");
        this.typeImpl = that;
    }

    protected StreamstextTypeImpl$Unmarshaller(StreamstextTypeImpl that, UnmarshallingContext context, int state) {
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
                case  4 :
                    enterContent(___uri, ___local, ___qname, __atts);
                    return ;
                default:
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
            reportError(e);
        }
    }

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
                    leaveContent(___uri, ___local, ___qname);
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
                    if ((("lang" == ___local)&&("http://www.w3.org/XML/1998/namespace" == ___uri))) {
                        state = 1;
                        return ;
                    }
                    // Any attribute other than xml:lang skips to state 3, where it falls to the
                    // base handler.
                    state = 3;
                    continue;
                case  4 :
                    enterAttributeContent(___uri, ___local, ___qname);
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
                    leaveAttributeContent(___uri, ___local, ___qname);
                    return ;
                default:
                    super.leaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }
    }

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
                            setCollapsedText(context.eatAttribute(attIdx));
                            state = 3;
                            continue;
                        }
                        state = 3;
                        continue;
                    case  1 :
                        // Inside xml:lang the text is the attribute value, not element content.
                        setCollapsedText(value);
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
                        handleContentText(value);
                        break;
                    default:
                        ;
                }
                // Leaves the loop after any case that broke out of the switch. Only the state-0
                // cases reach continue.
                break;
            }
        } catch (RuntimeException e) {
            handleTextError(value, e);
        }
    }

    private void setRawText(String value)
        throws SAXException
    {
        try {
            typeImpl.rawText = value;
        } catch (Exception e) {
            reportError(e);
        }
    }

    private final StreamstextTypeImpl typeImpl;

}
