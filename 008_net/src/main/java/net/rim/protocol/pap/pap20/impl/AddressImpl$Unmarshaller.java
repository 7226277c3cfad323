package net.rim.protocol.pap.pap20.impl;

/**
 * This class is referenced by AddressImpl#createUnmarshaller(UnmarshallingContext)
 */
public class AddressImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{


    public AddressImpl$Unmarshaller(net.rim.protocol.pap.pap20.impl.AddressImpl owner, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "------");
        this.addressImpl = owner;
    }

    public AddressImpl$Unmarshaller(net.rim.protocol.pap.pap20.impl.AddressImpl owner, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
        this(owner,context);
        state = startState;
    }

    public java.lang.Object owner() {
        return addressImpl;
    }

    public final net.rim.protocol.pap.pap20.impl.AddressImpl addressImpl;

    public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        int ___vindex;
        loop:
        while (true) {
            switch (state) {
                case  1:
                    ___vindex = ___context.getAttribute("" , "address-value");
                    if (___vindex>=0) {
                        setAddressValue(___context.eatAttribute(___vindex));
                        state = 4;
                        continue loop;
                    }
                    break loop;
                case  0:
                    if ((("address" == ___local)&&("" == ___uri))) {
                        ___context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break loop;
                case  5:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
            }
            break;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    private void setAddressValue(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            addressImpl.address = ((java.lang.String) com.sun.xml.bind.WhiteSpaceProcessor.replace(((java.lang.String) value)));
        } catch (java.lang.Exception e) {
            handleParseConversionException(e);
        }
    }

    public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        int ___vindex;
        loop:
        while (true) {
            switch (state) {
                case  1:
                    ___vindex = ___context.getAttribute("" , "address-value");
                    if (___vindex>=0) {
                        setAddressValue(___context.eatAttribute(___vindex));
                        state = 4;
                        continue loop;
                    }
                    break loop;
                case  4:
                    if ((("address" == ___local)&&("" == ___uri))) {
                        ___context.popAttributes();
                        state = 5;
                        return ;
                    }
                    break loop;
                case  5:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            break;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case  1:
                if ((("address-value" == ___local)&&("" == ___uri))) {
                    state = 2;
                    return ;
                }
                break;
            case  5:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
            case  0:
            case  4:
                break;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
        throws org.xml.sax.SAXException
    {
        int ___vindex;
        loop:
        while (true) {
            switch (state) {
                case  1:
                    ___vindex = ___context.getAttribute("" , "address-value");
                    if (___vindex>=0) {
                        setAddressValue(___context.eatAttribute(___vindex));
                        state = 4;
                        continue loop;
                    }
                    break loop;
                case  3:
                    if ((("address-value" == ___local)&&("" == ___uri))) {
                        state = 4;
                        return ;
                    }
                    break loop;
                case  5:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            break;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    public void handleText(java.lang.String value)
        throws org.xml.sax.SAXException
    {
        try {
            int ___vindex;
            loop:
            while (true) {
                switch (state) {
                    case  1:
                        ___vindex = ___context.getAttribute("" , "address-value");
                        if (___vindex>=0) {
                            setAddressValue(___context.eatAttribute(___vindex));
                            state = 4;
                            continue loop;
                        }
                        break loop;
                    case  2:
                        {
                            setAddressValue(value);
                            state = 3;
                            return ;
                        }
                    case  5:
                        revertToParentFromText(value);
                        return ;
                }
                break;
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

}
