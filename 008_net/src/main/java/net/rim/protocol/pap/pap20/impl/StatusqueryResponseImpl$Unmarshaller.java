package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StatusqueryResponseImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public final StatusqueryResponseImpl core;

    public StatusqueryResponseImpl$Unmarshaller(StatusqueryResponseImpl core, UnmarshallingContext context) {
        super(context, "-------");
        this.core = core;
    }

    public StatusqueryResponseImpl$Unmarshaller(StatusqueryResponseImpl core, UnmarshallingContext context, int startState) {
        this(core, context);
        _fsmState = startState;
    }

    public Object owner() {
        return core;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int __attIdx;
        while (true) {
            switch (_fsmState) {
                case  0:
                    if ((("statusquery-response" == ___local)&&("" == ___uri))) {
                        _context.pushAttributes(__atts, false);
                        _fsmState = 1;
                        return ;
                    } else {
                        break;
                    }
                case  1:
                    if (((__attIdx = _context.getAttribute("", "push-id")) >= 0)) {
                        this.setPushId(_context.eatAttribute(__attIdx));
                        _fsmState = 4;
                        continue;
                    } else {
                        break;
                    }
                case  5:
                    if ((("statusquery-result" == ___local)&&("" == ___uri))) {
                        core.getStatusqueryResults().add(((StatusqueryResultImpl)spawnChildFromEnterElement(StatusqueryResultImpl.class, 5, ___uri, ___local, ___qname, __atts)));
                        return ;
                    } else {
                        break;
                    }
                case  6:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  4:
                    if ((("statusquery-result" == ___local)&&("" == ___uri))) {
                        core.getStatusqueryResults().add(((StatusqueryResultImpl)spawnChildFromEnterElement(StatusqueryResultImpl.class, 5, ___uri, ___local, ___qname, __atts)));
                        return ;
                    } else {
                        break;
                    }
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            break;
        }
        return ;
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int __attIdx;
        while (true) {
            switch (_fsmState) {
                case  6:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  5:
                    if ((("statusquery-response" == ___local)&&("" == ___uri))) {
                        _context.popAttributes();
                        _fsmState = 6;
                        return ;
                    } else {
                        break;
                    }
                case  1:
                    if (((__attIdx = _context.getAttribute("", "push-id")) >= 0)) {
                        this.setPushId(_context.eatAttribute(__attIdx));
                        _fsmState = 4;
                        continue;
                    } else {
                        break;
                    }
            }
            super.leaveElement(___uri, ___local, ___qname);
            break;
        }
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (_fsmState) {
            case  1:
                if ((("push-id" == ___local)&&("" == ___uri))) {
                    _fsmState = 2;
                    return ;
                } else {
                    break;
                }
            case  6:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int __attIdx;
        while (true) {
            switch (_fsmState) {
                case  6:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  3:
                    if ((("push-id" == ___local)&&("" == ___uri))) {
                        _fsmState = 4;
                        return ;
                    } else {
                        break;
                    }
                case  1:
                    if (((__attIdx = _context.getAttribute("", "push-id")) >= 0)) {
                        this.setPushId(_context.eatAttribute(__attIdx));
                        _fsmState = 4;
                        continue;
                    } else {
                        break;
                    }
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            break;
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        int __attIdx;
        try {
            while (true) {
                switch (_fsmState) {
                    case  6:
                        revertToParentFromText(value);
                        return ;
                    case  2:
                        this.setPushId(value);
                        _fsmState = 3;
                        return ;
                    case  1:
                        if (((__attIdx = _context.getAttribute("", "push-id")) >= 0)) {
                            this.setPushId(_context.eatAttribute(__attIdx));
                            _fsmState = 4;
                            continue;
                        } else {
                            break;
                        }
                }
                break;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void setPushId(String value)
        throws SAXException
    {
        try {
            core.pushId = ((String) WhiteSpaceProcessor.replace(value));
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
