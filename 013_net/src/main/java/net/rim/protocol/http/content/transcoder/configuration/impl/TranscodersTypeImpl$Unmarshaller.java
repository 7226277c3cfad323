/*
 * Fills the transcoder list of a TranscodersTypeImpl from a run of transcoder elements. Each
 * transcoder start tag in state 0 or 1 spawns a child that builds a TranscoderImpl, and the
 * returned object is appended to getTranscoderList(), so the list order follows document order.
 * The first event in state 1 that is not a transcoder start tag ends the run by reverting control
 * to the parent handler. State 0 is only a starting point: the handlers switch it to 1 and loop
 * back through the switch.
 */
package net.rim.protocol.http.content.transcoder.configuration.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TranscodersTypeImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public TranscodersTypeImpl$Unmarshaller(TranscodersTypeImpl transcodersTypeImpl, UnmarshallingContext context) {
        super(context, "----");
        this.transcodersTypeImpl = transcodersTypeImpl;
    }

    protected TranscodersTypeImpl$Unmarshaller(TranscodersTypeImpl transcodersTypeImpl, UnmarshallingContext context, int state) {
        this(transcodersTypeImpl, context);
        super.state = state;
    }

    public Object owner() {
        return transcodersTypeImpl;
    }

    public void enterElement(String ___uri, String local, String qname, Attributes atts)
            throws SAXException {
        while (true) {
            switch (state) {
                case 2:
                    if (("transcoder-name" == local) && ("http://www.blackberry.net" == ___uri)) {
                        // In state 2 a transcoder-name element spawns a TranscoderTypeImpl child
                        // and adds its result to the same list, naming 3 as the follow-on state;
                        // state 3's leaveElement case then expects the closing transcoder tag
                        // before returning to 1.
                        transcodersTypeImpl.getTranscoderList().add((TranscoderTypeImpl) spawnChildFromEnterElement(TranscoderTypeImpl.class, 3, ___uri, local, qname, atts));
                        return;
                    } else {
                        super.enterElement(___uri, local, qname, atts);
                        return;
                    }
                case 1:
                    if (("transcoder" == local) && ("http://www.blackberry.net" == ___uri)) {
                        // The child object returned by spawnChildFromEnterElement is cast and
                        // appended; with 1 as the follow-on state, this handler is ready for the
                        // next sibling, so three consecutive transcoder elements add three list
                        // entries.
                        transcodersTypeImpl.getTranscoderList().add((TranscoderImpl) spawnChildFromEnterElement(TranscoderImpl.class, 1, ___uri, local, qname, atts));
                        return;
                    } else {
                        if (("transcoder" == local) && ("http://www.blackberry.net" == ___uri)) {
                            context.pushAttributes(atts, false);
                            state = 2;
                            return;
                        } else {
                            // Any other element start ends this list, and the event is replayed to
                            // the parent handler.
                            revertToParentFromEnterElement(___uri, local, qname, atts);
                            return;
                        }
                    }
                case 0:
                    break;
                default:
                    super.enterElement(___uri, local, qname, atts);
                    return;
            }
            // State 0: handle the element here, otherwise retry in state 1.
            if (("transcoder" == local) && ("http://www.blackberry.net" == ___uri)) {
                transcodersTypeImpl.getTranscoderList().add((TranscoderImpl) spawnChildFromEnterElement(TranscoderImpl.class, 1, ___uri, local, qname, atts));
                return;
            } else {
                if (("transcoder" == local) && ("http://www.blackberry.net" == ___uri)) {
                    context.pushAttributes(atts, false);
                    state = 2;
                    return;
                } else {
                    // No transcoder element is found here, so the element is re-examined under
                    // state 1, where it reverts to the parent.
                    state = 1;
                    continue;
                }
            }
        }
    }

    public void leaveElement(String ___uri, String local, String qname)
            throws SAXException {
        while (true) {
            switch (state) {
                case 3:
                    if (("transcoder" == local) && ("http://www.blackberry.net" == ___uri)) {
                        context.popAttributes();
                        state = 1;
                        return;
                    } else {
                        super.leaveElement(___uri, local, qname);
                        return;
                    }
                case 1:
                    // An end tag in state 1 closes the enclosing element, such as transcoders;
                    // reverting replays it to the parent, whose state 2 case pops the attributes
                    // and finishes.
                    revertToParentFromLeaveElement(___uri, local, qname);
                    return;
                case 0:
                    // State 0 is promoted to 1 and the event rerun, so an empty list, where the
                    // end tag comes right after the start, still reverts to the parent.
                    state = 1;
                    continue;
            }
            super.leaveElement(___uri, local, qname);
            return;
        }
    }

    public void enterAttribute(String ___uri, String local, String qname)
            throws SAXException {
        while (true) {
            switch (state) {
                case 1:
                    revertToParentFromEnterAttribute(___uri, local, qname);
                    return;
                case 0:
                    state = 1;
                    continue;
            }
            super.enterAttribute(___uri, local, qname);
            return;
        }
    }

    public void leaveAttribute(String ___uri, String local, String qname)
            throws SAXException {
        while (true) {
            switch (state) {
                case 1:
                    revertToParentFromLeaveAttribute(___uri, local, qname);
                    return;
                case 0:
                    state = 1;
                    continue;
            }
            super.leaveAttribute(___uri, local, qname);
            return;
        }
    }

    public void handleText(String value)
            throws SAXException {
        try {
            while (true) {
                switch (state) {
                    case 1:
                        revertToParentFromText(value);
                        return;
                    case 0:
                        state = 1;
                        continue;
                }
                // Text in states 2 and 3 leaves the loop unhandled and is dropped.
                break;
            }
        } catch (RuntimeException e) {
            handleUnexpectedTextException(value, e);
        }
    }

    /**
     * The object that receives every spawned child result in its transcoder list; owner() returns
     * it.
     */
    private final TranscodersTypeImpl transcodersTypeImpl;

}
