package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class QualityOfServiceImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public QualityOfServiceImpl$Unmarshaller(QualityOfServiceImpl impl, UnmarshallingContext context) {
        super(context, "---------------------");
        this.impl = impl;
    }

    public QualityOfServiceImpl$Unmarshaller(QualityOfServiceImpl impl, UnmarshallingContext context, int state) {
        this(impl, context);
        this.c = state;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (c) {
                case  0 :
                    if (("quality-of-service" == ___local)&&("" == ___uri)) {
                        b.a(__atts, false);
                        c = 1;
                        return ;
                    }
                    break;
                case  1 :
                    attIdx = b.a("", "network-required");
                    if (attIdx >= 0) {
                        b.a(attIdx);
                        b.c().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    c = 4;
                    continue;
                case  4 :
                    attIdx = b.a("", "bearer-required");
                    if (attIdx >= 0) {
                        b.a(attIdx);
                        b.c().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    c = 7;
                    continue;
                case  7 :
                    attIdx = b.a("", "bearer");
                    if (attIdx >= 0) {
                        setBearer(b.b(attIdx));
                        c = 10;
                        continue;
                    }
                    c = 10;
                    continue;
                case  10 :
                    attIdx = b.a("", "priority");
                    if (attIdx >= 0) {
                        b.a(attIdx);
                        b.c().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    c = 13;
                    continue;
                case  13 :
                    attIdx = b.a("", "network");
                    if (attIdx >= 0) {
                        setNetwork(b.b(attIdx));
                        c = 16;
                        continue;
                    }
                    c = 16;
                    continue;
                case  16 :
                    attIdx = b.a("", "delivery-method");
                    if (attIdx >= 0) {
                        b.a(attIdx);
                        b.c().enterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    }
                    c = 19;
                    continue;
                case  20 :
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                default:
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }

    private void setBearer(String value)
        throws SAXException
    {
        try {
            impl.bearer = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setNetwork(String value)
        throws SAXException
    {
        try {
            impl.network = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (c) {
                case  1 :
                    attIdx = b.a("", "network-required");
                    if (attIdx >= 0) {
                        b.a(attIdx);
                        b.c().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    c = 4;
                    continue;
                case  4 :
                    attIdx = b.a("", "bearer-required");
                    if (attIdx >= 0) {
                        b.a(attIdx);
                        b.c().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    c = 7;
                    continue;
                case  7 :
                    attIdx = b.a("", "bearer");
                    if (attIdx >= 0) {
                        setBearer(b.b(attIdx));
                        c = 10;
                        continue;
                    }
                    c = 10;
                    continue;
                case  10 :
                    attIdx = b.a("", "priority");
                    if (attIdx >= 0) {
                        b.a(attIdx);
                        b.c().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    c = 13;
                    continue;
                case  13 :
                    attIdx = b.a("", "network");
                    if (attIdx >= 0) {
                        setNetwork(b.b(attIdx));
                        c = 16;
                        continue;
                    }
                    c = 16;
                    continue;
                case  16 :
                    attIdx = b.a("", "delivery-method");
                    if (attIdx >= 0) {
                        b.a(attIdx);
                        b.c().leaveElement(___uri, ___local, ___qname);
                        return ;
                    }
                    c = 19;
                    continue;
                case  19 :
                    if (("quality-of-service" == ___local)&&("" == ___uri)) {
                        b.f();
                        c = 20;
                        return ;
                    }
                    break;
                case  20 :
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
                case  1 :
                    if (("network-required" == ___local)&&("" == ___uri)) {
                        c = 2;
                        return ;
                    }
                    c = 4;
                    continue;
                case  4 :
                    if (("bearer-required" == ___local)&&("" == ___uri)) {
                        c = 5;
                        return ;
                    }
                    c = 7;
                    continue;
                case  7 :
                    if (("bearer" == ___local)&&("" == ___uri)) {
                        c = 8;
                        return ;
                    }
                    c = 10;
                    continue;
                case  10 :
                    if (("priority" == ___local)&&("" == ___uri)) {
                        c = 11;
                        return ;
                    }
                    c = 13;
                    continue;
                case  13 :
                    if (("network" == ___local)&&("" == ___uri)) {
                        c = 14;
                        return ;
                    }
                    c = 16;
                    continue;
                case  16 :
                    if (("delivery-method" == ___local)&&("" == ___uri)) {
                        c = 17;
                        return ;
                    }
                    c = 19;
                    continue;
                case  20 :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
                default:
                    super.enterAttribute(___uri, ___local, ___qname);
                    return ;
            }
        }
    }

    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        int attIdx;
        while (true) {
            switch (c) {
                case  1 :
                    attIdx = b.a("", "network-required");
                    if (attIdx >= 0) {
                        b.a(attIdx);
                        b.c().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    c = 4;
                    continue;
                case  3 :
                    if (("network-required" == ___local)&&("" == ___uri)) {
                        c = 4;
                        return ;
                    }
                    break;
                case  4 :
                    attIdx = b.a("", "bearer-required");
                    if (attIdx >= 0) {
                        b.a(attIdx);
                        b.c().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    c = 7;
                    continue;
                case  6 :
                    if (("bearer-required" == ___local)&&("" == ___uri)) {
                        c = 7;
                        return ;
                    }
                    break;
                case  7 :
                    attIdx = b.a("", "bearer");
                    if (attIdx >= 0) {
                        setBearer(b.b(attIdx));
                        c = 10;
                        continue;
                    }
                    c = 10;
                    continue;
                case  9 :
                    if (("bearer" == ___local)&&("" == ___uri)) {
                        c = 10;
                        return ;
                    }
                    break;
                case  10 :
                    attIdx = b.a("", "priority");
                    if (attIdx >= 0) {
                        b.a(attIdx);
                        b.c().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    c = 13;
                    continue;
                case  12 :
                    if (("priority" == ___local)&&("" == ___uri)) {
                        c = 13;
                        return ;
                    }
                    break;
                case  13 :
                    attIdx = b.a("", "network");
                    if (attIdx >= 0) {
                        setNetwork(b.b(attIdx));
                        c = 16;
                        continue;
                    }
                    c = 16;
                    continue;
                case  15 :
                    if (("network" == ___local)&&("" == ___uri)) {
                        c = 16;
                        return ;
                    }
                    break;
                case  16 :
                    attIdx = b.a("", "delivery-method");
                    if (attIdx >= 0) {
                        b.a(attIdx);
                        b.c().leaveAttribute(___uri, ___local, ___qname);
                        return ;
                    }
                    c = 19;
                    continue;
                case  18 :
                    if (("delivery-method" == ___local)&&("" == ___uri)) {
                        c = 19;
                        return ;
                    }
                    break;
                case  20 :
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
            int attIdx;
            while (true) {
                switch (c) {
                    case  1 :
                        attIdx = b.a("", "network-required");
                        if (attIdx >= 0) {
                            b.a(attIdx);
                            b.c().text(value);
                            return ;
                        }
                        c = 4;
                        continue;
                    case  2 :
                        if (QualityOfServiceImpl.getNetworkRequiredDatatype1().isValid(value, null)) {
                            setNetworkRequiredByType1(value);
                            c = 3;
                            return ;
                        } else {
                            if (QualityOfServiceImpl.getNetworkRequiredDatatype2().isValid(value, null)) {
                                setNetworkRequiredByType2(value);
                                c = 3;
                                return ;
                            } else {
                                return ;
                            }
                        }
                    case  4 :
                        attIdx = b.a("", "bearer-required");
                        if (attIdx >= 0) {
                            b.a(attIdx);
                            b.c().text(value);
                            return ;
                        }
                        c = 7;
                        continue;
                    case  5 :
                        if (QualityOfServiceImpl.getBearerRequiredDatatype1().isValid(value, null)) {
                            setBearerRequiredByType1(value);
                            c = 6;
                            return ;
                        } else {
                            if (QualityOfServiceImpl.getBearerRequiredDatatype2().isValid(value, null)) {
                                setBearerRequiredByType2(value);
                                c = 6;
                                return ;
                            } else {
                                return ;
                            }
                        }
                    case  7 :
                        attIdx = b.a("", "bearer");
                        if (attIdx >= 0) {
                            setBearer(b.b(attIdx));
                            c = 10;
                            continue;
                        }
                        c = 10;
                        continue;
                    case  8 :
                        setBearer(value);
                        c = 9;
                        return ;
                    case  10 :
                        attIdx = b.a("", "priority");
                        if (attIdx >= 0) {
                            b.a(attIdx);
                            b.c().text(value);
                            return ;
                        }
                        c = 13;
                        continue;
                    case  11 :
                        if (QualityOfServiceImpl.getPriorityDatatype1().isValid(value, null)) {
                            setPriorityByType1(value);
                            c = 12;
                            return ;
                        } else {
                            if (QualityOfServiceImpl.getPriorityDatatype2().isValid(value, null)) {
                                setPriorityByType2(value);
                                c = 12;
                                return ;
                            } else {
                                if (QualityOfServiceImpl.getPriorityDatatype3().isValid(value, null)) {
                                    setPriorityByType3(value);
                                    c = 12;
                                    return ;
                                } else {
                                    return ;
                                }
                            }
                        }
                    case  13 :
                        attIdx = b.a("", "network");
                        if (attIdx >= 0) {
                            setNetwork(b.b(attIdx));
                            c = 16;
                            continue;
                        }
                        c = 16;
                        continue;
                    case  14 :
                        setNetwork(value);
                        c = 15;
                        return ;
                    case  16 :
                        attIdx = b.a("", "delivery-method");
                        if (attIdx >= 0) {
                            b.a(attIdx);
                            b.c().text(value);
                            return ;
                        }
                        c = 19;
                        continue;
                    case  17 :
                        if (QualityOfServiceImpl.getDeliveryMethodDatatype1().isValid(value, null)) {
                            setDeliveryMethodByType1(value);
                            c = 18;
                            return ;
                        } else {
                            if (QualityOfServiceImpl.getDeliveryMethodDatatype2().isValid(value, null)) {
                                setDeliveryMethodByType2(value);
                                c = 18;
                                return ;
                            } else {
                                if (QualityOfServiceImpl.getDeliveryMethodDatatype3().isValid(value, null)) {
                                    setDeliveryMethodByType3(value);
                                    c = 18;
                                    return ;
                                } else {
                                    if (QualityOfServiceImpl.getDeliveryMethodDatatype4().isValid(value, null)) {
                                        setDeliveryMethodByType4(value);
                                        c = 18;
                                        return ;
                                    } else {
                                        return ;
                                    }
                                }
                            }
                        }
                    case  20 :
                        revertToParentFromText(value);
                        return ;
                    default:
                        return ;
                }
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
            return ;
        }
    }

    public Object owner() {
        return(impl) ;
    }

    private void setBearerRequiredByType1(String value)
        throws SAXException
    {
        try {
            impl.bearerRequired = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setBearerRequiredByType2(String value)
        throws SAXException
    {
        try {
            impl.bearerRequired = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setPriorityByType1(String value)
        throws SAXException
    {
        try {
            impl.priority = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setPriorityByType2(String value)
        throws SAXException
    {
        try {
            impl.priority = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setPriorityByType3(String value)
        throws SAXException
    {
        try {
            impl.priority = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setDeliveryMethodByType1(String value)
        throws SAXException
    {
        try {
            impl.deliveryMethod = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setDeliveryMethodByType2(String value)
        throws SAXException
    {
        try {
            impl.deliveryMethod = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setDeliveryMethodByType3(String value)
        throws SAXException
    {
        try {
            impl.deliveryMethod = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setDeliveryMethodByType4(String value)
        throws SAXException
    {
        try {
            impl.deliveryMethod = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setNetworkRequiredByType1(String value)
        throws SAXException
    {
        try {
            impl.networkRequired = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    private void setNetworkRequiredByType2(String value)
        throws SAXException
    {
        try {
            impl.networkRequired = WhiteSpaceProcessor.collapse(value);
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

    public final QualityOfServiceImpl impl;

}
