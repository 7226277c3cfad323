/*
 * Reads one jabber:client priority element whose text content is a byte and stores it on the
 * owning ClientpriorityImpl. State 0 waits for the opening tag and state 1 parses the first text
 * event. State 2 waits for the closing tag, and state 3 passes later events back to the parent
 * handler.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ClientpriorityImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public ClientpriorityImpl$Unmarshaller(ClientpriorityImpl owner, UnmarshallingContext context) {
        super(context, "----");
        this.priority = owner;
    }

    protected ClientpriorityImpl$Unmarshaller(ClientpriorityImpl owner, UnmarshallingContext context, int state) {
        this(owner, context);
        this.state = state;
    }

    public Object owner() {
        return priority;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
          case  0:
            if ( (("priority" == ___local)&&("jabber:client" == ___uri)) ) {
                // The element's attributes stay in the context while it is open and are popped
                // when the matching close tag arrives in state 2.
                context.pushAttributes(__atts, true);
                state = 1;
                return ;
            }
            break;
          case  3:
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
          case  3:
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return ;
          case  2:
            if ((("priority" == ___local)&&("jabber:client" == ___uri))) {
                context.popAttributes();
                state = 3;
                return ;
            }
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
          case  3:
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
          case  3:
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    /**
     * Only the first text in state 1 is parsed. Moving to state 2 makes any further text before
     * the close tag be ignored, and text in state 0 does nothing.
     */
    public void handleText(String value)
        throws SAXException
    {
        try {
            switch (state) {
              case  2:
                break;
              case  3:
                revertToParentFromText(value);
                break;
              case  1:
                parsePriority(value);
                state = 2;
                break;
            }
        }
        catch (RuntimeException e) {
            handleTextError(value, e);
        }
    }

    /**
     * Whitespace is collapsed before parsing, so the text " 5 " becomes "5" and stores 5 with
     * valueSet true. Non-numeric text such as "high" throws; the exception goes to
     * handleParseError, and value and valueSet are left untouched.
     */
    private void parsePriority(String text)
        throws SAXException
    {
        try {
            priority.value = DatatypeConverter.parseByte(WhiteSpaceProcessor.collapse(text));
            priority.valueSet = true;
        }
        catch (Exception e) {
            handleParseError(e);
        }
    }

    /**
     * Owner that receives the parsed value; fixed at construction.
     */
    private final ClientpriorityImpl priority;

}
