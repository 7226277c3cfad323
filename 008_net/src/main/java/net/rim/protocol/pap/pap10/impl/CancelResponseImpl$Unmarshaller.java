package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CancelResponseImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public final CancelResponseImpl cancelResponse;

    public CancelResponseImpl$Unmarshaller(CancelResponseImpl owner, UnmarshallingContext context) {
        super(context, "-------");
        this.cancelResponse = owner;
    }

    public CancelResponseImpl$Unmarshaller(CancelResponseImpl owner, UnmarshallingContext context, int startState) {
        this(owner, context);
        this.state = startState;
    }

    public Object owner() {
        return cancelResponse;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
OUTER:
        while (true) {
AAA:
            switch (state) {
                case  6:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                case  0:
                    if ((("cancel-response" == ___local)&&("" == ___uri))) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break ;
                case  5:
                    if ((("cancel-result" == ___local)&&("" == ___uri))) {
                        cancelResponse.getCancelResults().add(((CancelResultImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.CancelResultImpl.class), 5, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    break ;
                case  4:
                    if ((("cancel-result" == ___local)&&("" == ___uri))) {
                        cancelResponse.getCancelResults().add(((CancelResultImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.CancelResultImpl.class), 5, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    break ;
                case  1:
                    attIdx = context.getAttribute("", "push-id");
                    if (attIdx >= 0) {
                        parsePushId(context.eatAttribute(attIdx));
                        state = 4;
                        continue OUTER;
                    }
                    break ;
            }
            break;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    private void parsePushId(String __text)
        throws SAXException
    {
        try {
            cancelResponse.pushId = WhiteSpaceProcessor.replace(__text);
        }
        catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
OUTER:
        while (true) {
AAA:
            switch (state) {
                case  6:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                case  5:
                    if ((("cancel-response" == ___local)&&("" == ___uri))) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break ;
                case  1:
                    attIdx = context.getAttribute("", "push-id");
                    if (attIdx >= 0) {
                        parsePushId(context.eatAttribute(attIdx));
                        state = 4;
                        continue OUTER;
                    }
                    break ;
            }
            break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case  6:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            case  1:
                if ((("push-id" == ___local)&&("" == ___uri))) {
                    state = 2;
                    return ;
                }
                break ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
OUTER:
        while (true) {
AAA:
            switch (state) {
                case  6:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                case  3:
                    if ((("push-id" == ___local)&&("" == ___uri))) {
                        state = 4;
                        return ;
                    }
                    break ;
                case  1:
                    attIdx = context.getAttribute("", "push-id");
                    if (attIdx >= 0) {
                        parsePushId(context.eatAttribute(attIdx));
                        state = 4;
                        continue OUTER;
                    }
                    break ;
            }
            break;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
INNER:
            while (true) {
                switch (state) {
                    case  1:
                        int attIdx = context.getAttribute("", "push-id");
                        if (attIdx >= 0) {
                            parsePushId(context.eatAttribute(attIdx));
                            state = 4;
                            continue INNER;
                        }
                        break ;
                    case  6:
                        revertToParentFromText(value);
                        break ;
                    case  2:
                        parsePushId(value);
                        state = 3;
                        break ;
                }
                break;
            }
        }
        catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

}
