package net.rim.protocol.servicebookpusher.sbp10.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fills one LengthFieldSizeImpl from SAX events. The state runs 0 (before the start tag), then 1
 * (inside, awaiting text), then 2 (text taken, awaiting the end tag), then 3 (element closed). In
 * state 3 every event goes to $Vzz, xVzz, Zyzz, Wyzz or zyzz.
 */
public class LengthFieldSizeImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
    private final LengthFieldSizeImpl lengthFieldSize;

    public LengthFieldSizeImpl$Unmarshaller(final LengthFieldSizeImpl lengthFieldSize, final UnmarshallingContext context) {
        super(context, "----");
        this.lengthFieldSize = lengthFieldSize;
    }

    /**
     * Starts the machine at state n instead of the default.
     */
    protected LengthFieldSizeImpl$Unmarshaller(final LengthFieldSizeImpl lengthFieldSize, final UnmarshallingContext context, final int n) {
        this(lengthFieldSize, context);
        super.state = n;
    }

    @Override
    public Object owner() {
        return this.lengthFieldSize;
    }

    public void enterElement(final String s, final String s2, final String s3, final Attributes attributes) throws SAXException {
        switch (super.state) {
            case 0: {
                // Names are compared by reference, so only the same String instances as these
                // literals match. An equal but distinct string falls through to
                // super.enterElement.
                if ("LengthFieldSize" == s2) {
                    if ("http://www.blackberry.net" == s) {
                        // Attributes pushed here are popped at the matching end tag in state 2,
                        // and the two calls must stay paired.
                        super.context.pushAttributes(attributes, true);
                        super.state = 1;
                        return;
                    }
                }
                break;
            }
            case 3: {
                this.$Vzz(s, s2, s3, attributes);
                return;
            }
        }
        super.enterElement(s, s2, s3, attributes);
    }

    public void leaveElement(final String s, final String s2, final String s3) throws SAXException {
        switch (super.state) {
            case 2: {
                if ("LengthFieldSize" == s2) {
                    if ("http://www.blackberry.net" == s) {
                        super.context.popAttributes();
                        super.state = 3;
                        return;
                    }
                }
                break;
            }
            case 3: {
                this.xVzz(s, s2, s3);
                return;
            }
        }
        super.leaveElement(s, s2, s3);
    }

    public void enterAttribute(final String s, final String s2, final String s3) throws SAXException {
        if (super.state == 3) {
            this.Zyzz(s, s2, s3);
            return;
        }
        super.enterAttribute(s, s2, s3);
    }

    public void leaveAttribute(final String s, final String s2, final String s3) throws SAXException {
        if (super.state == 3) {
            this.Wyzz(s, s2, s3);
            return;
        }
        super.leaveAttribute(s, s2, s3);
    }

    public void handleText(String s) throws SAXException {
        try {
            switch (super.state) {
                case 1: {
                    // Only the first text event in state 1 is stored. Text arriving in state 0 or
                    // 2 is dropped without error.
                    this.setLengthValue(s);
                    super.state = 2;
                    break;
                }
                case 3: {
                    this.zyzz(s);
                    break;
                }
            }
        }
        catch (RuntimeException ex) {
            // Runtime failures from either branch go to ywzz together with the text that caused
            // them.
            this.ywzz(s, ex);
        }
    }

    private void setLengthValue(final String attribute) throws SAXException {
        try {
            this.lengthFieldSize.value = attribute;
        }
        catch (Exception ex) {
            this.yYzz(ex);
        }
    }
}
