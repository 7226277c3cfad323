/*
 * Rebuilds a CcqMessageImpl from SAX-style events as a numbered state machine. The enterElement,
 * leaveElement, enterAttribute, leaveAttribute and handleText handlers all read and advance the
 * inherited state field. A ccq-message start tag moves state 0 to 1 and pushes its attributes.
 * States 1 and 4 take the optional query-id and app-id either from those pushed attributes or,
 * through attribute events, via states 2-3 and 5-6. State 7 expects an address element and hands
 * it to a child AddressImpl handler, which resumes this one at state 8; the closing tag then leads
 * to state 9, where every event is passed back to the parent handler.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CcqMessageImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    
    /**
     * The object whose queryId, appId and address fields are assigned as events arrive; owner()
     * returns it.
     */
    private final CcqMessageImpl ccqMessage;
    
    public CcqMessageImpl$Unmarshaller(CcqMessageImpl mCcqMessage, UnmarshallingContext mCon) {
        super(mCon, "----------");
        ccqMessage = mCcqMessage;
    }
    
    /**
     * Lets a caller start in a given state instead of 0; the chained constructor runs first, so
     * the state set here replaces whatever it left.
     */
    protected CcqMessageImpl$Unmarshaller(CcqMessageImpl mCcqMessage, UnmarshallingContext mCon, int state) {
        this(mCcqMessage, mCon);
        this.state = state;
    }
    
    public Object owner() {
        return ccqMessage;
    }
    
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attributeIndex;
        // states 1 and 4 consume the optional attributes, then the loop re-dispatches on the next state
        while (true) {
            switch (this.state) {
                case  0:
                    // Names are compared with ==, by reference, so a match needs the same String
                    // instances as these literals; the empty URI means the element is in no
                    // namespace.
                    if (("ccq-message" == ___local)&&("" == ___uri)) {
                        // The attributes stay pushed after this return, so states 1 and 4 can pull
                        // query-id and app-id out of them when the next event arrives.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                case  1:
                    attributeIndex = context.getAttribute("", "query-id");
                    // A negative index means the attribute is absent; it is optional, so both
                    // branches go on to state 4.
                    if (attributeIndex >= 0) {
                        readQueryId(context.eatAttribute(attributeIndex));
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                case  4:
                    attributeIndex = context.getAttribute("", "app-id");
                    if (attributeIndex >= 0) {
                        readAppId(context.eatAttribute(attributeIndex));
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                case  7:
                    if (("address" == ___local)&&("" == ___uri)) {
                        // Example: for <ccq-message query-id="q1"><address/></ccq-message>, the
                        // address start tag arrives in state 1, the loop reads q1, finds no app-id
                        // and reaches here; the child AddressImpl handler parses the address and
                        // later resumes this handler at state 8.
                        ccqMessage.address = ((AddressImpl) spawnChildFromEnterElement(AddressImpl.class, 8, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    break;
                case  9:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Any state and tag pair not matched above, such as a different tag in state 0 or 7,
            // goes to the superclass handler.
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }
    
    private void readAppId(String value)
        throws SAXException
    {
        try {
            // WhiteSpaceProcessor.replace turns each tab, carriage return and line feed into a
            // space; any exception is passed to handleGenericException instead of escaping.
            ccqMessage.appId = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleGenericException(e);
        }
    }
    
    private void readQueryId(String value)
        throws SAXException
    {
        try {
            ccqMessage.queryId = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleGenericException(e);
        }
    }
    
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attributeIndex;
        while (true) {
            switch (this.state) {
                // Reached when the element ends before any child, as with an empty ccq-message:
                // the attributes are still consumed, but the loop then lands in state 7, which
                // this method does not handle, so the event goes to the superclass.
                case  1:
                    attributeIndex = context.getAttribute("", "query-id");
                    if (attributeIndex >= 0) {
                        readQueryId(context.eatAttribute(attributeIndex));
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                case  4:
                    attributeIndex = context.getAttribute("", "app-id");
                    if (attributeIndex >= 0) {
                        readAppId(context.eatAttribute(attributeIndex));
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                case  8:
                    // End tag after the address child; popping the attributes balances the push
                    // made in state 0.
                    if (("ccq-message" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 9;
                        return ;
                    }
                    break;
                // State 9 means this message is finished, so the end tag belongs to the parent
                // handler.
                case  9:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }
    
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (this.state) {
                case  1:
                    // A query-id attribute event moves to state 2, so the following text is read
                    // as its value; any other name means query-id is absent, and the loop tries
                    // app-id instead.
                    if (("query-id" == ___local)&&("" == ___uri)) {
                        state = 2;
                        return ;
                    }
                    state = 4;
                    continue;
                case  4:
                    if (("app-id" == ___local)&&("" == ___uri)) {
                        state = 5;
                        return ;
                    }
                    state = 7;
                    continue;
                case  9:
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
        int attributeIndex;
        while (true) {
            switch (this.state) {
                case  1:
                    attributeIndex = context.getAttribute("", "query-id");
                    if (attributeIndex >= 0) {
                        readQueryId(context.eatAttribute(attributeIndex));
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                // State 3 follows the query-id value and closes that attribute; an unmatched name
                // falls through to the superclass.
                case  3:
                    if (("query-id" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return ;
                    }
                    break;
                case  4:
                    attributeIndex = context.getAttribute("", "app-id");
                    if (attributeIndex >= 0) {
                        readAppId(context.eatAttribute(attributeIndex));
                        state = 7;
                        continue;
                    }
                    state = 7;
                    continue;
                case  6:
                    if (("app-id" == ___local)&&("" == ___uri)) {
                        state = 7;
                        return ;
                    }
                    break;
                case  9:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }
    
    public void handleText(String ___value)
        throws SAXException
    {
        int attributeIndex;
        try {
            while (true) {
                switch (this.state) {
                    case  1:
                        attributeIndex = context.getAttribute("", "query-id");
                        if (attributeIndex >= 0) {
                            readQueryId(context.eatAttribute(attributeIndex));
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    // The text is the value of the attribute opened in enterAttribute; the 2→3 and
                    // 5→6 steps pair with the closes handled in leaveAttribute.
                    case  2:
                        readQueryId(___value);
                        state = 3;
                        return ;
                    case  4:
                        attributeIndex = context.getAttribute("", "app-id");
                        if (attributeIndex >= 0) {
                            readAppId(context.eatAttribute(attributeIndex));
                            state = 7;
                            continue;
                        }
                        state = 7;
                        continue;
                    case  5:
                        readAppId(___value);
                        state = 6;
                        return ;
                    case  9:
                        revertToParentFromText(___value);
                        return ;
                    // Text in any other state, for example between tags in states 7 or 8, is
                    // ignored.
                    default:
                        return ;
                }
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(___value, e);
        }
    }
    
}
