/*
 * Fills a CancelResponseImpl from a cancel-response element by reacting to SAX-style events
 * through a state machine held in the inherited state field. The start tag's attributes are pushed
 * onto the context, and push-id is taken from them into the response's pushId on the next event.
 * Each cancel-result child is parsed by a spawned CancelResultImpl handler and appended to the
 * response's result list, and the matching end tag pops the attributes. After that, state 6
 * forwards events to the parent handler; events the current state does not expect go to the
 * base-class method.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CancelResponseImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
    /**
     * Object being filled by every stored value and child result; also what owner() reports.
     */
    private final CancelResponseImpl response;
    
    public CancelResponseImpl$Unmarshaller(final CancelResponseImpl response, final UnmarshallingContext context) {
        super(context, "-------");
        this.response = response;
    }
    
    /**
     * Lets a caller start at state n rather than the state set by the base constructor.
     */
    protected CancelResponseImpl$Unmarshaller(final CancelResponseImpl response, final UnmarshallingContext context, final int n) {
        this(response, context);
        this.state = n;
    }
    
    @Override
    public Object owner() {
        return this.response;
    }
    
    @Override
    public void enterElement(final String s, final String s2, final String s3, final Attributes attributes) throws SAXException {
        // A case that updates state and continues re-runs the same event in the new state; break
        // passes the event to the base class.
        while (true) {
            switch (this.state) {
                case 0: {
                    // Only an unqualified cancel-response start tag is accepted in state 0;
                    // pushing its attributes makes push-id readable through the context
                    // afterwards.
                    if ("cancel-response" == s2 && "" == s) {
                        this.context.pushAttributes(attributes, false);
                        this.state = 1;
                        return;
                    }
                    break;
                }
                case 1: {
                    // For <cancel-response push-id="p1"> followed by a cancel-result start tag,
                    // this case finds push-id, stores p1, and moves to 4. The loop then
                    // re-dispatches, so state 4 spawns the result handler for that same event.
                    int attribute;
                    if ((attribute = this.context.getAttribute("", "push-id")) >= 0) {
                        this.storePushId(this.context.eatAttribute(attribute));
                        this.state = 4;
                        continue;
                    }
                    break;
                }
                case 4: {
                    // State 4 requires a cancel-result start tag; any other start tag goes
                    // straight to the base class.
                    if ("cancel-result" == s2 && "" == s) {
                        // 5 is passed as the state to continue in once the child handler finishes,
                        // so later results and the end tag are matched in state 5.
                        this.response.getCancelResultList().add((CancelResultImpl) this.spawnChildFromEnterElement(CancelResultImpl.class, 5, s, s2, s3, attributes));
                        return;
                    }
                    break;
                }
                case 5: {
                    if ("cancel-result" == s2 && "" == s) {
                        this.response.getCancelResultList().add((CancelResultImpl) this.spawnChildFromEnterElement(CancelResultImpl.class, 5, s, s2, s3, attributes));
                        return;
                    }
                    break;
                }
                case 6: {
                    this.revertToParentFromEnterElement(s, s2, s3, attributes);
                    return;
                }
            }
            break;
        }
        super.enterElement(s, s2, s3, attributes);
    }
    
    /**
     * Applies the XML Schema replace rule (tab, CR and LF become spaces) before assigning pushId;
     * conversion failures go to handleParseConversionException.
     */
    private void storePushId(final String s) throws SAXException {
        try {
            this.response.pushId = WhiteSpaceProcessor.replace(s);
        }
        catch (final Exception e) {
            this.handleParseConversionException(e);
        }
    }
    
    @Override
    public void leaveElement(final String s, final String s2, final String s3) throws SAXException {
        while (true) {
            switch (this.state) {
                // An end tag met before push-id was consumed consumes it first, then re-dispatches
                // the end tag in the new state.
                case 1: {
                    int attribute;
                    if ((attribute = this.context.getAttribute("", "push-id")) >= 0) {
                        this.storePushId(this.context.eatAttribute(attribute));
                        this.state = 4;
                        continue;
                    }
                    break;
                }
                case 5: {
                    // The end tag must match cancel-response for the pushed attributes to be
                    // popped; state 6 then routes later events to the parent.
                    if ("cancel-response" == s2 && "" == s) {
                        this.context.popAttributes();
                        this.state = 6;
                        return;
                    }
                    break;
                }
                case 6: {
                    this.revertToParentFromLeaveElement(s, s2, s3);
                    return;
                }
            }
            break;
        }
        super.leaveElement(s, s2, s3);
    }
    
    @Override
    public void enterAttribute(final String s, final String s2, final String s3) throws SAXException {
        // No loop is used because neither case changes state and re-dispatches. A push-id
        // attribute event in state 1 starts the attribute path: 2 awaits its text, and 3 awaits
        // its end.
        switch (this.state) {
            case 1: {
                if ("push-id" == s2 && "" == s) {
                    this.state = 2;
                    return;
                }
                break;
            }
            case 6: {
                this.revertToParentFromEnterAttribute(s, s2, s3);
                return;
            }
        }
        super.enterAttribute(s, s2, s3);
    }
    
    @Override
    public void leaveAttribute(final String s, final String s2, final String s3) throws SAXException {
        while (true) {
            switch (this.state) {
                case 1: {
                    int attribute;
                    if ((attribute = this.context.getAttribute("", "push-id")) >= 0) {
                        this.storePushId(this.context.eatAttribute(attribute));
                        this.state = 4;
                        continue;
                    }
                    break;
                }
                case 3: {
                    // Leaving the push-id attribute after its text was stored opens the
                    // cancel-result section.
                    if ("push-id" == s2 && "" == s) {
                        this.state = 4;
                        return;
                    }
                    break;
                }
                case 6: {
                    this.revertToParentFromLeaveAttribute(s, s2, s3);
                    return;
                }
            }
            break;
        }
        super.leaveAttribute(s, s2, s3);
    }
    
    @Override
    public void handleText(final String s) throws SAXException {
        // RuntimeExceptions raised while handling text go to handleUnexpectedTextException along
        // with the text.
        try {
            while (true) {
                switch (this.state) {
                    case 1: {
                        int attribute;
                        if ((attribute = this.context.getAttribute("", "push-id")) >= 0) {
                            this.storePushId(this.context.eatAttribute(attribute));
                            this.state = 4;
                            continue;
                        }
                        break;
                    }
                    case 2: {
                        // In state 2 the text is the push-id value; state 3 then waits for
                        // leaveAttribute.
                        this.storePushId(s);
                        this.state = 3;
                        return;
                    }
                    case 6: {
                        this.revertToParentFromText(s);
                        return;
                    }
                }
                break;
            }
        }
        catch (final RuntimeException ex) {
            this.handleUnexpectedTextException(s, ex);
        }
    }
}
