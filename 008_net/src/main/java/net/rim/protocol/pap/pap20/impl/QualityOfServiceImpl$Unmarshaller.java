package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

// Fills a QualityOfServiceImpl from SAX events; the inherited field c holds the parser state.
public class QualityOfServiceImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    public final QualityOfServiceImpl impl;

    public QualityOfServiceImpl$Unmarshaller(QualityOfServiceImpl impl, UnmarshallingContext context) {
        super(context, "---------------------");
        this.impl = impl;
    }

    public QualityOfServiceImpl$Unmarshaller(QualityOfServiceImpl impl, UnmarshallingContext context, int state) {
        this(impl, context);
        this.c = state;
    }

    public java.lang.Object owner() {
        return impl;
    }

    @Override
    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        int ___context_state = -1;
        while (true) {
            switch (c) {
                case  0:
                    if ((("quality-of-service" == ___local)&&("" == ___uri))) {
                        b.a(__atts, false);
                        c = 1;
                        return ;
                    }
                    break;
                case  1:
                    {
                        int ___cookie__0 = b.a("", "network-required");
                        if (___cookie__0 >= 0) {
                            b.a(___cookie__0);
                            b.c().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        ___context_state = 4;
                    }
                    c = ___context_state;
                    continue;
                case  4:
                    {
                        int ___cookie__0 = b.a("", "bearer-required");
                        if (___cookie__0 >= 0) {
                            b.a(___cookie__0);
                            b.c().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        ___context_state = 7;
                    }
                    c = ___context_state;
                    continue;
                case  7:
                    {
                        int ___cookie__0 = b.a("", "bearer");
                        if (___cookie__0 >= 0) {
                            applyBearer(b.b(___cookie__0));
                            ___context_state = 10;
                        } else {
                            ___context_state = 10;
                        }
                    }
                    c = ___context_state;
                    continue;
                case  10:
                    {
                        int ___cookie__0 = b.a("", "priority");
                        if (___cookie__0 >= 0) {
                            b.a(___cookie__0);
                            b.c().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        ___context_state = 13;
                    }
                    c = ___context_state;
                    continue;
                case  13:
                    {
                        int ___cookie__0 = b.a("", "network");
                        if (___cookie__0 >= 0) {
                            applyNetwork(b.b(___cookie__0));
                            ___context_state = 16;
                        } else {
                            ___context_state = 16;
                        }
                    }
                    c = ___context_state;
                    continue;
                case  16:
                    {
                        int ___cookie__0 = b.a("", "delivery-method");
                        if (___cookie__0 >= 0) {
                            b.a(___cookie__0);
                            b.c().enterElement(___uri, ___local, ___qname, __atts);
                            return ;
                        }
                        ___context_state = 19;
                    }
                    c = ___context_state;
                    continue;
                case  20:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }

    private void applyNetwork(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.network = WhiteSpaceProcessor.replace(value);
        }
        catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void applyBearer(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.bearer = WhiteSpaceProcessor.replace(value);
        }
        catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    @Override
    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        int ___context_state = -1;
        while (true) {
            switch (c) {
                case  1:
                    {
                        int ___cookie__0 = b.a("", "network-required");
                        if (___cookie__0 >= 0) {
                            b.a(___cookie__0);
                            b.c().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        ___context_state = 4;
                    }
                    c = ___context_state;
                    continue;
                case  4:
                    {
                        int ___cookie__0 = b.a("", "bearer-required");
                        if (___cookie__0 >= 0) {
                            b.a(___cookie__0);
                            b.c().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        ___context_state = 7;
                    }
                    c = ___context_state;
                    continue;
                case  7:
                    {
                        int ___cookie__0 = b.a("", "bearer");
                        if (___cookie__0 >= 0) {
                            applyBearer(b.b(___cookie__0));
                            ___context_state = 10;
                        } else {
                            ___context_state = 10;
                        }
                    }
                    c = ___context_state;
                    continue;
                case  10:
                    {
                        int ___cookie__0 = b.a("", "priority");
                        if (___cookie__0 >= 0) {
                            b.a(___cookie__0);
                            b.c().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        ___context_state = 13;
                    }
                    c = ___context_state;
                    continue;
                case  13:
                    {
                        int ___cookie__0 = b.a("", "network");
                        if (___cookie__0 >= 0) {
                            applyNetwork(b.b(___cookie__0));
                            ___context_state = 16;
                        } else {
                            ___context_state = 16;
                        }
                    }
                    c = ___context_state;
                    continue;
                case  16:
                    {
                        int ___cookie__0 = b.a("", "delivery-method");
                        if (___cookie__0 >= 0) {
                            b.a(___cookie__0);
                            b.c().leaveElement(___uri, ___local, ___qname);
                            return ;
                        }
                        ___context_state = 19;
                    }
                    c = ___context_state;
                    continue;
                case  19:
                    if ((("quality-of-service" == ___local)&&("" == ___uri))) {
                        b.f();
                        c = 20;
                        return ;
                    }
                    break;
                case  20:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }

    @Override
    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        int ___context_state = -1;
        while (true) {
            switch (c) {
                case  1:
                    if ((("network-required" == ___local)&&("" == ___uri))) {
                        c = 2;
                        return ;
                    } else {
                        ___context_state = 4;
                    }
                    c = ___context_state;
                    continue;
                case  4:
                    if ((("bearer-required" == ___local)&&("" == ___uri))) {
                        c = 5;
                        return ;
                    } else {
                        ___context_state = 7;
                    }
                    c = ___context_state;
                    continue;
                case  7:
                    if ((("bearer" == ___local)&&("" == ___uri))) {
                        c = 8;
                        return ;
                    } else {
                        ___context_state = 10;
                    }
                    c = ___context_state;
                    continue;
                case  10:
                    if ((("priority" == ___local)&&("" == ___uri))) {
                        c = 11;
                        return ;
                    } else {
                        ___context_state = 13;
                    }
                    c = ___context_state;
                    continue;
                case  13:
                    if ((("network" == ___local)&&("" == ___uri))) {
                        c = 14;
                        return ;
                    } else {
                        ___context_state = 16;
                    }
                    c = ___context_state;
                    continue;
                case  16:
                    if ((("delivery-method" == ___local)&&("" == ___uri))) {
                        c = 17;
                        return ;
                    } else {
                        ___context_state = 19;
                    }
                    c = ___context_state;
                    continue;
                case  20:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    @Override
    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        int ___context_state = -1;
        while (true) {
            switch (c) {
                case  1:
                    {
                        int ___cookie__0 = b.a("", "network-required");
                        if (___cookie__0 >= 0) {
                            b.a(___cookie__0);
                            b.c().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        ___context_state = 4;
                    }
                    c = ___context_state;
                    continue;
                case  3:
                    if ((("network-required" == ___local)&&("" == ___uri))) {
                        c = 4;
                        return ;
                    }
                    break;
                case  4:
                    {
                        int ___cookie__0 = b.a("", "bearer-required");
                        if (___cookie__0 >= 0) {
                            b.a(___cookie__0);
                            b.c().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        ___context_state = 7;
                    }
                    c = ___context_state;
                    continue;
                case  6:
                    if ((("bearer-required" == ___local)&&("" == ___uri))) {
                        c = 7;
                        return ;
                    }
                    break;
                case  7:
                    {
                        int ___cookie__0 = b.a("", "bearer");
                        if (___cookie__0 >= 0) {
                            applyBearer(b.b(___cookie__0));
                            ___context_state = 10;
                        } else {
                            ___context_state = 10;
                        }
                    }
                    c = ___context_state;
                    continue;
                case  9:
                    if ((("bearer" == ___local)&&("" == ___uri))) {
                        c = 10;
                        return ;
                    }
                    break;
                case  10:
                    {
                        int ___cookie__0 = b.a("", "priority");
                        if (___cookie__0 >= 0) {
                            b.a(___cookie__0);
                            b.c().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        ___context_state = 13;
                    }
                    c = ___context_state;
                    continue;
                case  12:
                    if ((("priority" == ___local)&&("" == ___uri))) {
                        c = 13;
                        return ;
                    }
                    break;
                case  13:
                    {
                        int ___cookie__0 = b.a("", "network");
                        if (___cookie__0 >= 0) {
                            applyNetwork(b.b(___cookie__0));
                            ___context_state = 16;
                        } else {
                            ___context_state = 16;
                        }
                    }
                    c = ___context_state;
                    continue;
                case  15:
                    if ((("network" == ___local)&&("" == ___uri))) {
                        c = 16;
                        return ;
                    }
                    break;
                case  16:
                    {
                        int ___cookie__0 = b.a("", "delivery-method");
                        if (___cookie__0 >= 0) {
                            b.a(___cookie__0);
                            b.c().leaveAttribute(___uri, ___local, ___qname);
                            return ;
                        }
                        ___context_state = 19;
                    }
                    c = ___context_state;
                    continue;
                case  18:
                    if ((("delivery-method" == ___local)&&("" == ___uri))) {
                        c = 19;
                        return ;
                    }
                    break;
                case  20:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    @Override
    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        int ___context_state = -1;
        try {
            while (true) {
                switch (c) {
                    case  4:
                        {
                            int ___cookie__2 = b.a("", "bearer-required");
                            if (___cookie__2 >= 0) {
                                b.a(___cookie__2);
                                b.c().text(value);
                                return ;
                            }
                            ___context_state = 7;
                        }
                        c = ___context_state;
                        break;
                    case  7:
                        {
                            int ___cookie__3 = b.a("", "bearer");
                            if (___cookie__3 >= 0) {
                                applyBearer(b.b(___cookie__3));
                                ___context_state = 10;
                            } else {
                                ___context_state = 10;
                            }
                        }
                        c = ___context_state;
                        break;
                    case  10:
                        {
                            int ___cookie__4 = b.a("", "priority");
                            if (___cookie__4 >= 0) {
                                b.a(___cookie__4);
                                b.c().text(value);
                                return ;
                            }
                            ___context_state = 13;
                        }
                        c = ___context_state;
                        break;
                    case  13:
                        {
                            int ___cookie__5 = b.a("", "network");
                            if (___cookie__5 >= 0) {
                                applyNetwork(b.b(___cookie__5));
                                ___context_state = 16;
                            } else {
                                ___context_state = 16;
                            }
                        }
                        c = ___context_state;
                        break;
                    case  16:
                        {
                            int ___cookie__6 = b.a("", "delivery-method");
                            if (___cookie__6 >= 0) {
                                b.a(___cookie__6);
                                b.c().text(value);
                                return ;
                            }
                            ___context_state = 19;
                        }
                        c = ___context_state;
                        break;
                    case  2:
                        if (QualityOfServiceImpl.getNetworkRequiredFirstType().isValid(value, null)) {
                            applyNetworkRequiredFirst(value);
                            c = 3;
                            return ;
                        } else {
                            if (QualityOfServiceImpl.getNetworkRequiredSecondType().isValid(value, null)) {
                                applyNetworkRequiredSecond(value);
                                c = 3;
                                return ;
                            }
                        }
                        return ;
                    case  5:
                        if (QualityOfServiceImpl.getBearerRequiredFirstType().isValid(value, null)) {
                            applyBearerRequiredFirst(value);
                            c = 6;
                            return ;
                        } else {
                            if (QualityOfServiceImpl.getBearerRequiredSecondType().isValid(value, null)) {
                                applyBearerRequiredSecond(value);
                                c = 6;
                                return ;
                            }
                        }
                        return ;
                    case  8:
                        applyBearer(value);
                        c = 9;
                        return ;
                    case  1:
                        {
                            int ___cookie__1 = b.a("", "network-required");
                            if (___cookie__1 >= 0) {
                                b.a(___cookie__1);
                                b.c().text(value);
                                return ;
                            }
                            ___context_state = 4;
                        }
                        c = ___context_state;
                        break;
                    case  11:
                        if (QualityOfServiceImpl.getPriorityFirstType().isValid(value, null)) {
                            applyPriorityFirst(value);
                            c = 12;
                            return ;
                        } else {
                            if (QualityOfServiceImpl.getPrioritySecondType().isValid(value, null)) {
                                applyPrioritySecond(value);
                                c = 12;
                                return ;
                            } else {
                                if (QualityOfServiceImpl.getPriorityThirdType().isValid(value, null)) {
                                    applyPriorityThird(value);
                                    c = 12;
                                    return ;
                                }
                            }
                        }
                        return ;
                    case  14:
                        applyNetwork(value);
                        c = 15;
                        return ;
                    case  17:
                        if (QualityOfServiceImpl.getDeliveryMethodFirstType().isValid(value, null)) {
                            applyDeliveryMethodFirst(value);
                            c = 18;
                            return ;
                        } else {
                            if (QualityOfServiceImpl.getDeliveryMethodSecondType().isValid(value, null)) {
                                applyDeliveryMethodSecond(value);
                                c = 18;
                                return ;
                            } else {
                                if (QualityOfServiceImpl.getDeliveryMethodThirdType().isValid(value, null)) {
                                    applyDeliveryMethodThird(value);
                                    c = 18;
                                    return ;
                                } else {
                                    if (QualityOfServiceImpl.getDeliveryMethodFourthType().isValid(value, null)) {
                                        applyDeliveryMethodFourth(value);
                                        c = 18;
                                        return ;
                                    }
                                }
                            }
                        }
                        return ;
                    case  20:
                        revertToParentFromText(value);
                        return ;
                    default:
                        return ;
                }
            }
        }
        catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void applyNetworkRequiredFirst(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.networkRequired = WhiteSpaceProcessor.collapse(value);
        }
        catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void applyNetworkRequiredSecond(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.networkRequired = WhiteSpaceProcessor.collapse(value);
        }
        catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void applyPriorityFirst(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.priority = WhiteSpaceProcessor.collapse(value);
        }
        catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void applyPrioritySecond(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.priority = WhiteSpaceProcessor.collapse(value);
        }
        catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void applyPriorityThird(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.priority = WhiteSpaceProcessor.collapse(value);
        }
        catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void applyBearerRequiredFirst(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.bearerRequired = WhiteSpaceProcessor.collapse(value);
        }
        catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void applyBearerRequiredSecond(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.bearerRequired = WhiteSpaceProcessor.collapse(value);
        }
        catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void applyDeliveryMethodFirst(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.deliveryMethod = WhiteSpaceProcessor.collapse(value);
        }
        catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void applyDeliveryMethodSecond(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.deliveryMethod = WhiteSpaceProcessor.collapse(value);
        }
        catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void applyDeliveryMethodThird(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.deliveryMethod = WhiteSpaceProcessor.collapse(value);
        }
        catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    private void applyDeliveryMethodFourth(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            impl.deliveryMethod = WhiteSpaceProcessor.collapse(value);
        }
        catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

}
