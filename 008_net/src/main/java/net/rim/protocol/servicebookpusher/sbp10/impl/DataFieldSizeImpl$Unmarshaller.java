package net.rim.protocol.servicebookpusher.sbp10.impl;

public class DataFieldSizeImpl$Unmarshaller
    extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{

    public final DataFieldSizeImpl dataFieldSize;

    public DataFieldSizeImpl$Unmarshaller(DataFieldSizeImpl dataFieldSize, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        this.dataFieldSize = dataFieldSize;
    }

    public DataFieldSizeImpl$Unmarshaller(DataFieldSizeImpl dataFieldSize, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
        this(dataFieldSize, context);
        state = startState;
    }

    public Object owner() {
        return dataFieldSize;
    }

    @Override
    public void enterElement(String ___uri, String ___local, String ___qname, org.xml.sax.Attributes __atts)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case  0 :
                if (("DataFieldSize" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                    context.pushAttributes(__atts, true);
                    state = 1;
                    return ;
                }
                break;
            case  3 :
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return ;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
    }

    @Override
    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case  2 :
                if (("DataFieldSize" == ___local)&&("http://www.blackberry.net" == ___uri)) {
                    context.popAttributes();
                    state = 3;
                    return ;
                }
                break;
            case  3 :
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return ;
        }
        super.leaveElement(___uri, ___local, ___qname);
    }

    @Override
    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.enterAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws org.xml.sax.SAXException
    {
        switch (state) {
            case  3 :
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return ;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
    }

    @Override
    public void handleText(String value)
        throws org.xml.sax.SAXException
    {
        try {
            switch (state) {
                case  1 :
                    setValue(value);
                    state = 2;
                    return ;
                case  3 :
                    revertToParentFromText(value);
                    return ;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    private void setValue(String newValue)
        throws org.xml.sax.SAXException
    {
        try {
            dataFieldSize.value = newValue;
        } catch (Exception e) {
            handleParseConversionException(e);
        }
    }

}
