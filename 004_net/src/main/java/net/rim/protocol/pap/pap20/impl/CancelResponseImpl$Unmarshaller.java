/*
 * Fills a CancelResponseImpl from unmarshalling events using a state machine in the inherited
 * state field. State 0 waits for the cancel-response start tag, 1 requires push-id, 2 and 3 take
 * push-id as attribute events with text, 4 and 5 take cancel-result children, and 6 passes later
 * events to the parent. Start-tag attributes go on the shared context stack in state 0 and are
 * popped at the end tag; push-id is eaten from them when read. No event handler moves state 4 on
 * to 5 by itself, so only a spawned cancel-result child can bring the machine to where the end tag
 * is accepted.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CancelResponseImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
  /**
   * Object being filled: readPushId sets its pushId, and each cancel-result child is appended to
   * its cancelResult list.
   */
  private final CancelResponseImpl response;

  public CancelResponseImpl$Unmarshaller(CancelResponseImpl response, UnmarshallingContext context) {
    super(context, "-------");
    this.response = response;
  }

  /**
   * Same as the public constructor, but starts the machine in the given state.
   */
  protected CancelResponseImpl$Unmarshaller(CancelResponseImpl response, UnmarshallingContext context, int state) {
    this(response, context);
    this.state = state;
  }

  public Object owner() {
    return this.response;
  }

  public void enterElement(String uri, String local, String qname, Attributes attributes) throws SAXException {
    // Re-dispatch the event until a state consumes it or hands it to the parent.
    while (true) {
      switch (this.state) {
        // Only the cancel-response start tag in the empty namespace opens the element; its
        // attributes stay pushed until the end tag.
        case 0:
          if ("cancel-response" == local && "" == uri) {
            this.context.pushAttributes(attributes, false);
            this.state = 1;
            return;
          }
          break;
        // push-id is required: if the context holds it, it is eaten and stored and the event is
        // retried in state 4; otherwise the event goes to the base class.
        case 1: {
          int index = this.context.getAttribute("", "push-id");
          if (index >= 0) {
            String value = this.context.eatAttribute(index);
            this.readPushId(value);
            this.state = 4;
            continue;
          }
          break;
        }
        // State 4 accepts only a cancel-result start tag; any other element goes to the base
        // class.
        case 4:
          if ("cancel-result" == local && "" == uri) {
            // The child handler returns control in state 5, which accepts more cancel-result
            // elements and the closing tag.
            this.response.cancelResult.add((CancelResultImpl)this.spawnChildFromEnterElement(CancelResultImpl.class, 5, uri, local, qname, attributes));
            return;
          }
          break;
        case 5:
          if ("cancel-result" == local && "" == uri) {
            this.response.cancelResult.add((CancelResultImpl)this.spawnChildFromEnterElement(CancelResultImpl.class, 5, uri, local, qname, attributes));
            return;
          }
          break;
        case 6:
          this.revertToParentFromEnterElement(uri, local, qname, attributes);
          return;
        default:
          break;
      }

      super.enterElement(uri, local, qname, attributes);
      return;
    }
  }

  /**
   * WhiteSpaceProcessor.replace maps tabs, carriage returns and line feeds to spaces; conversion
   * failures go to handleParseConversionException.
   */
  private void readPushId(String value) throws SAXException {
    try {
      this.response.pushId = WhiteSpaceProcessor.replace(value);
    } catch (Exception e) {
      this.handleParseConversionException(e);
    }
  }

  public void leaveElement(String uri, String local, String qname) throws SAXException {
    while (true) {
      switch (this.state) {
        case 1: {
          int index = this.context.getAttribute("", "push-id");
          if (index >= 0) {
            String value = this.context.eatAttribute(index);
            this.readPushId(value);
            this.state = 4;
            continue;
          }
          break;
        }
        // The end tag matches only in state 5. For <cancel-response push-id="p"><cancel-result
        // .../></cancel-response> the states run 0, 1, 4, then 5 after the child, then 6. With no
        // cancel-result, the machine stops at 4 and the end tag reaches the base class.
        case 5:
          if ("cancel-response" == local && "" == uri) {
            this.context.popAttributes();
            this.state = 6;
            return;
          }
          break;
        case 6:
          this.revertToParentFromLeaveElement(uri, local, qname);
          return;
        default:
          break;
      }

      super.leaveElement(uri, local, qname);
      return;
    }
  }

  public void enterAttribute(String uri, String local, String qname) throws SAXException {
    // No loop is needed, since no case here moves to another state and retries.
    switch (this.state) {
      case 1:
        if ("push-id" == local && "" == uri) {
          this.state = 2;
          return;
        }
        break;
      case 6:
        this.revertToParentFromEnterAttribute(uri, local, qname);
        return;
      default:
        break;
    }

    super.enterAttribute(uri, local, qname);
  }

  public void leaveAttribute(String uri, String local, String qname) throws SAXException {
    while (true) {
      switch (this.state) {
        case 1: {
          int index = this.context.getAttribute("", "push-id");
          if (index >= 0) {
            String value = this.context.eatAttribute(index);
            this.readPushId(value);
            this.state = 4;
            continue;
          }
          break;
        }
        case 3:
          if ("push-id" == local && "" == uri) {
            this.state = 4;
            return;
          }

          break;
        case 6:
          this.revertToParentFromLeaveAttribute(uri, local, qname);
          return;
        default:
          break;
      }

      super.leaveAttribute(uri, local, qname);
      return;
    }
  }

  public void handleText(String text) throws SAXException {
    try {
      while (true) {
        switch (this.state) {
          case 1: {
            int index = this.context.getAttribute("", "push-id");
            if (index >= 0) {
              String value = this.context.eatAttribute(index);
              this.readPushId(value);
              this.state = 4;
              continue;
            }
            return;
          }
          // Text in state 2 is the push-id value from an attribute event; state 3 then waits for
          // that attribute to end.
          case 2:
            this.readPushId(text);
            this.state = 3;
            return;
          case 6:
            this.revertToParentFromText(text);
            return;
          default:
            // Text in states without a case is ignored.
            return;
        }
      }
    } catch (RuntimeException e) {
      // Runtime failures while handling text are reported through handleUnexpectedTextException.
      this.handleUnexpectedTextException(text, e);
    }
  }
}
