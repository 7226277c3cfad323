package net.rim.protocol.pap.pap20.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// States: 0 before root, 1 reading product-name attribute, 2-3 inside that attribute,
// 4 expecting the content element, 5 after content, 6 done.
public class PapImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    public final PapImpl papImpl;

    public PapImpl$Unmarshaller(PapImpl objImpl, UnmarshallingContext context) {
        super(context, "-------");
        this.papImpl = objImpl;
    }

    public Object owner() {
        return papImpl;
    }

    public PapImpl$Unmarshaller(PapImpl objImpl, UnmarshallingContext context, int state) {
        this(objImpl, context);
        this.state = state;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int wsidx;
        do {
            switch (state) {
                case 6:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
                case 4:
                    do {
                        if (("push-message" == ___local)&&("" == ___uri)) {
                            papImpl.content = ((PushMessageImpl) spawnChildFromEnterElement((PushMessageImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                    } while (false);
                    do {
                        if (("push-response" == ___local)&&("" == ___uri)) {
                            papImpl.content = ((PushResponseImpl) spawnChildFromEnterElement((PushResponseImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                    } while (false);
                    do {
                        if (("cancel-message" == ___local)&&("" == ___uri)) {
                            papImpl.content = ((CancelMessageImpl) spawnChildFromEnterElement((CancelMessageImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                    } while (false);
                    do {
                        if (("cancel-response" == ___local)&&("" == ___uri)) {
                            papImpl.content = ((CancelResponseImpl) spawnChildFromEnterElement((CancelResponseImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                    } while (false);
                    do {
                        if (("resultnotification-message" == ___local)&&("" == ___uri)) {
                            papImpl.content = ((ResultnotificationMessageImpl) spawnChildFromEnterElement((ResultnotificationMessageImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                    } while (false);
                    do {
                        if (("resultnotification-response" == ___local)&&("" == ___uri)) {
                            papImpl.content = ((ResultnotificationResponseImpl) spawnChildFromEnterElement((ResultnotificationResponseImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                    } while (false);
                    do {
                        if (("statusquery-message" == ___local)&&("" == ___uri)) {
                            papImpl.content = ((StatusqueryMessageImpl) spawnChildFromEnterElement((StatusqueryMessageImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                    } while (false);
                    do {
                        if (("statusquery-response" == ___local)&&("" == ___uri)) {
                            papImpl.content = ((StatusqueryResponseImpl) spawnChildFromEnterElement((StatusqueryResponseImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                    } while (false);
                    do {
                        if (("ccq-message" == ___local)&&("" == ___uri)) {
                            papImpl.content = ((CcqMessageImpl) spawnChildFromEnterElement((CcqMessageImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                    } while (false);
                    do {
                        if (("ccq-response" == ___local)&&("" == ___uri)) {
                            papImpl.content = ((CcqResponseImpl) spawnChildFromEnterElement((CcqResponseImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                    } while (false);
                    do {
                        if (("badmessage-response" == ___local)&&("" == ___uri)) {
                            papImpl.content = ((BadmessageResponseImpl) spawnChildFromEnterElement((BadmessageResponseImpl.class), 5, ___uri, ___local, ___qname, __atts));
                            return;
                        }
                    } while (false);
                    break;
                case 1:
                    wsidx = context.getAttribute("", "product-name");
                    if (wsidx >= 0) {
                        parseProductName(context.eatAttribute(wsidx));
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                case 0:
                    do {
                        if (("" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return;
                        }
                    } while (false);
                    break;
            }
            break;
        } while (true);
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    private void parseProductName(String value)
        throws SAXException
    {
        try {
            papImpl.productName = com.sun.xml.bind.WhiteSpaceProcessor.replace((value));
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int wsidx;
        do {
            switch (state) {
                case 6:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
                case 5:
                    do {
                        if (("" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return;
                        }
                    } while (false);
                    break;
                case 1:
                    wsidx = context.getAttribute("", "product-name");
                    if (wsidx >= 0) {
                        parseProductName(context.eatAttribute(wsidx));
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
            }
            break;
        } while (true);
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        switch (state) {
            case 6:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;
            case 1:
                do {
                    if (("product-name" == ___local)&&("" == ___uri)) {
                        state = 2;
                        return;
                    }
                } while (false);
                state = 4;
                break;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int wsidx;
        do {
            switch (state) {
                case 6:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
                case 3:
                    do {
                        if (("product-name" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return;
                        }
                    } while (false);
                    break;
                case 1:
                    wsidx = context.getAttribute("", "product-name");
                    if (wsidx >= 0) {
                        parseProductName(context.eatAttribute(wsidx));
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
            }
            break;
        } while (true);
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(String value)
        throws SAXException
    {
        int wsidx;
        try {
            do {
                switch (state) {
                    case 6:
                        revertToParentFromText(value);
                        return;
                    case 2:
                        parseProductName(value);
                        state = 3;
                        return;
                    case 1:
                        wsidx = context.getAttribute("", "product-name");
                        if (wsidx >= 0) {
                            parseProductName(context.eatAttribute(wsidx));
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                }
                break;
            } while (true);
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

}
