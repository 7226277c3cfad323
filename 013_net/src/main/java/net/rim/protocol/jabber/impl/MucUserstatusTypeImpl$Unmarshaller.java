/*
 * Reads the integer code attribute of a status element into its MucUserstatusTypeImpl during
 * SAX-driven unmarshalling, using the inherited state field as a small state machine. State 0
 * waits for the code. The code is taken either straight from the element's attribute list or
 * through attribute events: enterAttribute moves to 1, handleText parses the value and moves to 2,
 * and leaveAttribute moves to 3. In state 3 every event goes to the child handlers, while other
 * unmatched events fall through to the superclass, except text, which is ignored.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Unmarshaller for the integer "code" attribute of a muc#user status.
 */
public class MucUserstatusTypeImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * Target whose code and hasCode fields parseCode writes; owner() also returns it.
     */
    private final MucUserstatusTypeImpl typeImpl;
    
    public MucUserstatusTypeImpl$Unmarshaller(MucUserstatusTypeImpl typeImpl, UnmarshallingContext context) {
        super(context, "----");
        this.typeImpl = typeImpl;
    }
    
    /**
     * Lets a handler start at a given state, for example 3, to go straight to child handling.
     */
    protected MucUserstatusTypeImpl$Unmarshaller(MucUserstatusTypeImpl typeImpl, UnmarshallingContext context, int state) {
        this(typeImpl, context);
        this.state = state;
    }
    
    public Object owner() {
        return typeImpl;
    }
    
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        while (true) {
            switch (this.state) {
            case  0 :
                // The code may already be in the context's attribute list. Eating it consumes the
                // attribute, and the continue re-runs the switch in state 3 so this element passes
                // to the child handler.
                int idx = context.getAttribute("", "code");
                if (idx >= 0) {
                    parseCode(context.eatAttribute(idx));
                    this.state = 3;
                    continue;
                }
                break;
            case  3 :
                this.enterChild(___uri, ___local, ___qname, __atts);
                return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }
    
    /**
     * Whitespace is collapsed before parsing, so " 110 " becomes 110. A value such as "abc" makes
     * parseInt throw, so hasCode is left as it was and the exception goes to handleParseFailure.
     */
    private void parseCode(String text)
        throws SAXException
    {
        try {
            typeImpl.code = DatatypeConverter.parseInt(WhiteSpaceProcessor.collapse(text));
            typeImpl.hasCode = true;
        } catch (Exception e) {
            handleParseFailure(e);
        }
    }
    
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (this.state) {
            case  0 :
                int idx = context.getAttribute("", "code");
                if (idx >= 0) {
                    parseCode(context.eatAttribute(idx));
                    this.state = 3;
                    continue;
                }
                break;
            case  3 :
                this.leaveChild(___uri, ___local, ___qname);
                return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }
    
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
        case  0 :
            // Only the unqualified code attribute is matched here; state 1 makes the next
            // handleText call parse its value.
            if ((("code" == ___local)&&("" == ___uri))) {
                this.state = 1;
                return ;
            }
            break;
        case  3 :
            this.enterChildAttribute(___uri, ___local, ___qname);
            return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }
    
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (this.state) {
            // State 2 means the code text is already parsed, so leaving that same attribute
            // completes the code.
            case  2 :
                if ((("code" == ___local)&&("" == ___uri))) {
                    this.state = 3;
                    return ;
                }
                break;
            case  0 :
                int idx = context.getAttribute("", "code");
                if (idx >= 0) {
                    parseCode(context.eatAttribute(idx));
                    this.state = 3;
                    continue;
                }
                break;
            case  3 :
                this.leaveChildAttribute(___uri, ___local, ___qname);
                return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }
    
    public void handleText(String value)
        throws SAXException
    {
        try {
            while (true) {
                switch (this.state) {
                case  0 :
                    int idx = context.getAttribute("", "code");
                    if (idx >= 0) {
                        parseCode(context.eatAttribute(idx));
                        this.state = 3;
                        continue;
                    }
                    break;
                // This text is the value of the code attribute; moving to state 2 lets
                // leaveAttribute finish it.
                case  1 :
                    parseCode(value);
                    this.state = 2;
                    return ;
                case  3 :
                    handleChildText(value);
                    return ;
                }
                // Text in state 2, or in state 0 when no code attribute is found, is dropped.
                return ;
            }
        } catch (RuntimeException e) {
            // A runtime error from parsing or from handleChildText goes to handleFallbackText with
            // the text instead of leaving the loop.
            handleFallbackText(value, e);
            return ;
        }
    }
    
}
