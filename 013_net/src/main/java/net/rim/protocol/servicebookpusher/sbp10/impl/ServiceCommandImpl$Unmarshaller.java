package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * States: 0 = start, 1 = expecting the element text, 2 = text read, 3 = element closed.
 */
public class ServiceCommandImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    public ServiceCommandImpl$Unmarshaller(ServiceCommandImpl serviceCommand, UnmarshallingContext context) {
        super(context, "----");
        this.serviceCommand = serviceCommand;
    }

    protected ServiceCommandImpl$Unmarshaller(ServiceCommandImpl serviceCommand, UnmarshallingContext context, int startState) {
        this(serviceCommand, context);
        state = startState;
    }

    public Object owner() {
        return serviceCommand;
    }

    /**
     * The attributes of ServiceCommand are pushed at its start tag and popped at its end tag,
     * keeping the context stack balanced.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        switch (state) {
            case  0 :
                // The == tests compare references, so only the same String instances as these
                // literals match.
                if (("ServiceCommand" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 1;
                    break ;
                }
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            // State 3 means the element is complete, so every further event goes back to the
            // parent.
            case  3 :
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                break;
            default:
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
        }
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            // The end tag is matched only in state 2, so the element must carry text. Without it
            // the state stays 1 and the end tag goes to the base handler.
            case  2 :
                if (("ServiceCommand" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    break ;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            case  3 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                break;
            default:
                super.leaveElement(___uri, ___local, ___qname);
                break;
        }
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                break;
            default:
                super.enterAttribute(___uri, ___local, ___qname);
                break;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                break;
            default:
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            switch (state) {
                case  1 :
                    parseShortValue(value);
                    state = 2;
                    break ;
                case  3 :
                    handleRecordText(value);
                    break ;
                default:
                    break ;
            }
        } catch (RuntimeException e) {
            handleTextError(value, e);
        }
    }

    /**
     * Whitespace is collapsed first, so " 12 " parses to 12. valueSet becomes true only after a
     * successful parse. On failure the exception goes to handleParseException and valueSet keeps
     * its earlier value.
     */
    private void parseShortValue(String value) throws SAXException {
        try {
            serviceCommand.value = DatatypeConverter.parseShort(WhiteSpaceProcessor.collapse(value));
            serviceCommand.valueSet = true;
        } catch (Exception e) {
            handleParseException(e);
        }
    }

    private final ServiceCommandImpl serviceCommand;

}
