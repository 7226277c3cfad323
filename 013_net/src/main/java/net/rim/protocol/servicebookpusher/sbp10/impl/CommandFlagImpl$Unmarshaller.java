package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.datatype.xsd.HexBinaryType;
import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads one CommandFlag element in the blackberry.net namespace as hex text. States: 0 before the
 * start tag, 1 inside it awaiting text, 2 value read and awaiting the end tag, 3 done, where every
 * further event is handed back to the parent.
 */
public class CommandFlagImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public Object owner() {
        return flag;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (this.state) {
            case  (0):
                // == compares references, so this matches only when the names passed in are the
                // very instances of these literals.
                if (("CommandFlag" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    this.state = 1;
                    return ;
                }
                break;
            case  (3):
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case  (2):
                if (("CommandFlag" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                    context.popAttributes();
                    this.state = 3;
                    return ;
                }
                break;
            case  (3):
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case  (3):
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case  (3):
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            // Text in states 0 and 2 is dropped. An element closed in state 1, with no text seen,
            // is not matched in leaveElement and goes to the base class.
            switch (this.state) {
                case  (1):
                    loadHexBinary(value);
                    // The state advances even when conversion failed and was passed to
                    // handleParseConversionException.
                    this.state = 2;
                    return ;
                case  (3):
                    revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException x) {
            revertToParentFromError(value, x);
        }
    }

    private void loadHexBinary(String value)
        throws SAXException
    {
        try {
            // Whitespace is collapsed first, so "\n  0A1B\n" becomes "0A1B" and loads as the two
            // bytes 0x0A, 0x1B.
            flag.value = HexBinaryType.load(WhiteSpaceProcessor.collapse(value));
            return ;
        } catch (Exception x) {
            handleParseConversionException(x);
            return ;
        }
    }

    private final CommandFlagImpl flag;

    public CommandFlagImpl$Unmarshaller(CommandFlagImpl flag, UnmarshallingContext context) {
        super(context, "----");
        this.flag = flag;
    }

    protected CommandFlagImpl$Unmarshaller(CommandFlagImpl flag, UnmarshallingContext context, int startState) {
        this(flag, context);
        // Set after the delegated constructor so it replaces the starting state, letting a handler
        // begin past the start tag.
        this.state = startState;
    }

}
