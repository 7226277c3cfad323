package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the "size" attribute into size and the element text into value. State 0 expects the
 * attribute, 1 its text, 2 its end, and 3 the element text. State 4 returns every event to the
 * parent.
 */
public class IntegerValueTypeImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    private final IntegerValueTypeImpl integerValueType;

    public IntegerValueTypeImpl$Unmarshaller(IntegerValueTypeImpl integerValueType, UnmarshallingContext context) {
        super(context, "-----");
        this.integerValueType = integerValueType;
    }

    protected IntegerValueTypeImpl$Unmarshaller(IntegerValueTypeImpl integerValueType, UnmarshallingContext context, int startState) {
        this(integerValueType, context);
        state = startState;
    }

    public Object owner() {
        return integerValueType;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
        throws SAXException
    {
        switch (state) {
            case  4 :
                revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                return ;
            // If a different event comes before the attribute events, the pending "size" is taken
            // straight from the pushed attributes and parsing jumps to state 3. The event then
            // goes to the superclass in that state.
            case  0 :
                {
                    int $attIdx;
                    $attIdx = context.getAttribute("", "size");
                    if ($attIdx >= 0) {
                        setRawValue(context.eatAttribute($attIdx));
                        state = 3;
                        break;
                    }
                }
        }
        super.enterElement(___uri, ___local, ___qname, attrs);
    }

    /**
     * Stores the attribute text unchanged, with no trimming or conversion.
     */
    private void setRawValue(String value)
        throws SAXException
    {
        try {
            integerValueType.size = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  4 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
            case  0 :
                {
                    int $attIdx;
                    $attIdx = context.getAttribute("", "size");
                    if ($attIdx >= 0) {
                        setRawValue(context.eatAttribute($attIdx));
                        state = 3;
                        break;
                    }
                }
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  4 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            case  0 :
                if ((("size" == ___local)&&("" == ___uri))) {
                    state = 1;
                    return ;
                }
                break;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  4 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
            case  2 :
                if ((("size" == ___local)&&("" == ___uri))) {
                    state = 3;
                    return ;
                }
                break;
            case  0 :
                {
                    int $attIdx;
                    $attIdx = context.getAttribute("", "size");
                    if ($attIdx >= 0) {
                        setRawValue(context.eatAttribute($attIdx));
                        state = 3;
                        break;
                    }
                }
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void handleText(String value)
        throws SAXException
    {
        // The loop repeats only when state 0 reaches state 3 by continue. Every other path returns
        // or hits the final break, so a caught exception ends the call after one report.
        do {
            try {
                switch (state) {
                    case  1 :
                        setRawValue(value);
                        state = 2;
                        return ;
                    case  4 :
                        revertToParentFromText(value);
                        return ;
                    case  3 :
                        // Runs only after size was set, either through states 1 and 2 or directly
                        // from state 0.
                        setParsedValue(value);
                        state = 4;
                        return ;
                    case  0 :
                        {
                            int $attIdx;
                            $attIdx = context.getAttribute("", "size");
                            if ($attIdx >= 0) {
                                // take the size from the pushed attributes, then handle the text again in state 3
                                setRawValue(context.eatAttribute($attIdx));
                                state = 3;
                                continue;
                            }
                        }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
            break;
        } while (true);
    }

    /**
     * Whitespace is collapsed before parsing, so " 42 " yields 42. Text that is not an integer,
     * such as "4x", goes to handleParseConversionException, and this call leaves value unassigned.
     */
    private void setParsedValue(String value)
        throws SAXException
    {
        try {
            integerValueType.value = DatatypeConverter.parseInteger(WhiteSpaceProcessor.collapse(value));
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
