/*
 * Fills a ClientmessageTypeImpl from SAX-style parse events using a state machine kept in the
 * inherited state field. Each callback switches on that state inside an endless loop. A case that
 * cannot handle the event moves to a later state and breaks, so the same event is tried again, and
 * one event may pass through several states before a case returns. Attribute values come either
 * straight from the context's attribute list in states 0 to 12, or as an enterAttribute,
 * handleText, leaveAttribute sequence through the states in between. Child elements are handed to
 * spawned child handlers that resume this one at state 16, 17, 18 or 20, and state 18 passes
 * events back to the parent handler.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.Element;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// States 0, 3, 6, 9 and 12 read the from, id, to, type and xml:lang attributes;
// the states from 15 on handle subject/body/thread, wildcard and error content.
public class ClientmessageTypeImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    /**
     * Binds this handler to the message object it fills; every setter and child spawn below writes
     * into that object.
     */
    public ClientmessageTypeImpl$Unmarshaller(ClientmessageTypeImpl impl, UnmarshallingContext unmarshallingcontext)
    {
        super(unmarshallingcontext, "---------------------");
        messageImpl = impl;
    }

    /**
     * Resumes at a given state. The this(...) call must come first, so the chosen state overwrites
     * whatever the superclass constructor set.
     */
    protected ClientmessageTypeImpl$Unmarshaller(ClientmessageTypeImpl impl, UnmarshallingContext unmarshallingcontext, int i)
    {
        this(impl, unmarshallingcontext);
        super.state = i;
    }

    /**
     * Reports the message object being filled as the owner of this handler.
     */
    public Object owner()
    {
        return messageImpl;
    }

    /**
     * Handles a child element start. break leaves only the switch, so the loop runs again with the
     * new state, while return ends the event. Example: a jabber:client "body" start arriving in
     * state 0 with no attributes walks 0, 3, 6, 9, 12, 15, then matches in case 15 and spawns a
     * body child.
     */
    public void enterElement(String s, String s1, String s2, Attributes attributes)
        throws SAXException
    {
        do
            switch(super.state)
            {
            case 0: // '\0'
                // A negative index means the attribute is absent. Both branches go to state 3, so
                // "from" is optional and its value is read here before any child content is
                // handled.
                int integer = super.context.getAttribute("", "from");
                if(integer >= 0)
                {
                    setFromAttribute(super.context.eatAttribute(integer));
                    super.state = 3;
                    break;
                }
                super.state = 3;
                break;

            case 3: // '\003'
                int integer1 = super.context.getAttribute("", "id");
                if(integer1 >= 0)
                {
                    setIdAttribute(super.context.eatAttribute(integer1));
                    super.state = 6;
                    break;
                }
                super.state = 6;
                break;

            case 6: // '\006'
                int integer2 = super.context.getAttribute("", "to");
                if(integer2 >= 0)
                {
                    setToAttribute(super.context.eatAttribute(integer2));
                    super.state = 9;
                    break;
                }
                super.state = 9;
                break;

            case 9: // '\t'
                int integer3 = super.context.getAttribute("", "type");
                if(integer3 >= 0)
                {
                    setTypeAttribute(super.context.eatAttribute(integer3));
                    super.state = 12;
                    break;
                }
                super.state = 12;
                break;

            case 12: // '\f'
                // xml:lang is looked up under the XML namespace URI, not the empty namespace used
                // for the other attributes.
                int integer4 = super.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                if(integer4 >= 0)
                {
                    setLangAttribute(super.context.eatAttribute(integer4));
                    super.state = 15;
                    break;
                }
                super.state = 15;
                break;

            case 15: // '\017'
                // Names are compared with ==, so a match depends on the context passing the same
                // interned string instances; an equal but separate string would not match.
                if("subject" == s1 && "jabber:client" == s)
                {
                    // The child handler returns control to state 16, which accepts more subject,
                    // body or thread elements. Each result is appended to one shared list in
                    // document order.
                    messageImpl.getSubjectOrBodyOrThread().add((ClientsubjectImpl)spawnChildFromEnterElement(ClientsubjectImpl.class, 16, s, s1, s2, attributes));
                    return;
                }
                if("body" == s1 && "jabber:client" == s)
                {
                    messageImpl.getSubjectOrBodyOrThread().add((ClientbodyImpl)spawnChildFromEnterElement(ClientbodyImpl.class, 16, s, s1, s2, attributes));
                    return;
                }
                if("thread" == s1 && "jabber:client" == s)
                {
                    messageImpl.getSubjectOrBodyOrThread().add((ClientthreadImpl)spawnChildFromEnterElement(ClientthreadImpl.class, 16, s, s1, s2, attributes));
                    return;
                }
                // Any other element falls to state 16, and the loop re-examines the same element
                // there.
                super.state = 16;
                break;

            // State 16 accepts repeated subject, body and thread elements. Other names in the
            // empty or jabber:client namespace move on to state 17; names in a foreign namespace
            // become wildcard content.
            case 16: // '\020'
                if("subject" == s1 && "jabber:client" == s)
                {
                    messageImpl.getSubjectOrBodyOrThread().add((ClientsubjectImpl)spawnChildFromEnterElement(ClientsubjectImpl.class, 16, s, s1, s2, attributes));
                    return;
                }
                if("body" == s1 && "jabber:client" == s)
                {
                    messageImpl.getSubjectOrBodyOrThread().add((ClientbodyImpl)spawnChildFromEnterElement(ClientbodyImpl.class, 16, s, s1, s2, attributes));
                    return;
                }
                if("thread" == s1 && "jabber:client" == s)
                {
                    messageImpl.getSubjectOrBodyOrThread().add((ClientthreadImpl)spawnChildFromEnterElement(ClientthreadImpl.class, 16, s, s1, s2, attributes));
                    return;
                }
                if("" == s || "jabber:client" == s)
                {
                    super.state = 17;
                    break;
                } else
                {
                    // The wildcard returns to state 17, not 16, so after the first foreign element
                    // no later subject, body or thread is matched. A null result is not added to
                    // the any list.
                    Element element2 = spawnWildcard(17, s, s1, s2, attributes);
                    if(element2 != null)
                        messageImpl.getAny().add(element2);
                    return;
                }

            case 17: // '\021'
                // State 17 keeps accepting foreign-namespace wildcards. For the empty or
                // jabber:client namespace it tries the error element, and otherwise moves on to
                // 18.
                if("" != s && "jabber:client" != s)
                {
                    Element element = spawnWildcard(17, s, s1, s2, attributes);
                    if(element != null)
                        messageImpl.getAny().add(element);
                    return;
                }
                if("error" == s1 && "jabber:client" == s)
                {
                    // The error child returns to state 18, so only one error element is read, and
                    // it replaces the value of the single error field.
                    messageImpl.error = (ClienterrorImpl)spawnChildFromEnterElement(ClienterrorImpl.class, 18, s, s1, s2, attributes);
                    return;
                }
                if("error" == s1 && "jabber:client" == s)
                {
                    super.context.pushAttributes(attributes, false);
                    super.state = 19;
                    return;
                }
                super.state = 18;
                break;

            // Content is finished; the event is handed back to the parent handler to process.
            case 18: // '\022'
                revertToParentFromEnterElement(s, s1, s2, attributes);
                return;

            case 19: // '\023'
                // State 19 is reached after attributes were pushed. If a "code" or "type"
                // attribute is pending, it is consumed and the same event is forwarded to
                // whichever handler the context now reports as current; otherwise the superclass
                // default handling runs.
                int integer5 = super.context.getAttribute("", "code");
                if(integer5 >= 0)
                {
                    super.context.consumeAttribute(integer5);
                    super.context.getCurrentHandler().enterElement(s, s1, s2, attributes);
                    return;
                }
                int integer6 = super.context.getAttribute("", "type");
                if(integer6 >= 0)
                {
                    super.context.consumeAttribute(integer6);
                    super.context.getCurrentHandler().enterElement(s, s1, s2, attributes);
                    return;
                }
                super.enterElement(s, s1, s2, attributes);
                return;

            // The remaining states are attribute-value states, so an element start there is passed
            // to the superclass.
            case 2: // '\002'
            case 4: // '\004'
            case 5: // '\005'
            case 7: // '\007'
            case 8: // '\b'
            case 10: // '\n'
            case 11: // '\013'
            case 13: // '\r'
            case 14: // '\016'
            default:
                super.enterElement(s, s1, s2, attributes);
                return;
            }
        while(true);
    }

    /**
     * Collapses whitespace before storing: tabs and line breaks become spaces, runs of spaces
     * shrink to one, and ends are trimmed, so "  group  chat " becomes "group chat". Any exception
     * is routed to handleGenericException instead of escaping.
     */
    private void setTypeAttribute(String s)
        throws SAXException
    {
        try
        {
            s = WhiteSpaceProcessor.collapse(s);
            messageImpl.type = s;
            return;
        }
        catch(Exception exception)
        {
            handleGenericException(exception);
        }
    }

    /**
     * Stores "to" exactly as given, without the whitespace collapsing applied to id, type and
     * lang.
     */
    private void setToAttribute(String s)
        throws SAXException
    {
        try
        {
            messageImpl.to = s;
            return;
        }
        catch(Exception exception)
        {
            handleGenericException(exception);
        }
    }

    /**
     * Stores the id after the same whitespace collapsing as type.
     */
    private void setIdAttribute(String s)
        throws SAXException
    {
        try
        {
            s = WhiteSpaceProcessor.collapse(s);
            messageImpl.id = s;
            return;
        }
        catch(Exception exception)
        {
            handleGenericException(exception);
        }
    }

    /**
     * Stores xml:lang after whitespace collapsing.
     */
    private void setLangAttribute(String s)
        throws SAXException
    {
        try
        {
            s = WhiteSpaceProcessor.collapse(s);
            messageImpl.lang = s;
            return;
        }
        catch(Exception exception)
        {
            handleGenericException(exception);
        }
    }

    /**
     * Stores "from" verbatim, like "to".
     */
    private void setFromAttribute(String s)
        throws SAXException
    {
        try
        {
            messageImpl.from = s;
            return;
        }
        catch(Exception exception)
        {
            handleGenericException(exception);
        }
    }

    /**
     * Handles an end tag. States 0 to 12 read attributes the same way as enterElement, so an empty
     * message element still stores its attributes. Example: an empty message with only "from"
     * walks 0 to 15 storing "from", then 15, 16, 17, 18 advance unconditionally and state 18 hands
     * the end tag to the parent.
     */
    public void leaveElement(String s, String s1, String s2)
        throws SAXException
    {
        do
            switch(super.state)
            {
            case 0: // '\0'
                int integer = super.context.getAttribute("", "from");
                if(integer >= 0)
                {
                    setFromAttribute(super.context.eatAttribute(integer));
                    super.state = 3;
                    break;
                }
                super.state = 3;
                break;

            case 3: // '\003'
                int integer1 = super.context.getAttribute("", "id");
                if(integer1 >= 0)
                {
                    setIdAttribute(super.context.eatAttribute(integer1));
                    super.state = 6;
                    break;
                }
                super.state = 6;
                break;

            case 6: // '\006'
                int integer2 = super.context.getAttribute("", "to");
                if(integer2 >= 0)
                {
                    setToAttribute(super.context.eatAttribute(integer2));
                    super.state = 9;
                    break;
                }
                super.state = 9;
                break;

            case 9: // '\t'
                int integer3 = super.context.getAttribute("", "type");
                if(integer3 >= 0)
                {
                    setTypeAttribute(super.context.eatAttribute(integer3));
                    super.state = 12;
                    break;
                }
                super.state = 12;
                break;

            case 12: // '\f'
                int integer4 = super.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                if(integer4 >= 0)
                {
                    setLangAttribute(super.context.eatAttribute(integer4));
                    super.state = 15;
                    break;
                }
                super.state = 15;
                break;

            case 15: // '\017'
                // No further children can come once an end tag arrives, so states 15 to 17 just
                // advance toward 18.
                super.state = 16;
                break;

            case 16: // '\020'
                super.state = 17;
                break;

            case 17: // '\021'
                super.state = 18;
                break;

            case 18: // '\022'
                revertToParentFromLeaveElement(s, s1, s2);
                return;

            case 19: // '\023'
                // Same forwarding as in enterElement: a pending "code" or "type" is consumed and
                // the end tag is passed to the current handler.
                int integer6 = super.context.getAttribute("", "code");
                if(integer6 >= 0)
                {
                    super.context.consumeAttribute(integer6);
                    super.context.getCurrentHandler().leaveElement(s, s1, s2);
                    return;
                }
                int integer7 = super.context.getAttribute("", "type");
                if(integer7 >= 0)
                {
                    super.context.consumeAttribute(integer7);
                    super.context.getCurrentHandler().leaveElement(s, s1, s2);
                    return;
                }
                super.leaveElement(s, s1, s2);
                return;

            case 20: // '\024'
                // State 20 is entered after an error child spawned from an attribute. Its closing
                // jabber:client "error" tag pops the attributes pushed in state 19, keeping pushes
                // and pops paired, and moves to 18.
                if("error" == s1 && "jabber:client" == s)
                {
                    super.context.popAttributes();
                    super.state = 18;
                    return;
                }
                super.leaveElement(s, s1, s2);
                return;

            case 2: // '\002'
            case 4: // '\004'
            case 5: // '\005'
            case 7: // '\007'
            case 8: // '\b'
            case 10: // '\n'
            case 11: // '\013'
            case 13: // '\r'
            case 14: // '\016'
            default:
                super.leaveElement(s, s1, s2);
                return;
            }
        while(true);
    }

    /**
     * Handles attributes delivered as events. In each attribute state a matching name moves to the
     * next state, which waits for the value text; a non-matching name skips to the next optional
     * attribute. Example: "id" arriving in state 0 fails the "from" test, moves to 3, matches, and
     * stops in 4.
     */
    public void enterAttribute(String s, String s1, String s2)
        throws SAXException
    {
        do
            switch(super.state)
            {
            case 0: // '\0'
                if("from" == s1 && "" == s)
                {
                    super.state = 1;
                    return;
                } else
                {
                    super.state = 3;
                    break;
                }

            case 3: // '\003'
                if("id" == s1 && "" == s)
                {
                    super.state = 4;
                    return;
                } else
                {
                    super.state = 6;
                    break;
                }

            case 6: // '\006'
                if("to" == s1 && "" == s)
                {
                    super.state = 7;
                    return;
                } else
                {
                    super.state = 9;
                    break;
                }

            case 9: // '\t'
                if("type" == s1 && "" == s)
                {
                    super.state = 10;
                    return;
                } else
                {
                    super.state = 12;
                    break;
                }

            case 12: // '\f'
                // The lang match needs both the local name "lang" and the XML namespace URI.
                if("lang" == s1 && "http://www.w3.org/XML/1998/namespace" == s)
                {
                    super.state = 13;
                    return;
                } else
                {
                    super.state = 15;
                    break;
                }

            case 15: // '\017'
                // States 15 to 17 accept no attributes and advance until 18 hands the event to the
                // parent.
                super.state = 16;
                break;

            case 16: // '\020'
                super.state = 17;
                break;

            case 17: // '\021'
                super.state = 18;
                break;

            case 18: // '\022'
                revertToParentFromEnterAttribute(s, s1, s2);
                return;

            case 19: // '\023'
                // A "code" or "type" attribute spawns a ClienterrorTypeImpl child that returns to
                // state 20, where the error end tag is awaited. The child is stored in the error
                // field.
                if("code" == s1 && "" == s)
                {
                    messageImpl.error = (ClienterrorTypeImpl)spawnChildFromEnterAttribute(ClienterrorTypeImpl.class, 20, s, s1, s2);
                    return;
                }
                if("type" == s1 && "" == s)
                {
                    messageImpl.error = (ClienterrorTypeImpl)spawnChildFromEnterAttribute(ClienterrorTypeImpl.class, 20, s, s1, s2);
                    return;
                }
                super.enterAttribute(s, s1, s2);
                return;

            case 1: // '\001'
            case 2: // '\002'
            case 4: // '\004'
            case 5: // '\005'
            case 7: // '\007'
            case 8: // '\b'
            case 10: // '\n'
            case 11: // '\013'
            case 13: // '\r'
            case 14: // '\016'
            default:
                super.enterAttribute(s, s1, s2);
                return;
            }
        while(true);
    }

    /**
     * Closes an attribute. States 2, 5, 8, 11 and 14 follow the value text and move on only when
     * the closing name matches the attribute that was opened; a mismatch goes to the superclass.
     */
    public void leaveAttribute(String s, String s1, String s2)
        throws SAXException
    {
        do
            switch(super.state)
            {
            case 0: // '\0'
                // An attribute close in state 0 first reads any pending attributes from the
                // context list, just like the other callbacks.
                int integer2 = super.context.getAttribute("", "from");
                if(integer2 >= 0)
                {
                    setFromAttribute(super.context.eatAttribute(integer2));
                    super.state = 3;
                    break;
                }
                super.state = 3;
                break;

            case 2: // '\002'
                // Closes "from" after its text was stored in state 1, then continues with "id" in
                // state 3.
                if("from" == s1 && "" == s)
                {
                    super.state = 3;
                    return;
                }
                super.leaveAttribute(s, s1, s2);
                return;

            case 3: // '\003'
                int integer3 = super.context.getAttribute("", "id");
                if(integer3 >= 0)
                {
                    setIdAttribute(super.context.eatAttribute(integer3));
                    super.state = 6;
                    break;
                }
                super.state = 6;
                break;

            case 5: // '\005'
                // Closes "id" after state 4 stored its value.
                if("id" == s1 && "" == s)
                {
                    super.state = 6;
                    return;
                }
                super.leaveAttribute(s, s1, s2);
                return;

            case 6: // '\006'
                int integer4 = super.context.getAttribute("", "to");
                if(integer4 >= 0)
                {
                    setToAttribute(super.context.eatAttribute(integer4));
                    super.state = 9;
                    break;
                }
                super.state = 9;
                break;

            case 8: // '\b'
                // Closes "to" after state 7 stored its value.
                if("to" == s1 && "" == s)
                {
                    super.state = 9;
                    return;
                }
                super.leaveAttribute(s, s1, s2);
                return;

            case 9: // '\t'
                int integer5 = super.context.getAttribute("", "type");
                if(integer5 >= 0)
                {
                    setTypeAttribute(super.context.eatAttribute(integer5));
                    super.state = 12;
                    break;
                }
                super.state = 12;
                break;

            case 11: // '\013'
                // Closes "type" after state 10 stored its value.
                if("type" == s1 && "" == s)
                {
                    super.state = 12;
                    return;
                }
                super.leaveAttribute(s, s1, s2);
                return;

            case 12: // '\f'
                int integer6 = super.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                if(integer6 >= 0)
                {
                    setLangAttribute(super.context.eatAttribute(integer6));
                    super.state = 15;
                    break;
                }
                super.state = 15;
                break;

            case 14: // '\016'
                // Closes xml:lang after state 13 stored its value.
                if("lang" == s1 && "http://www.w3.org/XML/1998/namespace" == s)
                {
                    super.state = 15;
                    return;
                }
                super.leaveAttribute(s, s1, s2);
                return;

            case 15: // '\017'
                super.state = 16;
                break;

            case 16: // '\020'
                super.state = 17;
                break;

            case 17: // '\021'
                super.state = 18;
                break;

            case 18: // '\022'
                revertToParentFromLeaveAttribute(s, s1, s2);
                return;

            case 19: // '\023'
                // Same forwarding rule as the other callbacks for state 19.
                int integer = super.context.getAttribute("", "code");
                if(integer >= 0)
                {
                    super.context.consumeAttribute(integer);
                    super.context.getCurrentHandler().leaveAttribute(s, s1, s2);
                    return;
                }
                int integer1 = super.context.getAttribute("", "type");
                if(integer1 >= 0)
                {
                    super.context.consumeAttribute(integer1);
                    super.context.getCurrentHandler().leaveAttribute(s, s1, s2);
                    return;
                }
                super.leaveAttribute(s, s1, s2);
                return;

            case 1: // '\001'
            case 4: // '\004'
            case 7: // '\007'
            case 10: // '\n'
            case 13: // '\r'
            default:
                super.leaveAttribute(s, s1, s2);
                return;
            }
        while(true);
    }

    /**
     * Handles character data. States 1, 4, 7, 10 and 13 treat the text as the value of the
     * attribute just opened and move to its closing state. Text in states 15 to 17 advances to 18
     * and goes to the parent. Any RuntimeException is passed with the text to
     * handleUnexpectedTextException.
     */
    public void handleText(String s)
        throws SAXException
    {
        try
        {
            do
                switch(super.state)
                {
                default:
                    // Text in states without a case of their own, such as 2, 5, 8, 11, 14 and 20,
                    // is dropped without error.
                    return;

                case 0: // '\0'
                    int integer3 = super.context.getAttribute("", "from");
                    if(integer3 >= 0)
                    {
                        setFromAttribute(super.context.eatAttribute(integer3));
                        super.state = 3;
                        break;
                    }
                    super.state = 3;
                    break;

                case 1: // '\001'
                    // Example: after enterAttribute for "from" set state 1, the text "a@b" is
                    // stored and state 2 waits for the attribute close.
                    setFromAttribute(s);
                    super.state = 2;
                    return;

                case 3: // '\003'
                    int integer4 = super.context.getAttribute("", "id");
                    if(integer4 >= 0)
                    {
                        setIdAttribute(super.context.eatAttribute(integer4));
                        super.state = 6;
                        break;
                    }
                    super.state = 6;
                    break;

                case 4: // '\004'
                    setIdAttribute(s);
                    super.state = 5;
                    return;

                case 6: // '\006'
                    int integer5 = super.context.getAttribute("", "to");
                    if(integer5 >= 0)
                    {
                        setToAttribute(super.context.eatAttribute(integer5));
                        super.state = 9;
                        break;
                    }
                    super.state = 9;
                    break;

                case 7: // '\007'
                    setToAttribute(s);
                    super.state = 8;
                    return;

                case 9: // '\t'
                    int integer6 = super.context.getAttribute("", "type");
                    if(integer6 >= 0)
                    {
                        setTypeAttribute(super.context.eatAttribute(integer6));
                        super.state = 12;
                        break;
                    }
                    super.state = 12;
                    break;

                case 10: // '\n'
                    setTypeAttribute(s);
                    super.state = 11;
                    return;

                case 12: // '\f'
                    int integer = super.context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                    if(integer >= 0)
                    {
                        setLangAttribute(super.context.eatAttribute(integer));
                        super.state = 15;
                        break;
                    }
                    super.state = 15;
                    break;

                case 13: // '\r'
                    setLangAttribute(s);
                    super.state = 14;
                    return;

                case 15: // '\017'
                    super.state = 16;
                    break;

                case 16: // '\020'
                    super.state = 17;
                    break;

                case 17: // '\021'
                    super.state = 18;
                    break;

                case 18: // '\022'
                    revertToParentFromText(s);
                    return;

                case 19: // '\023'
                    // A pending "code" or "type" attribute is consumed and the text is forwarded
                    // to the current handler. With neither present, the text is dropped.
                    int integer1 = super.context.getAttribute("", "code");
                    if(integer1 >= 0)
                    {
                        super.context.consumeAttribute(integer1);
                        super.context.getCurrentHandler().text(s);
                        return;
                    }
                    int integer2 = super.context.getAttribute("", "type");
                    if(integer2 >= 0)
                    {
                        super.context.consumeAttribute(integer2);
                        super.context.getCurrentHandler().text(s);
                        return;
                    }
                    return;
                }
            while(true);
        }
        catch(RuntimeException runtimeexception)
        {
            handleUnexpectedTextException(s, runtimeexception);
        }
    }

    /**
     * The message object being filled. It is set once in the constructor, shared by all callbacks,
     * and written both through the setters and directly through its error field.
     */
    private final ClientmessageTypeImpl messageImpl;
}
