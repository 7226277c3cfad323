package net.rim.protocol.jabber.impl;

    public class StreamsinvalidXmlImpl$Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {
        
        private final static int ContentHandlerNoOp = 0;
        private final static int BeforeValueElement = 1;
        private final static int AfterValueElement = 2;
        public final StreamsinvalidXmlImpl outer;
        
        public StreamsinvalidXmlImpl$Unmarshaller(StreamsinvalidXmlImpl o, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(context, "----");
            outer = o;
        }
        
        public StreamsinvalidXmlImpl$Unmarshaller(StreamsinvalidXmlImpl o, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(o, context);
            this.state = startState;
        }
        
        public Object owner() {
            return outer;
        }
        
        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case ContentHandlerNoOp:
                    if (("invalid-xml" == ___local)&&("" == ___uri)) {
                        context.pushAttributes(__atts,true);
                        state = BeforeValueElement;
                        return ;
                    }
                    break;
                case 3:
                  revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                  return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }
        
        public void leaveElement(java.lang.String __uri, java.lang.String __local, java.lang.String __qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case AfterValueElement:
                    if (("invalid-xml" == __local)&&("" == __uri)) {
                        context.popAttributes();
                        state = 3;
                        return ;
                    }
                    break;
                case 3:
                  revertToParentFromLeaveElement(__uri, __local, __qname);
                  return;
            }
            super.leaveElement(__uri, __local, __qname);
        }
        
        public void enterAttribute(java.lang.String __uri, java.lang.String __local, java.lang.String __qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 3:
                    revertToParentFromEnterAttribute(__uri, __local, __qname);
                    return ;
                default:
                    super.enterAttribute(__uri, __local, __qname);
                    return ;
            }
        }
        
        public void leaveAttribute(java.lang.String __uri, java.lang.String __local, java.lang.String __qname)
            throws org.xml.sax.SAXException
        {
            switch (state) {
                case 3:
                    revertToParentFromLeaveAttribute(__uri, __local, __qname);
                    return ;
                default:
                    super.leaveAttribute(__uri, __local, __qname);
                    return ;
            }
        }
        
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                switch (state) {
                    case BeforeValueElement:
                        storeValue(value);
                        state = AfterValueElement;
                        return ;
                    case 3:
                        revertToParentFromText(value);
                        return ;
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }
        
        private void storeValue(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                outer.value = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
        
    }
