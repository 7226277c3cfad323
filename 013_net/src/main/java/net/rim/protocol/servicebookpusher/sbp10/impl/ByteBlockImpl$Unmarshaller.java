package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.datatype.xsd.HexBinaryType;
import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads one ByteBlock element from SAX events. State 0 waits for the start tag, 1 expects the hex
 * text, 2 waits for the end tag, and 3 is final.
 */
public class ByteBlockImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl {

    private final ByteBlockImpl byteBlock;

    public ByteBlockImpl$Unmarshaller(ByteBlockImpl byteBlock, UnmarshallingContext context) {
        super(context, "----");
        this.byteBlock = byteBlock;
    }

    protected ByteBlockImpl$Unmarshaller(ByteBlockImpl byteBlock, UnmarshallingContext context, int startState) {
        this(byteBlock, context);
        // Lets the caller resume in the middle of an element from a known state instead of state
        // 0.
        state = startState;
    }

    public Object owner() {
        return byteBlock;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
            case  0 :
                // Names are compared by reference, so this matches only when the parser passes
                // interned strings equal to these literals.
                if (("ByteBlock" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return ;
                }
                break;
            case  3 :
                handleEnterElementInFinalState(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  2 :
                if (("ByteBlock" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case  3 :
                handleLeaveElementInFinalState(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                handleEnterAttributeInFinalState(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                handleLeaveAttributeInFinalState(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            switch (state) {
                case  3 :
                    handleKnownText(value);
                    return ;
                case  1 :
                    // Only the first text chunk seen in state 1 is decoded. After the move to
                    // state 2, any further text in the element is ignored.
                    loadHexValue(value);
                    state = 2;
                    return ;
                case  2 :
                    return ;
                default:
                    return ;
            }
        } catch (RuntimeException e) {
            handleTextFailure(value, e);
        }
    }

    private void loadHexValue(String value)
        throws SAXException
    {
        try {
            // Whitespace is collapsed before hex decoding, so "\n  0A1B\n" becomes "0A1B" and
            // loads the two bytes 0x0A and 0x1B.
            byteBlock.value = HexBinaryType.load(WhiteSpaceProcessor.collapse(value));
        } catch (Exception ___parsingException) {
            handleLoadFailure(___parsingException);
        }
    }

}
