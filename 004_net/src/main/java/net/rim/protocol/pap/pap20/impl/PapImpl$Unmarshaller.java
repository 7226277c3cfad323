package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// State machine unmarshalling a <pap> element; states that consume an attribute
// move on and re-dispatch the same event.
public class PapImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * Object whose fields this handler fills in; owner() returns it.
     */
    private final PapImpl impl;

    public PapImpl$Unmarshaller(PapImpl impl, UnmarshallingContext context) {
        super(context, "-------");
        this.impl = impl;
    }

    /**
     * Lets a handler start directly in a given state instead of at the opening tag.
     */
    protected PapImpl$Unmarshaller(PapImpl impl, UnmarshallingContext context, int state) {
        this(impl, context);
        this.state = state;
    }

    public Object owner() {
        return impl;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        // A case that ends in continue changes state and runs the switch again on the same event.
        // A break passes the event to the superclass handler.
        while (true) {
            switch (state) {
                // State 1: product-name is optional and is read from the attributes pushed in
                // state 0. Whether it is present or not, the handler moves to 4 and the same start
                // tag is then matched against the message children.
                case 1:
                    int i = context.getAttribute("", "product-name");
                    if (i >= 0) {
                        setProductName(context.eatAttribute(i));
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                case 0:
                    // Names are compared with ==, so they match only when they are the same String
                    // instances as these literals; an equal but distinct string fails. The empty
                    // URI means <pap> has no namespace.
                    if (("pap" == ___local)&&("" == ___uri)) {
                        // The push made here is balanced by the pop at </pap>. States 1 to 3 read
                        // product-name from this pushed set.
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return ;
                    }
                    break;
                // State 6: <pap> is complete, so every later event goes back to the parent
                // handler.
                case 6:
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return ;
                // State 4: exactly one message child is accepted. Each branch stores the spawned
                // child in impl.message and sets this handler to state 5. An unknown name breaks
                // to the superclass.
                case 4:
                    if (("push-message" == ___local)&&("" == ___uri)) {
                        // Each Class is loaded by name on first use and cached in a static field
                        // of PapImpl; later calls reuse the cached value.
                        impl.message = ((PushMessageImpl) spawnChildFromEnterElement((((PapImpl.pushMessageClass == null)?(PapImpl.pushMessageClass = PapImpl.loadClass("net.rim.protocol.pap.pap20.impl.PushMessageImpl")):PapImpl.pushMessageClass)), 5, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    if (("push-response" == ___local)&&("" == ___uri)) {
                        impl.message = ((PushResponseImpl) spawnChildFromEnterElement((((PapImpl.pushResponseClass == null)?(PapImpl.pushResponseClass = PapImpl.loadClass("net.rim.protocol.pap.pap20.impl.PushResponseImpl")):PapImpl.pushResponseClass)), 5, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    if (("cancel-message" == ___local)&&("" == ___uri)) {
                        impl.message = ((CancelMessageImpl) spawnChildFromEnterElement((((PapImpl.cancelMessageClass == null)?(PapImpl.cancelMessageClass = PapImpl.loadClass("net.rim.protocol.pap.pap20.impl.CancelMessageImpl")):PapImpl.cancelMessageClass)), 5, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    if (("cancel-response" == ___local)&&("" == ___uri)) {
                        impl.message = ((CancelResponseImpl) spawnChildFromEnterElement((((PapImpl.cancelResponseClass == null)?(PapImpl.cancelResponseClass = PapImpl.loadClass("net.rim.protocol.pap.pap20.impl.CancelResponseImpl")):PapImpl.cancelResponseClass)), 5, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    if (("resultnotification-message" == ___local)&&("" == ___uri)) {
                        impl.message = ((ResultnotificationMessageImpl) spawnChildFromEnterElement((((PapImpl.resultnotificationMessageClass == null)?(PapImpl.resultnotificationMessageClass = PapImpl.loadClass("net.rim.protocol.pap.pap20.impl.ResultnotificationMessageImpl")):PapImpl.resultnotificationMessageClass)), 5, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    if (("resultnotification-response" == ___local)&&("" == ___uri)) {
                        impl.message = ((ResultnotificationResponseImpl) spawnChildFromEnterElement((((PapImpl.resultnotificationResponseClass == null)?(PapImpl.resultnotificationResponseClass = PapImpl.loadClass("net.rim.protocol.pap.pap20.impl.ResultnotificationResponseImpl")):PapImpl.resultnotificationResponseClass)), 5, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    if (("statusquery-message" == ___local)&&("" == ___uri)) {
                        impl.message = ((StatusqueryMessageImpl) spawnChildFromEnterElement((((PapImpl.statusqueryMessageClass == null)?(PapImpl.statusqueryMessageClass = PapImpl.loadClass("net.rim.protocol.pap.pap20.impl.StatusqueryMessageImpl")):PapImpl.statusqueryMessageClass)), 5, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    if (("statusquery-response" == ___local)&&("" == ___uri)) {
                        impl.message = ((StatusqueryResponseImpl) spawnChildFromEnterElement((((PapImpl.statusqueryResponseClass == null)?(PapImpl.statusqueryResponseClass = PapImpl.loadClass("net.rim.protocol.pap.pap20.impl.StatusqueryResponseImpl")):PapImpl.statusqueryResponseClass)), 5, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    if (("ccq-message" == ___local)&&("" == ___uri)) {
                        impl.message = ((CcqMessageImpl) spawnChildFromEnterElement((((PapImpl.ccqMessageClass == null)?(PapImpl.ccqMessageClass = PapImpl.loadClass("net.rim.protocol.pap.pap20.impl.CcqMessageImpl")):PapImpl.ccqMessageClass)), 5, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    if (("ccq-response" == ___local)&&("" == ___uri)) {
                        impl.message = ((CcqResponseImpl) spawnChildFromEnterElement((((PapImpl.ccqResponseClass == null)?(PapImpl.ccqResponseClass = PapImpl.loadClass("net.rim.protocol.pap.pap20.impl.CcqResponseImpl")):PapImpl.ccqResponseClass)), 5, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    if (("badmessage-response" == ___local)&&("" == ___uri)) {
                        impl.message = ((BadmessageResponseImpl) spawnChildFromEnterElement((((PapImpl.badmessageResponseClass == null)?(PapImpl.badmessageResponseClass = PapImpl.loadClass("net.rim.protocol.pap.pap20.impl.BadmessageResponseImpl")):PapImpl.badmessageResponseClass)), 5, ___uri, ___local, ___qname, __atts));
                        return ;
                    }
                    break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }

    /**
     * WhiteSpaceProcessor.replace turns each tab, CR and LF into a space, so "Push\tServer"
     * becomes "Push Server". Any exception goes to reportException and does not escape directly.
     */
    private void setProductName(String value) throws SAXException {
        try {
            impl.productName = WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
            reportException(e);
        }
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                // Same as in enterElement: an element that closes while still in state 1 still
                // consumes product-name first.
                case 1:
                    int i = context.getAttribute("", "product-name");
                    if (i >= 0) {
                        setProductName(context.eatAttribute(i));
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                // State 5: only the matching </pap> completes the element. State 4 has no case
                // here, so closing <pap> before any message child falls to the superclass.
                case 5:
                    if (("pap" == ___local)&&("" == ___uri)) {
                        context.popAttributes();
                        state = 6;
                        return ;
                    }
                    break;
                case 6:
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                // A separate attribute event for product-name moves to 2, where its value arrives
                // as text. Any other attribute skips to 4 and is dispatched again.
                case 1:
                    if (("product-name" == ___local)&&("" == ___uri)) {
                        state = 2;
                        return ;
                    }
                    state = 4;
                    continue;
                case 6:
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        while (true) {
            switch (state) {
                case 1:
                    int i = context.getAttribute("", "product-name");
                    if (i >= 0) {
                        setProductName(context.eatAttribute(i));
                        state = 4;
                        continue;
                    }
                    state = 4;
                    continue;
                // State 3 closes the product-name attribute that was opened in state 2.
                case 3:
                    if (("product-name" == ___local)&&("" == ___uri)) {
                        state = 4;
                        return ;
                    }
                    break;
                case 6:
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return ;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        // Only state 2 uses text, as the product-name value. States with no case drop the text
        // silently.
        try {
            while (true) {
                switch (state) {
                    case 6:
                        revertToParentFromText(value);
                        return ;
                    case 1:
                        int i = context.getAttribute("", "product-name");
                        if (i >= 0) {
                            setProductName(context.eatAttribute(i));
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case 2:
                        setProductName(value);
                        state = 3;
                        return ;
                }
                return ;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

}
