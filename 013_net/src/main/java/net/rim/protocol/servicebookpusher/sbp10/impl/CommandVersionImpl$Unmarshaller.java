package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a CommandVersion element as a short. States: 0 before the start tag, 1 awaiting text, 2
 * value read and awaiting the end tag, 3 done, passing every event to the parent.
 */
public class CommandVersionImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public Object owner() {
        return commandVersion;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (this.state) {
            case  (0):
                // == compares references, so this matches only when the names passed in are the
                // very instances of these literals.
                if (("CommandVersion" == ___local)&&("http://www.blackberry.net" == ___uri)) {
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
                if (("CommandVersion" == ___local)&&("http://www.blackberry.net" == ___uri)) {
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
            switch (this.state) {
                case  (1):
                    loadShort(value);
                    // Advances even when parsing failed, so hasValue, not the state, tells whether
                    // a value was read.
                    this.state = 2;
                    return ;
                case  (3):
                    revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException x) {
            // A RuntimeException here hands the text and the error to the parent instead of
            // propagating.
            revertToParentFromError(value, x);
        }
    }

    private void loadShort(String value)
        throws SAXException
    {
        try {
            // Whitespace is collapsed first, so " 42\n" parses to 42. Values outside
            // -32768..32767, such as "40000", throw and leave value unchanged.
            commandVersion.value = DatatypeConverter.parseShort(WhiteSpaceProcessor.collapse(value));
            // Set only after the assignment succeeds, so a failed parse never marks a value as
            // present.
            commandVersion.hasValue = true;
            return ;
        } catch (Exception x) {
            handleParseConversionException(x);
            return ;
        }
    }

    private final CommandVersionImpl commandVersion;

    public CommandVersionImpl$Unmarshaller(CommandVersionImpl commandVersion, UnmarshallingContext context) {
        super(context, "----");
        this.commandVersion = commandVersion;
    }

    protected CommandVersionImpl$Unmarshaller(CommandVersionImpl commandVersion, UnmarshallingContext context, int startState) {
        this(commandVersion, context);
        // Set after the delegated constructor so it replaces the starting state.
        this.state = startState;
    }

}
