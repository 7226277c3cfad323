/*
 * Fills a CancelMessageImpl from unmarshalling events using a state machine kept in the inherited
 * state field. State 0 waits for the cancel-message start tag, 1 requires push-id, 2 and 3 take
 * push-id as attribute events with text, 4 and 5 take any number of address children, and 6 hands
 * later events back to the parent handler. States that need no input advance and loop, so the same
 * event is tried again in the next state. Start-tag attributes are pushed on the shared context at
 * entry and popped at the end tag. When push-id is read from them it is eaten, so it is consumed
 * only once.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CancelMessageImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
  /**
   * Object being filled: readPushId sets its pushId, each parsed address is appended to its
   * address list, and owner() returns it.
   */
  private final CancelMessageImpl message;

  public CancelMessageImpl$Unmarshaller(CancelMessageImpl message, UnmarshallingContext context) {
    super(context, "-------");
    this.message = message;
  }

  /**
   * Same as the public constructor, but starts the machine in the given state instead of the
   * default.
   */
  protected CancelMessageImpl$Unmarshaller(CancelMessageImpl message, UnmarshallingContext context, int state) {
    this(message, context);
    this.state = state;
  }

  public Object owner() {
    return this.message;
  }

  public void enterElement(String uri, String local, String qname, Attributes attributes) throws SAXException {
    // Re-dispatch the event until a state consumes it or hands it to the parent.
    while (true) {
      switch (this.state) {
        // Only the cancel-message start tag in the empty namespace is accepted here; its
        // attributes stay on the context stack until the matching end tag pops them.
        case 0:
          if ("cancel-message" == local && "" == uri) {
            this.context.pushAttributes(attributes, false);
            this.state = 1;
            return;
          }
          break;
        // push-id is required. When the context holds it, the value is eaten and stored, and the
        // event is retried in state 4; when it is missing, the event falls through to the base
        // class.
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
        // Addresses are optional: any other element moves the machine to 5 and is retried there,
        // where it then reaches the base class.
        case 4:
          if ("address" == local && "" == uri) {
            // The spawned address handler returns control in state 5, which accepts further
            // addresses.
            this.message.address.add((AddressImpl)this.spawnChildFromEnterElement(AddressImpl.class, 5, uri, local, qname, attributes));
            return;
          }

          this.state = 5;
          continue;
        case 5:
          if ("address" == local && "" == uri) {
            this.message.address.add((AddressImpl)this.spawnChildFromEnterElement(AddressImpl.class, 5, uri, local, qname, attributes));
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
   * WhiteSpaceProcessor.replace turns each tab, carriage return and line feed into a space; a
   * conversion failure goes to handleParseConversionException instead of being thrown here.
   */
  private void readPushId(String value) throws SAXException {
    try {
      this.message.pushId = WhiteSpaceProcessor.replace(value);
    } catch (Exception e) {
      this.handleParseConversionException(e);
    }
  }

  public void leaveElement(String uri, String local, String qname) throws SAXException {
    while (true) {
      switch (this.state) {
        // Example: for <cancel-message push-id="p"/>, the end tag arrives in state 1. push-id is
        // read and the state becomes 4, then 5, where the name matches, the attributes are popped
        // and the state becomes 6.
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
        case 4:
          this.state = 5;
          continue;
        case 5:
          if ("cancel-message" == local && "" == uri) {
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
    while (true) {
      switch (this.state) {
        // If push-id comes as an attribute event instead of from the context, state 2 waits for
        // its text and state 3 for its end.
        case 1:
          if ("push-id" == local && "" == uri) {
            this.state = 2;
            return;
          }
          break;
        case 4:
          this.state = 5;
          continue;
        case 6:
          this.revertToParentFromEnterAttribute(uri, local, qname);
          return;
        default:
          break;
      }

      super.enterAttribute(uri, local, qname);
      return;
    }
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
        case 4:
          this.state = 5;
          continue;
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
          // Text in state 2 is the push-id value; text in any state without a case is ignored.
          case 2:
            this.readPushId(text);
            this.state = 3;
            return;
          case 4:
            this.state = 5;
            continue;
          // Once the element is closed, every event is returned to the parent handler.
          case 6:
            this.revertToParentFromText(text);
            return;
          default:
            return;
        }
      }
    } catch (RuntimeException e) {
      // Runtime failures while handling text are reported through handleUnexpectedTextException
      // rather than propagated.
      this.handleUnexpectedTextException(text, e);
    }
  }
}
