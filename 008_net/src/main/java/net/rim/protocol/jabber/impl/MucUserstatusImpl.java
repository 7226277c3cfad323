package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MucUserstatusImpl
    extends net.rim.protocol.jabber.impl.MucUserstatusTypeImpl
    implements net.rim.protocol.jabber.MucUserstatus, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    public final static java.lang.Class jaxbVersion = JAXBVersion.class;
    private static com.sun.msv.grammar.Grammar grammar;

    private final static java.lang.Class interfaceClass() {
        return net.rim.protocol.jabber.MucUserstatus.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://jabber.org/protocol/muc#user";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "status";
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context) {
        return new MucUserstatusImpl.Unmarshaller(this, context);
    }

    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer target)
        throws org.xml.sax.SAXException
    {
        target.startElement("http://jabber.org/protocol/muc#user", "status");
        super.serializeURIs(target);
        target.endNamespaceDecls();
        super.serializeAttributes(target);
        target.endAttributes();
        super.serializeBody(target);
        target.endElement();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer target)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer target)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return net.rim.protocol.jabber.MucUserstatus.class;
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (grammar == null) {
            grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    public static class Unmarshaller
        extends net.rim.protocol.jabber.impl.MucUserstatusTypeImpl.Unmarshaller
    {

        public Unmarshaller(MucUserstatusImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context) {
            super(impl, context);
        }

        public Unmarshaller(MucUserstatusImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext context, int startState) {
            this(impl, context);
            state = startState;
        }

    }

    /**
     * Unmarshaller for the muc#user "status" element. The "code" attribute is
     * handed over to a {@link MucUserstatusTypeImpl.Unmarshaller}.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {
        private final MucUserstatusImpl statusImpl;

        public Unmarshaller(MucUserstatusImpl statusImpl, UnmarshallingContext context) {
            super(context, "----");
            this.statusImpl = statusImpl;
        }

        protected Unmarshaller(MucUserstatusImpl statusImpl, UnmarshallingContext context, int state) {
            this(statusImpl, context);
            this.state = state;
        }

        public Object owner() {
            return statusImpl;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            switch (this.state) {
            case  0 :
                // == compares references, so this matches only when the parser passes the same
                // interned instances as these literals. Equal but distinct strings fall through to the
                // base class.
                if (("status" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                    context.pushAttributes(__atts, false);
                    this.state = 1;
                    return ;
                }
                break;
            case  3 :
                this.enterChild(___uri, ___local, ___qname, __atts);
                return ;
            case  1 :
                int idx = context.getAttribute("", "code");
                if (idx >= 0) {
                    context.consumeAttribute(idx);
                    // In state 1 the code attribute is consumed before any other event is handled.
                    // After that, the pending event is forwarded to whichever handler is now current.
                    // Without a code attribute, the event goes to the base class.
                    context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                    return ;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (this.state) {
            case  2 :
                if (("status" == ___local)&&("http://jabber.org/protocol/muc#user" == ___uri)) {
                    // This balances the pushAttributes at the start tag. In state 3 every later event
                    // is passed on through the child-delegation calls.
                    context.popAttributes();
                    this.state = 3;
                    return ;
                }
                break;
            case  3 :
                this.leaveChild(___uri, ___local, ___qname);
                return ;
            case  1 :
                int idx = context.getAttribute("", "code");
                if (idx >= 0) {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                    return ;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (this.state) {
            case  3 :
                this.enterChildAttribute(___uri, ___local, ___qname);
                return ;
            case  1 :
                if ((("code" == ___local)&&("" == ___uri))) {
                    // statusImpl is passed in as a MucUserstatusTypeImpl, so the code the child parses
                    // is written onto this same object. When the child returns, this handler resumes
                    // in state 2.
                    this.pushChildHandler(new MucUserstatusTypeImpl.Unmarshaller(statusImpl, context), 2, ___uri, ___local, ___qname);
                    return ;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch (this.state) {
            case  3 :
                this.leaveChildAttribute(___uri, ___local, ___qname);
                return ;
            case  1 :
                int idx = context.getAttribute("", "code");
                if (idx >= 0) {
                    context.consumeAttribute(idx);
                    context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                    return ;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
            throws SAXException
        {
            try {
                switch (this.state) {
                case  1 :
                    int idx = context.getAttribute("", "code");
                    if (idx >= 0) {
                        context.consumeAttribute(idx);
                        context.getCurrentHandler().text(value);
                        return ;
                    }
                    break;
                case  3 :
                    handleChildText(value);
                    return ;
                }
                // Text in states 0 and 2 is ignored.
                return ;
            } catch (RuntimeException e) {
                handleFallbackText(value, e);
                return ;
            }
        }

    }

}
