package net.rim.protocol.servicebookpusher.sbp10.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler for the IntegerValue element. State 0 waits for the element. State 1 holds its pushed
 * attributes until "size" is consumed. State 2 waits for the element's end. State 3 hands every
 * later event back to the parent.
 */
public class IntegerValueImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    private final IntegerValueImpl integerValue;

    public IntegerValueImpl$Unmarshaller(IntegerValueImpl integerValue, UnmarshallingContext context) {
        super(context, "----");
        this.integerValue = integerValue;
    }

    /**
     * Lets a caller resume at a given state instead of 0.
     */
    protected IntegerValueImpl$Unmarshaller(IntegerValueImpl integerValue, UnmarshallingContext context, int startState) {
        this(integerValue, context);
        state = startState;
    }

    public Object owner() {
        return integerValue;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
        throws SAXException
    {
        switch (state) {
            case  0 :
                // Names are compared by identity, so a match needs interned strings from the
                // parser. An equal but distinct string falls through to the superclass.
                if ((("IntegerValue" == ___local)&&("http://www.blackberry.net" == ___uri))) {
                    // Attributes are pushed so "size" can be consumed in state 1. They are popped
                    // again on leaving, in state 2.
                    context.pushAttributes(attrs, true);
                    state = 1;
                    return ;
                }
                break;
            case  1 :
                {
                    int $attIdx;
                    // An event that arrives while "size" is still unconsumed first consumes it,
                    // which spawns the IntegerValueType handler. The event is then re-sent to
                    // whichever handler is now current.
                    $attIdx = context.getAttribute("", "size");
                    if ($attIdx >= 0) {
                        context.consumeAttribute($attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, attrs);
                        return ;
                    }
                }
                break;
            case  3 :
                revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, attrs);
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  1 :
                {
                    int $attIdx;
                    // Same as in enterElement: a pending "size" must be consumed before the end
                    // tag can be handled.
                    $attIdx = context.getAttribute("", "size");
                    if ($attIdx >= 0) {
                        context.consumeAttribute($attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                }
                break;
            case  2 :
                if ((("IntegerValue" == ___local)&&("http://www.blackberry.net" == ___uri))) {
                    // Balances the push made in state 0, so the attribute stack stays aligned with
                    // the parent.
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case  3 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  1 :
                if ((("size" == ___local)&&("" == ___uri))) {
                    // the content is read by the IntegerValueType handler, which resumes here in state 2
                    spawnHandlerFromEnterAttribute(new IntegerValueTypeImpl$Unmarshaller(integerValue, context),  2, ___uri, ___local, ___qname);
                    return ;
                }
                break;
            case  3 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  1 :
                {
                    int $attIdx;
                    $attIdx = context.getAttribute("", "size");
                    if ($attIdx >= 0) {
                        context.consumeAttribute($attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                }
                break;
            case  3 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void handleText(String value)
        throws SAXException
    {
        // Text in states 0 and 2 is dropped without reaching the superclass. A runtime failure in
        // any state goes to handleUnexpectedTextException.
        try {
            switch (state) {
                case  1 :
                    {
                        int $attIdx;
                        $attIdx = context.getAttribute("", "size");
                        if ($attIdx >= 0) {
                            context.consumeAttribute($attIdx);
                            context.getCurrentHandler().text(value);
                            return ;
                        }
                    }
                    break;
                case  3 :
                    revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

}
