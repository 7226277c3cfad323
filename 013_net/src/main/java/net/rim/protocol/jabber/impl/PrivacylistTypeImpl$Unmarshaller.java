/*
 * Unmarshals a privacy list from SAX-style events into the PrivacylistTypeImpl it was built for,
 * driven by the inherited state field. A name attribute is read first, by one of two routes.
 * Either it is eaten from attributes the context already holds, or it arrives as enter-attribute,
 * text and leave-attribute events. After that, each item element in the jabber:iq:privacy
 * namespace becomes a PrivacyitemImpl child appended to getItems(). All five event methods switch
 * on that one state, so a state set by one kind of event decides how the next event of any kind is
 * handled.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PrivacylistTypeImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    /**
     * The object being filled: owner() returns it, setName writes its name field, and the item
     * branches append to its getItems() list.
     */
    private final PrivacylistTypeImpl privacylist;

    public PrivacylistTypeImpl$Unmarshaller(PrivacylistTypeImpl privacylist, UnmarshallingContext context) {
        super(context, "-------");
        this.privacylist = privacylist;
    }

    /**
     * Starts the handler at a chosen state rather than the one the public constructor leaves it
     * in; for example, 3 skips reading the name.
     */
    protected PrivacylistTypeImpl$Unmarshaller(PrivacylistTypeImpl privacylist, UnmarshallingContext context, int state) {
        this(privacylist, context);
        super.state = state;
    }

    public Object owner() {
        return privacylist;
    }

    /**
     * Handles a start tag according to state. Example: an item tag arrives in state 0 while the
     * context still holds name="friends". Case 0 eats that attribute, stores "friends", moves to 3
     * and loops. Case 3 then appends a new PrivacyitemImpl built from the item.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int idx;
        // states that only advance re-run the switch with the new state
        while (true) {
            switch (super.state) {
                case 0 :
                    // The name is looked up with an empty namespace among attributes already
                    // pushed onto the context; a negative index means it is absent, and the event
                    // falls through to the superclass.
                    idx = ((UnmarshallingContext) context).getAttribute("", "name");
                    if (idx >= 0) {
                        setName(context.eatAttribute(idx));
                        super.state = 3;
                        continue;
                    }
                    break;
                case 3 :
                    // These tests compare String references with ==, so they match only when the
                    // parser hands over the same String instances as the literals.
                    if (("item" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                        // The item is handed to a new PrivacyitemImpl child, passing 6, the state
                        // whose branch accepts further items; the state field itself stays 3 here.
                        privacylist.getItems().add(((PrivacyitemImpl) createChild(PrivacyitemImpl.class, 6, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    if (("item" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        super.state = 4;
                        return ;
                    }
                    // Items are optional: when no item matches, the state moves to 6 and the loop
                    // lets that case decide, which sends the element to enterUnexpectedElement.
                    super.state = 6;
                    continue;
                case 4 :
                    // State 4 waits for an action attribute on the context. Once it is found and
                    // consumed, the same start tag is re-sent to whichever handler the context now
                    // reports as current.
                    idx = ((UnmarshallingContext) context).getAttribute("", "action");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    break;
                case 6 :
                    if (("item" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                        privacylist.getItems().add(((PrivacyitemImpl) createChild(PrivacyitemImpl.class, 6, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    if (("item" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        super.state = 4;
                        return ;
                    }
                    enterUnexpectedElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            // Reached only when a case breaks out of the switch, meaning no branch took the event
            // in this state; the superclass gets it once and the loop ends.
            super.enterElement(___uri, ___local, ___qname, __atts);
            break;
        }
    }

    /**
     * Stores the value straight into the list's name field; any exception raised here is passed to
     * handleException.
     */
    private void setName(String value)
        throws SAXException
    {
        try {
            privacylist.name = ((String) value);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Mirrors enterElement for end tags. An end tag in state 3 means no item was seen: the state
     * moves to 6, and the tag goes to leaveUnexpectedElement.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int idx;
        while (true) {
            switch (super.state) {
                case 0 :
                    idx = ((UnmarshallingContext) context).getAttribute("", "name");
                    if (idx >= 0) {
                        setName(context.eatAttribute(idx));
                        super.state = 3;
                        continue;
                    }
                    break;
                case 3 :
                    super.state = 6;
                    continue;
                case 4 :
                    idx = ((UnmarshallingContext) context).getAttribute("", "action");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                // State 5 follows the attribute-built item, which is created in enterAttribute
                // with 5 passed. Its item end tag pops the attributes pushed with it and returns
                // to 6.
                case 5 :
                    if (("item" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                        context.popAttributes();
                        super.state = 6;
                        return ;
                    }
                    break;
                case 6 :
                    leaveUnexpectedElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
            break;
        }
    }

    /**
     * In state 0, only a name attribute with no namespace is accepted; it moves the state to 1,
     * where the attribute's value arrives as text.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (super.state) {
                case 0 :
                    if (("name" == ___local)&&("" == ___uri)) {
                        super.state = 1;
                        return ;
                    }
                    break;
                case 3 :
                    super.state = 6;
                    continue;
                case 4 :
                    if (("action" == ___local)&&("" == ___uri)) {
                        // An action attribute in state 4 creates a PrivacyitemTypeImpl from the
                        // attribute itself, passing 5, and appends it to the same item list as
                        // element-built items.
                        privacylist.getItems().add(((PrivacyitemTypeImpl) createChildFromAttribute(PrivacyitemTypeImpl.class, 5, ___uri, ___local, ___qname)));
                        return ;
                    }
                    break;
                case 6 :
                    enterUnexpectedAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            break;
        }
    }

    /**
     * Closing the name attribute in state 2 completes the attribute route at state 3. That is the
     * same point case 0 reaches when it eats the attribute from the context.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int idx;
        while (true) {
            switch (super.state) {
                case 0 :
                    idx = ((UnmarshallingContext) context).getAttribute("", "name");
                    if (idx >= 0) {
                        setName(context.eatAttribute(idx));
                        super.state = 3;
                        continue;
                    }
                    break;
                case 2 :
                    if (("name" == ___local)&&("" == ___uri)) {
                        super.state = 3;
                        return ;
                    }
                    break;
                case 3 :
                    super.state = 6;
                    continue;
                case 4 :
                    idx = ((UnmarshallingContext) context).getAttribute("", "action");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    break;
                case 6 :
                    leaveUnexpectedAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            break;
        }
    }

    /**
     * Text in state 1 is the name attribute's value: it is stored, and the state moves to 2 to
     * await the attribute's end. States with no case, such as 2 and 5, drop text without calling
     * the superclass. A RuntimeException from any branch is reported through handleTextFailure
     * along with the text.
     */
    public void handleText(String value)
        throws SAXException
    {
        int idx;
        try {
            while (true) {
                switch (super.state) {
                    case 0 :
                        idx = ((UnmarshallingContext) context).getAttribute("", "name");
                        if (idx >= 0) {
                            setName(context.eatAttribute(idx));
                            super.state = 3;
                            continue;
                        }
                        break;
                    case 1 :
                        setName(((String) value));
                        super.state = 2;
                        return ;
                    case 3 :
                        super.state = 6;
                        continue;
                    case 4 :
                        idx = ((UnmarshallingContext) context).getAttribute("", "action");
                        if (idx >= 0) {
                            context.consumeAttribute(idx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                        break;
                    case 6 :
                        handleUnexpectedText(value);
                        return ;
                }
                break;
            }
        } catch (RuntimeException e) {
            handleTextFailure(value, e);
        }
    }

}
