package net.rim.protocol.jabber.impl;

public class StanzasconflictImpl$Unmarshaller
        extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl {

    public StanzasconflictImpl$Unmarshaller(net.rim.protocol.jabber.impl.StanzasconflictImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        super(context, "----");
        this.impl = impl;
    }

    public StanzasconflictImpl$Unmarshaller(net.rim.protocol.jabber.impl.StanzasconflictImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int state) {
        this(impl, context);
        $_ngcc_current_state = state;
    }

    public java.lang.Object owner() {
        return impl;
    }
    public void enterElement(java.lang.String $__uri, java.lang.String $__local, java.lang.String $__qname, org.xml.sax.Attributes $attrs)
            throws org.xml.sax.SAXException {
        switch ($_ngcc_current_state) {
            case 0:
                if ("conflict" == $__local && "" == $__uri) {

                    context.pushAttributes($attrs, true);

                    $_ngcc_current_state = 1;
                    return;
                }
                break;
            case 3:
                revertToParentFromEnterElement($__uri, $__local, $__qname, $attrs);
                return;
        }
        super.enterElement($__uri, $__local, $__qname, $attrs);
    }
    public void leaveElement(java.lang.String $__uri, java.lang.String $__local, java.lang.String $__qname)
            throws org.xml.sax.SAXException {
        switch ($_ngcc_current_state) {
            case 2:
                if ("conflict" == $__local && "" == $__uri) {

                    context.popAttributes();

                    $_ngcc_current_state = 3;
                    return;
                }
                break;
            case 3:
                revertToParentFromLeaveElement($__uri, $__local, $__qname);
                return;
        }
        super.leaveElement($__uri, $__local, $__qname);
    }
    public void enterAttribute(java.lang.String $__uri, java.lang.String $__local, java.lang.String $__qname)
            throws org.xml.sax.SAXException {
        switch ($_ngcc_current_state) {
            case 3:
                revertToParentFromEnterAttribute($__uri, $__local, $__qname);
                return;
            default:
                super.enterAttribute($__uri, $__local, $__qname);
        }
    }
    public void leaveAttribute(java.lang.String $__uri, java.lang.String $__local, java.lang.String $__qname)
            throws org.xml.sax.SAXException {
        switch ($_ngcc_current_state) {
            case 3:
                revertToParentFromLeaveAttribute($__uri, $__local, $__qname);
                return;
            default:
                super.leaveAttribute($__uri, $__local, $__qname);
        }
    }
    public void handleText(final java.lang.String value)
            throws org.xml.sax.SAXException {
        try {
            switch ($_ngcc_current_state) {
                case 1:
                    {
                        {

                            try {
                                impl.value = value;
                            } catch (java.lang.Exception e) {
                                handleParseConversionException(e);
                            }
                        }

                        $_ngcc_current_state = 2;
                    }
                    return;
                case 3:
                    revertToParentFromText(value);
                    return;
            }
        } catch (java.lang.RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }
    public final net.rim.protocol.jabber.impl.StanzasconflictImpl impl;
}
