/*
 * Reads a mapping-priority element into a MappingPriorityImpl using a small state machine driven
 * by the SAX-style callbacks below, each of which switches on the inherited state field. State 0
 * waits for the opening tag. State 1 hands the nested input element to a
 * MappingPriorityTypeImpl$Unmarshaller that fills the same object. State 2 waits for the closing
 * tag, and state 3 passes every later event to the dispatch methods. An event that matches nothing
 * in the current state falls through to the base class handler.
 */
package net.rim.protocol.http.content.transcoder.configuration.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MappingPriorityImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    private final MappingPriorityImpl mappingPriority;

    public MappingPriorityImpl$Unmarshaller(MappingPriorityImpl obj, UnmarshallingContext context) {
        super(context, "----");
        this.mappingPriority = obj;
    }

    /**
     * Lets a caller resume the machine at startState; the assignment comes after the delegating
     * call so it overrides any value set during construction.
     */
    protected MappingPriorityImpl$Unmarshaller(MappingPriorityImpl obj, UnmarshallingContext context, int startState) {
        this(obj, context);
        state = startState;
    }

    @Override
    public Object owner() {
        return mappingPriority;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
            case  0 :
                // Only the opening mapping-priority tag in the expected namespace moves state 0 to
                // 1; any other element, or the right name in another namespace, drops to the base
                // class handler below.
                if (("mapping-priority" == ___local)
                    &&("http://www.blackberry.net" == ___uri))
                {
                    context.pushAttributes(__atts, false);
                    state = 1;
                    return ;
                }
                break;
            // State 3 means the element has been fully read, so events are no longer matched here
            // but passed straight on.
            case  3 :
                dispatchEnterElement(___uri, ___local, ___qname, __atts);
                return ;
            case  1 :
                if (("input" == ___local)
                    &&("http://www.blackberry.net" == ___uri))
                {
                    // The child unmarshaller is given this same mappingPriority object, so
                    // MappingPriorityImpl must be assignable to MappingPriorityTypeImpl, and the
                    // input and priority values land on this object. The child begins in state 0,
                    // whose only match is the input element this call was made for. The 2 passed
                    // here is the state whose leaveElement case expects the closing
                    // mapping-priority tag.
                    startContentHandler(new MappingPriorityTypeImpl$Unmarshaller(mappingPriority, context), 2, ___uri, ___local, ___qname, __atts);
                    return ;
                }
                break;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  2 :
                if (("mapping-priority" == ___local)
                    &&("http://www.blackberry.net" == ___uri))
                {
                    // Pops the attributes pushed when the opening tag was seen in state 0, keeping
                    // the context's attribute stack balanced.
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case  3 :
                dispatchLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                dispatchEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                dispatchLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void handleText(String value)
        throws SAXException
    {
        // Text is used only in state 3; text arriving in states 0 to 2 matches no case and is
        // ignored. A RuntimeException thrown while handling it goes to handleTextFailure together
        // with the offending value.
        try {
            switch (state) {
                case  3 :
                    handleTextValue(value);
                    break;
            }
        } catch (RuntimeException e) {
            handleTextFailure(value, e);
        }
    }

}
