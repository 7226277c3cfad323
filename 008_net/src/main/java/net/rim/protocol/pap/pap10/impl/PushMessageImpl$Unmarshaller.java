package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// States 1-18 read the attributes in schema order, 19-21 the child elements,
// and 22 hands control back to the parent handler.
public class PushMessageImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public final net.rim.protocol.pap.pap10.impl.PushMessageImpl impl;

    public PushMessageImpl$Unmarshaller(net.rim.protocol.pap.pap10.impl.PushMessageImpl impl, UnmarshallingContext context) {
        super(context, "-----------------------");
        this.impl = impl;
    }

    public PushMessageImpl$Unmarshaller(net.rim.protocol.pap.pap10.impl.PushMessageImpl p, UnmarshallingContext context, int startState) {
        this(p, context);
        c = startState;
    }

    public Object owner() {
        return impl;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        while (true) {
            switch (c) {
                case  0:
                    if (("push-message"== ___local)&&(""== ___uri)) {
                        b.a(__atts, false);
                        c = 1;
                        return ;
                    }
                    break;
                case  1:
                    {
                        int i = b.a("", "source-reference");
                        if (i >= 0) {
                            parseSourceReference(b.b(i));
                            c = 4;
                            continue;
                        }
                        c = 4;
                        continue;
                    }
                case  4:
                    {
                        int i = b.a("", "ppg-notify-requested-to");
                        if (i >= 0) {
                            parsePpgNotifyRequestedTo(b.b(i));
                            c = 7;
                            continue;
                        }
                        c = 7;
                        continue;
                    }
                case  7:
                    {
                        int i = b.a("", "deliver-after-timestamp");
                        if (i >= 0) {
                            parseDeliverAfterTimestamp(b.b(i));
                            c = 10;
                            continue;
                        }
                        c = 10;
                        continue;
                    }
                case  10:
                    {
                        int i = b.a("", "push-id");
                        if (i >= 0) {
                            parsePushId(b.b(i));
                            c = 13;
                            continue;
                        }
                        break;
                    }
                case  13:
                    {
                        int i = b.a("", "deliver-before-timestamp");
                        if (i >= 0) {
                            parseDeliverBeforeTimestamp(b.b(i));
                            c = 16;
                            continue;
                        }
                        c = 16;
                        continue;
                    }
                case  16:
                    {
                        int i = b.a("", "progress-notes-requested");
                        if (i >= 0) {
                            b.a(i);
                            b.c().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        c = 19;
                        continue;
                    }
                case  19:
                    if (("address"== ___local)&&(""== ___uri)) {
                        impl.getAddresses().add(((net.rim.protocol.pap.pap10.impl.AddressImpl) spawnChildFromEnterElement((( Class ) net.rim.protocol.pap.pap10.impl.AddressImpl.class ), 20, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    break;
                case  20:
                    if (("address"== ___local)&&(""== ___uri)) {
                        impl.getAddresses().add(((net.rim.protocol.pap.pap10.impl.AddressImpl) spawnChildFromEnterElement((( Class ) net.rim.protocol.pap.pap10.impl.AddressImpl.class ), 20, ___uri, ___local, ___qname, __atts)));
                        return ;
                    }
                    if (("quality-of-service"== ___local)&&(""== ___uri)) {
                        impl.qualityOfService = ((net.rim.protocol.pap.pap10.impl.QualityOfServiceImpl) spawnChildFromEnterElement((( Class ) net.rim.protocol.pap.pap10.impl.QualityOfServiceImpl.class ), 21, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    c = 21;
                    continue;
                case  22:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                default:
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }

    private void parseDeliverAfterTimestamp(String value)
        throws SAXException
    {
        try {
            impl.deliverAfterTimestamp = ((String)WhiteSpaceProcessor.replace(value));
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void parseSourceReference(String value)
        throws SAXException
    {
        try {
            impl.sourceReference = ((String)WhiteSpaceProcessor.replace(value));
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void parseDeliverBeforeTimestamp(String value)
        throws SAXException
    {
        try {
            impl.deliverBeforeTimestamp = ((String)WhiteSpaceProcessor.replace(value));
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void parsePushId(String value)
        throws SAXException
    {
        try {
            impl.pushId = ((String)WhiteSpaceProcessor.replace(value));
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void parsePpgNotifyRequestedTo(String value)
        throws SAXException
    {
        try {
            impl.ppgNotifyRequestedTo = ((String)WhiteSpaceProcessor.replace(value));
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (c) {
                case  1:
                    {
                        int i = b.a("", "source-reference");
                        if (i >= 0) {
                            parseSourceReference(b.b(i));
                            c = 4;
                            continue;
                        }
                        c = 4;
                        continue;
                    }
                case  4:
                    {
                        int i = b.a("", "ppg-notify-requested-to");
                        if (i >= 0) {
                            parsePpgNotifyRequestedTo(b.b(i));
                            c = 7;
                            continue;
                        }
                        c = 7;
                        continue;
                    }
                case  7:
                    {
                        int i = b.a("", "deliver-after-timestamp");
                        if (i >= 0) {
                            parseDeliverAfterTimestamp(b.b(i));
                            c = 10;
                            continue;
                        }
                        c = 10;
                        continue;
                    }
                case  10:
                    {
                        int i = b.a("", "push-id");
                        if (i >= 0) {
                            parsePushId(b.b(i));
                            c = 13;
                            continue;
                        }
                        break;
                    }
                case  13:
                    {
                        int i = b.a("", "deliver-before-timestamp");
                        if (i >= 0) {
                            parseDeliverBeforeTimestamp(b.b(i));
                            c = 16;
                            continue;
                        }
                        c = 16;
                        continue;
                    }
                case  16:
                    {
                        int i = b.a("", "progress-notes-requested");
                        if (i >= 0) {
                            b.a(i);
                            b.c().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        c = 19;
                        continue;
                    }
                case  20:
                    c = 21;
                    continue;
                case  21:
                    if (("push-message"== ___local)&&(""== ___uri)) {
                        b.f();
                        c = 22;
                        return ;
                    }
                    break;
                case  22:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }

    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (c) {
                case  1:
                    if (("source-reference"== ___local)&&(""== ___uri)) {
                        c = 2;
                        return ;
                    }
                    c = 4;
                    continue;
                case  4:
                    if (("ppg-notify-requested-to"== ___local)&&(""== ___uri)) {
                        c = 5;
                        return ;
                    }
                    c = 7;
                    continue;
                case  7:
                    if (("deliver-after-timestamp"== ___local)&&(""== ___uri)) {
                        c = 8;
                        return ;
                    }
                    c = 10;
                    continue;
                case  10:
                    if (("push-id"== ___local)&&(""== ___uri)) {
                        c = 11;
                        return ;
                    }
                    break;
                case  13:
                    if (("deliver-before-timestamp"== ___local)&&(""== ___uri)) {
                        c = 14;
                        return ;
                    }
                    c = 16;
                    continue;
                case  16:
                    if (("progress-notes-requested"== ___local)&&(""== ___uri)) {
                        c = 17;
                        return ;
                    }
                    c = 19;
                    continue;
                case  20:
                    c = 21;
                    continue;
                case  22:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (c) {
                case  1:
                    {
                        int i = b.a("", "source-reference");
                        if (i >= 0) {
                            parseSourceReference(b.b(i));
                            c = 4;
                            continue;
                        }
                        c = 4;
                        continue;
                    }
                case  3:
                    if (("source-reference"== ___local)&&(""== ___uri)) {
                        c = 4;
                        return ;
                    }
                    break;
                case  4:
                    {
                        int i = b.a("", "ppg-notify-requested-to");
                        if (i >= 0) {
                            parsePpgNotifyRequestedTo(b.b(i));
                            c = 7;
                            continue;
                        }
                        c = 7;
                        continue;
                    }
                case  6:
                    if (("ppg-notify-requested-to"== ___local)&&(""== ___uri)) {
                        c = 7;
                        return ;
                    }
                    break;
                case  7:
                    {
                        int i = b.a("", "deliver-after-timestamp");
                        if (i >= 0) {
                            parseDeliverAfterTimestamp(b.b(i));
                            c = 10;
                            continue;
                        }
                        c = 10;
                        continue;
                    }
                case  9:
                    if (("deliver-after-timestamp"== ___local)&&(""== ___uri)) {
                        c = 10;
                        return ;
                    }
                    break;
                case  10:
                    {
                        int i = b.a("", "push-id");
                        if (i >= 0) {
                            parsePushId(b.b(i));
                            c = 13;
                            continue;
                        }
                        break;
                    }
                case  12:
                    if (("push-id"== ___local)&&(""== ___uri)) {
                        c = 13;
                        return ;
                    }
                    break;
                case  13:
                    {
                        int i = b.a("", "deliver-before-timestamp");
                        if (i >= 0) {
                            parseDeliverBeforeTimestamp(b.b(i));
                            c = 16;
                            continue;
                        }
                        c = 16;
                        continue;
                    }
                case  15:
                    if (("deliver-before-timestamp"== ___local)&&(""== ___uri)) {
                        c = 16;
                        return ;
                    }
                    break;
                case  16:
                    {
                        int i = b.a("", "progress-notes-requested");
                        if (i >= 0) {
                            b.a(i);
                            b.c().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        c = 19;
                        continue;
                    }
                case  18:
                    if (("progress-notes-requested"== ___local)&&(""== ___uri)) {
                        c = 19;
                        return ;
                    }
                    break;
                case  20:
                    c = 21;
                    continue;
                case  22:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    @Override
    public void handleText(String value)
        throws SAXException
    {
        try {
            while (true) {
                switch (c) {
                    case  1:
                        {
                            int i = b.a("", "source-reference");
                            if (i >= 0) {
                                parseSourceReference(b.b(i));
                                c = 4;
                                continue;
                            }
                            c = 4;
                            continue;
                        }
                    case  2:
                        parseSourceReference(value);
                        c = 3;
                        return ;
                    case  4:
                        {
                            int i = b.a("", "ppg-notify-requested-to");
                            if (i >= 0) {
                                parsePpgNotifyRequestedTo(b.b(i));
                                c = 7;
                                continue;
                            }
                            c = 7;
                            continue;
                        }
                    case  5:
                        parsePpgNotifyRequestedTo(value);
                        c = 6;
                        return ;
                    case  7:
                        {
                            int i = b.a("", "deliver-after-timestamp");
                            if (i >= 0) {
                                parseDeliverAfterTimestamp(b.b(i));
                                c = 10;
                                continue;
                            }
                            c = 10;
                            continue;
                        }
                    case  8:
                        parseDeliverAfterTimestamp(value);
                        c = 9;
                        return ;
                    case  10:
                        {
                            int i = b.a("", "push-id");
                            if (i >= 0) {
                                parsePushId(b.b(i));
                                c = 13;
                                continue;
                            }
                            return ;
                        }
                    case  11:
                        parsePushId(value);
                        c = 12;
                        return ;
                    case  13:
                        {
                            int i = b.a("", "deliver-before-timestamp");
                            if (i >= 0) {
                                parseDeliverBeforeTimestamp(b.b(i));
                                c = 16;
                                continue;
                            }
                            c = 16;
                            continue;
                        }
                    case  14:
                        parseDeliverBeforeTimestamp(value);
                        c = 15;
                        return ;
                    case  16:
                        {
                            int i = b.a("", "progress-notes-requested");
                            if (i >= 0) {
                                b.a(i);
                                b.c().text(value);
                                return ;
                            }
                            c = 19;
                            continue;
                        }
                    case  17:
                        if (net.rim.protocol.pap.pap10.impl.PushMessageImpl.getPrimaryDatatype().isValid(value, null)) {
                            parseProgressNotesRequested(value);
                            c = 18;
                            return ;
                        }
                        if (net.rim.protocol.pap.pap10.impl.PushMessageImpl.getSecondaryDatatype().isValid(value, null)) {
                            parseProgressNotesRequestedAlt(value);
                            c = 18;
                            return ;
                        }
                        return ;
                    case  20:
                        c = 21;
                        continue;
                    case  22:
                        revertToParentFromText(value);
                        return ;
                    default:
                        return ;
                }
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void parseProgressNotesRequested(String value)
        throws SAXException
    {
        try {
            impl.progressNotesRequested = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void parseProgressNotesRequestedAlt(String value)
        throws SAXException
    {
        try {
            impl.progressNotesRequested = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
