package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsconnectionTimeoutImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
    /** Creates a new instance of Unmarshaller */
    public StreamsconnectionTimeoutImpl$Unmarshaller(final StreamsconnectionTimeoutImpl outer, final UnmarshallingContext context) {
        super(context, "----");
        this.outer = outer;
    }

    public StreamsconnectionTimeoutImpl$Unmarshaller(final StreamsconnectionTimeoutImpl outer, final UnmarshallingContext context, final int startState) {
        this(outer, context);
        this.state = startState;
    }

    public Object owner() {
        return this.outer;
    }

    public void enterElement(final String namespace, final String local, final String qname, final Attributes atts) throws SAXException {
        switch(this.state) {
        case 0:
            if (("connection-timeout" == local && "" == namespace)) {
                this.context.pushAttributes(atts, true);
                this.state = 1;
                return;
            }
            break;

        case 3:
            this.revertToParentFromEnterElement(namespace, local, qname, atts);
            return;
        }
        super.enterElement(namespace, local, qname, atts);
    }

    public void leaveElement(final String namespace, final String local, final String qname) throws SAXException {
        switch(this.state) {
        case 2:
            if (("connection-timeout" == local && "" == namespace)) {
                this.context.popAttributes();
                this.state = 3;
                return;
            }
            break;

        case 3:
            this.revertToParentFromLeaveElement(namespace, local, qname);
            return;
        }
        super.leaveElement(namespace, local, qname);
    }

    public void enterAttribute(final String namespace, final String local, final String qname) throws SAXException {
        switch(this.state) {
        case 3:
            this.revertToParentFromEnterAttribute(namespace, local, qname);
            return;

        default:
            super.enterAttribute(namespace, local, qname);
            return;
        }
    }

    public void leaveAttribute(final String namespace, final String local, final String qname) throws SAXException {
        switch(this.state) {
        case 3:
            this.revertToParentFromLeaveAttribute(namespace, local, qname);
            return;

        default:
            super.leaveAttribute(namespace, local, qname);
            return;
        }
    }

    public void handleText(final String value) throws SAXException {
        try {
            switch(this.state) {
            case 1:
                this.storeConnectionTimeout(value);
                this.state = 2;
                break;

            case 3:
                this.revertToParentFromText(value);
                break;
            }
        } catch (RuntimeException e) {
            this.handleUnexpectedTextException(value, e);
        }
    }

    private void storeConnectionTimeout(final String value) throws SAXException {
        try {
            this.outer.connectionTimeout = value;
        } catch (Exception e) {
            this.handleParseConversionException(e);
        }
    }

    public final StreamsconnectionTimeoutImpl outer;
}
