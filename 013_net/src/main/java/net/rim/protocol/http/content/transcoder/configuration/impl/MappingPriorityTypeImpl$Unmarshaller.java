/*
 * Reads an input element followed by a priority element into a MappingPriorityTypeImpl, storing
 * the input text in stringValue and the priority text as a decimal in decimalValue. The inherited
 * state field advances through seven steps: 0 waits for input, 1 takes its text, 2 waits for its
 * end, 3 waits for priority, 4 takes its text, 5 waits for its end, and 6 hands every later event
 * to the dispatch methods. For example, input text/html followed by priority 1.5 gives stringValue
 * text/html and decimalValue 1.5.
 */
package net.rim.protocol.http.content.transcoder.configuration.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MappingPriorityTypeImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    private final MappingPriorityTypeImpl mappingPriorityType;

    public MappingPriorityTypeImpl$Unmarshaller(MappingPriorityTypeImpl obj, UnmarshallingContext context) {
        super(context, "-------");
        this.mappingPriorityType = obj;
    }

    /**
     * Lets a caller resume the machine at startState; the assignment follows the delegating call
     * so it overrides any value set during construction.
     */
    protected MappingPriorityTypeImpl$Unmarshaller(MappingPriorityTypeImpl obj, UnmarshallingContext context, int startState) {
        this(obj, context);
        state = startState;
    }

    @Override
    public Object owner() {
        return mappingPriorityType;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
            case  3 :
                // The order is fixed because priority is matched only in state 3, after input has
                // closed. A priority before input, or a second input, is not matched here and goes
                // to the base class.
                if (("priority" == ___local)
                    &&("http://www.blackberry.net" == ___uri))
                {
                    context.pushAttributes(__atts, true);
                    state = 4;
                    return ;
                }
                break;
            case  0 :
                if (("input" == ___local)
                    &&("http://www.blackberry.net" == ___uri))
                {
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return ;
                }
                break;
            case  6 :
                dispatchEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  5 :
                if (("priority" == ___local)
                    &&("http://www.blackberry.net" == ___uri))
                {
                    context.popAttributes();
                    state = 6;
                    return ;
                }
                break;
            case  6 :
                dispatchLeaveElement(___uri, ___local, ___qname);
                return ;
            // If input held no text, handleText never ran and the state is still 1, so this end
            // tag is not matched and is left to the base class.
            case  2 :
                if (("input" == ___local)
                    &&("http://www.blackberry.net" == ___uri))
                {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  6 :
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
            case  6 :
                dispatchLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void handleText(String value)
        throws SAXException
    {
        // Each stored value is tied to one state: the first text inside input and inside priority
        // is saved and moves the state on. Text in states 0, 2, 3 and 5 matches no case and is
        // dropped.
        try {
            switch (state) {
                case  1 :
                    setStringValue(value);
                    state = 2;
                    break;
                case  4 :
                    // If setDecimalValue reports a parse error and returns, the state still moves
                    // to 5, so the closing priority tag can be matched.
                    setDecimalValue(value);
                    state = 5;
                    break;
                case  6 :
                    handleTextValue(value);
                    break;
            }
        } catch (RuntimeException e) {
            handleTextFailure(value, e);
        }
    }

    /**
     * Whitespace is collapsed before parsing, so text such as 1.5 surrounded by spaces or line
     * breaks parses to 1.5. Text that is not a decimal, such as abc, leaves decimalValue unchanged
     * and goes to reportParseError.
     */
    private void setDecimalValue(String value)
        throws SAXException
    {
        Exception e;
        try {
            mappingPriorityType.decimalValue = DatatypeConverter.parseDecimal(WhiteSpaceProcessor.collapse(value));
            return ;
        } catch (Exception ex) {
            e = ex;
        }
        reportParseError(e);
    }

    /**
     * The input text is stored exactly as received, without the whitespace collapsing applied to
     * the priority value.
     */
    private void setStringValue(String value)
        throws SAXException
    {
        Exception e;
        try {
            mappingPriorityType.stringValue = value;
            return ;
        } catch (Exception ex) {
            e = ex;
        }
        reportParseError(e);
    }

}
