package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the nullTerminated and size attributes, then the text, into valueTypeImpl. States: 0 wants
 * nullTerminated, 1–2 are inside that attribute, 3 wants size, 4–5 are inside size, 6 wants the
 * text, and 7 is done. The order is fixed: nullTerminated, then size, then value.
 */
public class StringValueTypeImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public StringValueTypeImpl$Unmarshaller(StringValueTypeImpl valuetypeimpl, UnmarshallingContext unmarshallingcontext)
    {
        super(unmarshallingcontext, "--------");
        valueTypeImpl = valuetypeimpl;
    }

    protected StringValueTypeImpl$Unmarshaller(StringValueTypeImpl valuetypeimpl, UnmarshallingContext unmarshallingcontext, int i)
    {
        this(valuetypeimpl, unmarshallingcontext);
        super.state = i;
    }

    public Object owner()
    {
        return valueTypeImpl;
    }

    public void enterElement(String s, String s1, String s2, Attributes attributes)
        throws SAXException
    {
        switch(state)
        {
        default:
            super.enterElement(s, s1, s2, attributes);
            break;

        case 0:
            // An attribute already on the element is eaten here instead of through enterAttribute.
            // The same event is then dispatched again so state 3 can take size at once. An element
            // carrying both attributes goes from 0 to 3 to 6 in one call.
            int i = context.getAttribute("", "nullTerminated");
            if(i >= 0)
            {
                setNullTerminated(context.eatAttribute(i));
                state = 3;
                enterElement(s, s1, s2, attributes);
            } else
            {
                // Without nullTerminated, the event goes to the base handler and size is never
                // read.
                super.enterElement(s, s1, s2, attributes);
            }
            break;

        case 3:
            int j = context.getAttribute("", "size");
            if(j >= 0)
            {
                setSize(context.eatAttribute(j));
                state = 6;
                enterElement(s, s1, s2, attributes);
            } else
            {
                super.enterElement(s, s1, s2, attributes);
            }
            break;

        case 7:
            revertToParentFromEnterElement(s, s1, s2, attributes);
            break;
        }
    }

    private void setNullTerminated(String s)
        throws SAXException
    {
        try
        {
            // Whitespace is collapsed first, so " true " parses like "true".
            boolean flag = DatatypeConverter.parseBoolean(WhiteSpaceProcessor.collapse(s));
            valueTypeImpl.nullTerminated = flag;
            // This marks nullTerminated as given, so an explicit false can be told apart from an
            // absent attribute.
            valueTypeImpl.nullTerminatedSet = true;
        }
        catch(Exception exception)
        {
            handleGenericException(exception);
        }
    }

    private void setSize(String s)
        throws SAXException
    {
        try
        {
            // Size is kept as the raw string, with no collapsing or number check.
            valueTypeImpl.size = s;
        }
        catch(Exception exception)
        {
            handleGenericException(exception);
        }
    }

    public void leaveElement(String s, String s1, String s2)
        throws SAXException
    {
        switch(state)
        {
        default:
            super.leaveElement(s, s1, s2);
            break;

        case 0:
            // This uses the same eat-and-redispatch as enterElement, so an end tag can still fill
            // attributes that were not yet read.
            int i = context.getAttribute("", "nullTerminated");
            if(i >= 0)
            {
                setNullTerminated(context.eatAttribute(i));
                state = 3;
                leaveElement(s, s1, s2);
            } else
            {
                super.leaveElement(s, s1, s2);
            }
            break;

        case 3:
            int j = context.getAttribute("", "size");
            if(j >= 0)
            {
                setSize(context.eatAttribute(j));
                state = 6;
                leaveElement(s, s1, s2);
            } else
            {
                super.leaveElement(s, s1, s2);
            }
            break;

        case 7:
            revertToParentFromLeaveElement(s, s1, s2);
            break;
        }
    }

    public void enterAttribute(String s, String s1, String s2)
        throws SAXException
    {
        switch(state)
        {
        default:
            super.enterAttribute(s, s1, s2);
            break;

        case 0:
            if("nullTerminated" == s1 && "" == s)
            {
                state = 1;
            } else
            {
                super.enterAttribute(s, s1, s2);
            }
            break;

        case 3:
            if("size" == s1 && "" == s)
            {
                state = 4;
            } else
            {
                super.enterAttribute(s, s1, s2);
            }
            break;

        case 7:
            revertToParentFromEnterAttribute(s, s1, s2);
            break;
        }
    }

    public void leaveAttribute(String s, String s1, String s2)
        throws SAXException
    {
        switch(state)
        {
        default:
            super.leaveAttribute(s, s1, s2);
            break;

        case 0:
            int i = context.getAttribute("", "nullTerminated");
            if(i >= 0)
            {
                setNullTerminated(context.eatAttribute(i));
                state = 3;
                leaveAttribute(s, s1, s2);
            } else
            {
                super.leaveAttribute(s, s1, s2);
            }
            break;

        case 2:
            if("nullTerminated" == s1 && "" == s)
            {
                state = 3;
            } else
            {
                super.leaveAttribute(s, s1, s2);
            }
            break;

        case 3:
            int j = context.getAttribute("", "size");
            if(j >= 0)
            {
                setSize(context.eatAttribute(j));
                state = 6;
                leaveAttribute(s, s1, s2);
            } else
            {
                super.leaveAttribute(s, s1, s2);
            }
            break;

        case 5:
            if("size" == s1 && "" == s)
            {
                state = 6;
            } else
            {
                super.leaveAttribute(s, s1, s2);
            }
            break;

        case 7:
            revertToParentFromLeaveAttribute(s, s1, s2);
            break;
        }
    }

    public void handleText(String s)
        throws SAXException
    {
        try
        {
            // The loop only repeats to dispatch the same text again after an attribute is eaten.
            // Every other path leaves through the break after the switch.
            while(true)
            {
                switch(state)
                {
                case 0:
                    int i = context.getAttribute("", "nullTerminated");
                    if(i >= 0)
                    {
                        setNullTerminated(context.eatAttribute(i));
                        state = 3;
                        // dispatch the text again in the new state
                        continue;
                    }
                    break;

                case 1:
                    // In state 1 the text is the nullTerminated attribute's own value.
                    setNullTerminated(s);
                    state = 2;
                    break;

                case 3:
                    int j = context.getAttribute("", "size");
                    if(j >= 0)
                    {
                        setSize(context.eatAttribute(j));
                        state = 6;
                        continue;
                    }
                    break;

                case 4:
                    setSize(s);
                    state = 5;
                    break;

                case 6:
                    // The value text is stored without collapsing. Only the first text event after
                    // both attributes counts; later text in state 7 goes back to the parent.
                    setValue(s);
                    state = 7;
                    break;

                case 7:
                    revertToParentFromText(s);
                    break;

                default:
                    break;
                }
                break;
            }
        }
        catch(RuntimeException runtimeexception)
        {
            handleUnexpectedTextException(s, runtimeexception);
        }
    }

    private void setValue(String s)
        throws SAXException
    {
        try
        {
            valueTypeImpl.value = s;
        }
        catch(Exception exception)
        {
            handleGenericException(exception);
        }
    }

    private final StringValueTypeImpl valueTypeImpl;
}
