package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamssystemShutdownImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public final StreamssystemShutdownImpl outer;

    public StreamssystemShutdownImpl$Unmarshaller(final StreamssystemShutdownImpl _owner, final UnmarshallingContext _context) {
        super(_context, "----");
        this.outer = _owner;
    }

    public StreamssystemShutdownImpl$Unmarshaller(final StreamssystemShutdownImpl _owner, final UnmarshallingContext _context, final int _startState) {
        this(_owner, _context);
        this.state = _startState;
    }

    public Object owner() {
        return this.outer;
    }

    public void enterElement(final String ___uri, final String ___local, final String ___qname, final Attributes __atts)
        throws SAXException
    {
        switch (this.state) {
            case  0 :
                if ((("system-shutdown" == ___local)&&("" == ___uri))) {
                    context.pushAttributes(__atts, true);
                    this.state = 1;
                    return ;
                }
                break;
            case  3 :
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    public void leaveElement(final String ___uri, final String ___local, final String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case  2 :
                if ((("system-shutdown" == ___local)&&("" == ___uri))) {
                    context.popAttributes();
                    this.state = 3;
                    return ;
                }
                break;
            case  3 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(final String ___uri, final String ___local, final String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case  3 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(final String ___uri, final String ___local, final String ___qname)
        throws SAXException
    {
        switch (this.state) {
            case  3 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(final String value) throws SAXException {
        try {
            switch (this.state) {
                case  3 :
                    revertToParentFromText(value);
                    return ;
                case  1 :
                    this.setValue(value);
                    this.state = 2;
                    return ;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void setValue(final String value)
        throws SAXException
    {
        try {
            this.outer.value = value;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
