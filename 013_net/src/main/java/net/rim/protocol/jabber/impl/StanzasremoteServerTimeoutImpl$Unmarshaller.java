/*
 * Reads one remote-server-timeout element in the XMPP stanzas namespace into a
 * StanzasremoteServerTimeoutImpl, using SAX-style callbacks and the inherited integer state. The
 * opening tag moves state 0 to 1, pushing its attributes; the text is stored in timeoutText and
 * moves 1 to 2; the matching closing tag pops the attributes and moves 2 to 3. Once in state 3,
 * each element, attribute or text event is passed back to the parent handler through the
 * revertToParent methods. Unmatched events go to the superclass handlers.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StanzasremoteServerTimeoutImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * Object that receives the parsed timeoutText; returned by owner().
     */
    private final StanzasremoteServerTimeoutImpl _instance;

    public StanzasremoteServerTimeoutImpl$Unmarshaller(StanzasremoteServerTimeoutImpl instance, UnmarshallingContext uctx) {
        super(uctx, "----");
        _instance = instance;
    }
    /**
     * Lets a caller resume parsing partway, for example at state 1, so the first event handled is
     * the text.
     */
    protected StanzasremoteServerTimeoutImpl$Unmarshaller(StanzasremoteServerTimeoutImpl instance, UnmarshallingContext uctx, int state) {
        this(instance, uctx);
        this.state = state;
    }
    public Object owner() {
        return (StanzasremoteServerTimeoutImpl)_instance;
    }
    
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
        case 0:
            // The == tests compare references, so both strings must be the same instances as these
            // literals; anything else goes to super.enterElement.
            if (((___local == "remote-server-timeout")&&(___uri == "urn:ietf:params:xml:ns:xmpp-stanzas"))) {
                context.pushAttributes(__atts, true);
                state = 1;
                return ;
            }
            break;
        case 3:
            // State 3 means this element is complete, so any following event belongs to the parent
            // handler.
            revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }
    
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
        case 2:
            if (((___local == "remote-server-timeout")&&(___uri == "urn:ietf:params:xml:ns:xmpp-stanzas"))) {
                // Balances the pushAttributes done on entry; leaving in any state but 2 or 3 goes
                // to the superclass.
                context.popAttributes();
                state = 3;
                return ;
            }
            break;
        case 3:
            revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }
    
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        // Only the finished state has special attribute handling; in states 0 to 2, attribute
        // events go to the superclass.
        switch (state) {
        case 3:
            revertToParentFromEnterAttribute(___uri, ___local, ___qname);
            return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }
    
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
        case 3:
            revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
            return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }
    
    public void handleText(String value)
        throws SAXException
    {
        try {
            java.lang.String v;
            switch (state) {
            // Stores the text as it is, with no conversion, then waits in state 2 for the closing
            // tag.
            case 1:
                v = value;
                setTimeoutText(v);
                state = 2;
                return ;
            case 3:
                revertToParentFromText(value);
                return ;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }
    private void setTimeoutText(java.lang.String value)
        throws SAXException
    {
        // Any RuntimeException from this assignment is reported through the same handler that
        // handleText uses.
        try {
            ((StanzasremoteServerTimeoutImpl)_instance).timeoutText = value;
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }
}
