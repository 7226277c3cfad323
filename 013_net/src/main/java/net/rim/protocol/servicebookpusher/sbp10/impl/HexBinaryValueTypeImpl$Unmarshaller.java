package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.datatype.xsd.HexBinaryType;
import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HexBinaryValueTypeImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public HexBinaryValueTypeImpl$Unmarshaller(HexBinaryValueTypeImpl impl, UnmarshallingContext context) {
        super(context, "-----");
        this.hexBinaryValueType = impl;
    }

    protected HexBinaryValueTypeImpl$Unmarshaller(HexBinaryValueTypeImpl impl, UnmarshallingContext context, int startState) {
        this(impl, context);
        state = startState;
    }

    public Object owner() {
        return hexBinaryValueType;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        // A continue replays the same event in the new state. For example, enterElement in state 0
        // with an unread size attribute stores it, moves to state 3, then loops and reaches the
        // state-3 branch.
        while (true) {
            switch (state) {
                case  0 :
                    // an unseen "size" attribute is taken before moving on to the content
                    attIdx = context.getAttribute("", "size");
                    if (attIdx >= 0) {
                        final String tmp = context.eatAttribute(attIdx);
                        setLexicalValue(tmp);
                        state = 3;
                        continue;
                    }
                    break;
                case  3 :
                    // Only text is expected as content in state 3, so an element goes to the
                    // superclass handling.
                    super.enterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  4 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            break;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    /**
     * The attribute text is stored as the raw string, with no conversion; a failure goes to the
     * conversion-error hook.
     */
    private void setLexicalValue(String value)
        throws SAXException
    {
        try {
            hexBinaryValueType.size = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        final UnmarshallingContext context = this.context;
        while (true) {
            switch (state) {
                case  0 :
                    attIdx = context.getAttribute("", "size");
                    if (attIdx >= 0) {
                        final String tmp = this.context.eatAttribute(attIdx);
                        setLexicalValue(tmp);
                        state = 3;
                        continue;
                    }
                    break;
                case  3 :
                    super.leaveElement(___uri, ___local, ___qname);
                    return ;
                case  4 :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            // The parser is reporting the size attribute itself, so its text arrives next through
            // handleText in state 1.
            case  0 :
                if (("size" == ___local)&&("" == ___uri)) {
                    state = 1;
                    return ;
                }
                break;
            case  4 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        final UnmarshallingContext context = this.context;
        while (true) {
            switch (state) {
                case  0 :
                    attIdx = context.getAttribute("", "size");
                    if (attIdx >= 0) {
                        final String tmp = this.context.eatAttribute(attIdx);
                        setLexicalValue(tmp);
                        state = 3;
                        continue;
                    }
                    break;
                case  2 :
                    // The end of the size attribute moves to state 3, which waits for the
                    // element's hex text.
                    if (("size" == ___local)&&("" == ___uri)) {
                        state = 3;
                        return ;
                    }
                    break;
                case  4 :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            break;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            while (true) {
                switch (state) {
                    // Attribute text becomes size; state 2 then waits for the attribute to end.
                    case  1 :
                        setLexicalValue(value);
                        state = 2;
                        return ;
                    case  3 :
                        // Element text is the hex content. After state 4, a second text chunk is
                        // sent to the parent instead of being appended.
                        setBinaryValue(value);
                        state = 4;
                        return ;
                    // State 2 has already taken the attribute text, so any further text is
                    // ignored.
                    default:
                        break;
                    case  0 :
                        int attIdx = context.getAttribute("", "size");
                        if (attIdx >= 0) {
                            final String tmp = context.eatAttribute(attIdx);
                            setLexicalValue(tmp);
                            state = 3;
                            continue;
                        }
                        break;
                    case  4 :
                        revertToParentFromText(value);
                        return ;
                }
                break;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void setBinaryValue(String value)
        throws SAXException
    {
        try {
            // Whitespace is collapsed before decoding, so " 0A1B\n" loads as "0A1B", which gives
            // the two bytes 0x0A and 0x1B.
            hexBinaryValueType.value = HexBinaryType.load(WhiteSpaceProcessor.collapse(value));
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private final HexBinaryValueTypeImpl hexBinaryValueType;

}
