/*
 * Unmarshals a statusquery-response element into a StatusqueryResponseImpl using a state machine
 * kept in the inherited state field. The opening tag saves its attributes (0→1). The push-id is
 * read either from those saved attributes or through attribute events (1→2→3→4), and is
 * whitespace-normalised into response.pushId. Each statusquery-result child is parsed by a spawned
 * StatusqueryResultImpl handler, appended to the response's result list, and returns control in
 * state 5. The closing tag is accepted only in state 5, which is reached only through a spawned
 * result handler; it pops the attributes and reaches state 6, after which events go to the parent.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StatusqueryResponseImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl

{
    
    
    
    
    
    /**
     * The object being filled; owner() returns it, and storePushId and the result-list additions
     * write to it.
     */
    private final StatusqueryResponseImpl response;
    
    
    
    
    
    public StatusqueryResponseImpl$Unmarshaller(StatusqueryResponseImpl response, UnmarshallingContext context) {
        super(context, "-------");
        this.response = response;
    }
    
    
    
    
    
    /**
     * Resumes at a given state rather than 0. The delegated constructor runs first and then state
     * is overwritten.
     */
    protected StatusqueryResponseImpl$Unmarshaller(StatusqueryResponseImpl response, UnmarshallingContext context, int startState) {
        this(response, context);
        this.state = startState;
    }
    
    
    
    
    
    public Object owner() {
        return response;
    }
    
    
    
    
    
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        switch (this.state) {
            // States 4 and 5 both accept a result, and the spawned handler hands control back in
            // state 5. Names are compared by reference, so a match needs the same String instance
            // as the literal.
            case  4:
            case  5:
                if (("statusquery-result" == ___local)&&("" == ___uri)) {
                    // the child handler moves this one to state 5 when it is done
                    this.response.getStatusqueryResult().add((StatusqueryResultImpl) spawnChildFromEnterElement(StatusqueryResultImpl.class, 5, ___uri, ___local, ___qname, __atts));
                    return ;
                }
                break;
            case  6:
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            case  0:
                if (("statusquery-response" == ___local)&&("" == ___uri)) {
                    context.pushAttributes(__atts, false);
                    this.state = 1;
                    return ;
                }
                break;
            // The pending push-id is taken from the saved attributes, and then the start tag is
            // replayed in state 4, where it may open the first result. Without a push-id, the tag
            // goes to the base class.
            case  1:
                attIdx = context.getAttribute("", "push-id");
                
                if (attIdx >= 0) {
                    {
                        {
                            storePushId(context.eatAttribute(attIdx));
                        }
                    }
                    this.state = 4;
                    enterElement(___uri, ___local, ___qname, __atts);
                    return ;
                }
                break;
            default:
                break;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }
    
    
    
    
    
    /**
     * Tabs, line feeds and carriage returns become spaces before storing. Conversion exceptions go
     * to handleParseConversionException.
     */
    private void storePushId(String value) throws SAXException {
        try {
            this.response.pushId = ((WhiteSpaceProcessor.replace(value)));
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }
    
    
    
    
    
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        switch (this.state) {
            case  6:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            case  5:
                // Only state 5 accepts the closing tag, and popAttributes balances the push made
                // at the opening tag.
                if (("statusquery-response" == ___local)&&("" == ___uri)) {
                    context.popAttributes();
                    this.state = 6;
                    return ;
                }
                break;
            case  1:
                attIdx = context.getAttribute("", "push-id");
                
                if (attIdx >= 0) {
                    {
                        {
                            storePushId(context.eatAttribute(attIdx));
                        }
                    }
                    this.state = 4;
                    leaveElement(___uri, ___local, ___qname);
                    return ;
                }
                break;
            case  0:
                break;
            // No result has been read in state 4, so an end tag here is left to the base class.
            case  4:
                break;
            case  2:
                break;
            case  3:
                break;
            default:
                break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }
    
    
    
    
    
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case  2:
                break;
            case  3:
                break;
            case  4:
                break;
            case  5:
                break;
            case  6:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            case  0:
                break;
            case  1:
                // An explicit push-id attribute event starts the attribute path. Its text comes in
                // state 2 and its end event in state 3.
                if (("push-id" == ___local)&&("" == ___uri)) {
                    this.state = 2;
                    return ;
                }
                break;
            default:
                break;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }
    
    
    
    
    
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        switch (this.state) {
            case  1:
                attIdx = context.getAttribute("", "push-id");
                
                if (attIdx >= 0) {
                    {
                        {
                            storePushId(context.eatAttribute(attIdx));
                        }
                    }
                    this.state = 4;
                    leaveAttribute(___uri, ___local, ___qname);
                    return ;
                }
                break;
            case  4:
                break;
            case  3:
                // The push-id value is already stored, so closing the attribute moves on to the
                // result list.
                if (("push-id" == ___local)&&("" == ___uri)) {
                    this.state = 4;
                    return ;
                }
                break;
            case  2:
                break;
            case  0:
                break;
            case  5:
                break;
            case  6:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
            default:
                break;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }
    
    
    
    
    
    /**
     * The loop lets a state change re-dispatch the same text. For example, in state 1 with a saved
     * push-id, the value is stored, the state becomes 4, and the text is then dropped by the
     * default branch.
     */
    public void handleText(String value)
        throws SAXException
    {
        try {
            while (true) {
                switch (this.state) {
                    case  2:
                        {
                            // In state 2 the text is the push-id value; state 3 then waits for the
                            // attribute's end.
                            storePushId(value);
                        }
                        this.state = 3;
                        return ;
                    case  6:
                        revertToParentFromText(value);
                        return ;
                    case  1:
                        int attIdx = context.getAttribute("", "push-id");
                        if (attIdx >= 0) {
                            {
                                {
                                    storePushId(context.eatAttribute(attIdx));
                                }
                            }
                            this.state = 4;
                            continue;
                        }
                        return ;
                    default:
                        return ;
                }
            }
        } catch (RuntimeException e) {
            // Runtime failures during text handling, including those from the replayed transition,
            // are passed on together with the text.
            handleUnexpectedTextException(value, e);
        }
    }
    
}
