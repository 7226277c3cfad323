/*
 * Fills a CancelResultImpl from unmarshalling events using a state machine in the inherited state
 * field. State 0 waits for the cancel-result start tag, 1 to 3 handle the required code attribute,
 * 4 to 6 the optional desc attribute, 7 and 8 any number of address children, and 9 returns later
 * events to the parent. Each attribute can arrive in one of two ways. It can come from the
 * start-tag attributes pushed on the shared context, where it is eaten once read. Or it can come
 * as enter-attribute, text and leave-attribute events. States that need no input advance and retry
 * the same event, so one event can walk through several states.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CancelResultImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
  /**
   * Object being filled: readCode and readDesc set its code and desc, and each address child is
   * appended to its address list.
   */
  private final CancelResultImpl result;

  public CancelResultImpl$Unmarshaller(CancelResultImpl result, UnmarshallingContext context) {
    super(context, "----------");
    this.result = result;
  }

  /**
   * Same as the public constructor, but starts the machine in the given state.
   */
  protected CancelResultImpl$Unmarshaller(CancelResultImpl result, UnmarshallingContext context, int state) {
    this(result, context);
    this.state = state;
  }

  public Object owner() {
    return this.result;
  }

  public void enterElement(String uri, String local, String qname, Attributes attributes) throws SAXException {
    // Re-dispatch the event until a state consumes it or hands it to the parent.
    while (true) {
      switch (this.state) {
        // Only the cancel-result start tag in the empty namespace opens the element; its
        // attributes stay pushed until the matching end tag.
        case 0:
          if ("cancel-result" == local && "" == uri) {
            this.context.pushAttributes(attributes, false);
            this.state = 1;
            return;
          }
          break;
        // code is required: if the context holds it, it is eaten and stored and the event is
        // retried in state 4; if it is absent, the event falls to the base class.
        case 1: {
          int index = this.context.getAttribute("", "code");
          if (index >= 0) {
            String value = this.context.eatAttribute(index);
            this.readCode(value);
            this.state = 4;
            continue;
          }
          break;
        }
        // desc is optional: whether or not it is present, the machine moves to 7 and retries the
        // event.
        case 4: {
          int index = this.context.getAttribute("", "desc");
          if (index >= 0) {
            String value = this.context.eatAttribute(index);
            this.readDesc(value);
            this.state = 7;
          } else {
            this.state = 7;
          }
          continue;
        }
        case 7:
          // Addresses are optional: any other element moves the machine to 8, where it reaches the
          // base class.
          if ("address" == local && "" == uri) {
            // The spawned address handler returns control in state 8, which accepts further
            // addresses and the closing tag.
            this.result.address.add((AddressImpl)this.spawnChildFromEnterElement(AddressImpl.class, 8, uri, local, qname, attributes));
            return;
          }

          this.state = 8;
          continue;
        case 8:
          if ("address" == local && "" == uri) {
            this.result.address.add((AddressImpl)this.spawnChildFromEnterElement(AddressImpl.class, 8, uri, local, qname, attributes));
            return;
          }
          break;
        case 9:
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
   * WhiteSpaceProcessor.replace turns tabs, carriage returns and line feeds into spaces;
   * conversion failures go to handleParseConversionException.
   */
  private void readDesc(String value) throws SAXException {
    try {
      this.result.desc = WhiteSpaceProcessor.replace(value);
    } catch (Exception e) {
      this.handleParseConversionException(e);
    }
  }

  /**
   * Uses the same whitespace handling and error path as readDesc.
   */
  private void readCode(String value) throws SAXException {
    try {
      this.result.code = WhiteSpaceProcessor.replace(value);
    } catch (Exception e) {
      this.handleParseConversionException(e);
    }
  }

  public void leaveElement(String uri, String local, String qname) throws SAXException {
    while (true) {
      switch (this.state) {
        // Example: for <cancel-result code="x"/>, the end tag arrives in state 1. code is read
        // (4), no desc is found (7), 7 moves to 8, the name matches, the attributes are popped and
        // the state becomes 9.
        case 1: {
          int index = this.context.getAttribute("", "code");
          if (index >= 0) {
            String value = this.context.eatAttribute(index);
            this.readCode(value);
            this.state = 4;
            continue;
          }
          break;
        }
        case 4: {
          int index = this.context.getAttribute("", "desc");
          if (index >= 0) {
            String value = this.context.eatAttribute(index);
            this.readDesc(value);
            this.state = 7;
          } else {
            this.state = 7;
          }
          continue;
        }
        case 7:
          this.state = 8;
          continue;
        case 8:
          if ("cancel-result" == local && "" == uri) {
            this.context.popAttributes();
            this.state = 9;
            return;
          }
          break;
        case 9:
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
        case 1:
          if ("code" == local && "" == uri) {
            this.state = 2;
            return;
          }
          break;
        case 4:
          // An attribute event other than desc in state 4 means desc is absent. The machine skips
          // to 7, then 8, and the event then reaches the base class.
          if ("desc" == local && "" == uri) {
            this.state = 5;
            return;
          }

          this.state = 7;
          continue;
        case 7:
          this.state = 8;
          continue;
        case 9:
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
          int index = this.context.getAttribute("", "code");
          if (index >= 0) {
            String value = this.context.eatAttribute(index);
            this.readCode(value);
            this.state = 4;
            continue;
          }
          break;
        }
        // States 3 and 6 wait for the end of the code and desc attribute events whose text was
        // read in states 2 and 5.
        case 3:
          if ("code" == local && "" == uri) {
            this.state = 4;
            return;
          }
          break;
        case 4: {
          int index = this.context.getAttribute("", "desc");
          if (index >= 0) {
            String value = this.context.eatAttribute(index);
            this.readDesc(value);
            this.state = 7;
          } else {
            this.state = 7;
          }
          continue;
        }
        case 6:
          if ("desc" == local && "" == uri) {
            this.state = 7;
            return;
          }

          break;
        case 7:
          this.state = 8;
          continue;
        case 9:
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
            int index = this.context.getAttribute("", "code");
            if (index >= 0) {
              String value = this.context.eatAttribute(index);
              this.readCode(value);
              this.state = 4;
              continue;
            }
            return;
          }
          // Text in state 2 is the code value delivered as an attribute event.
          case 2:
            this.readCode(text);
            this.state = 3;
            return;
          case 4: {
            int index = this.context.getAttribute("", "desc");
            if (index >= 0) {
              String value = this.context.eatAttribute(index);
              this.readDesc(value);
              this.state = 7;
            } else {
              this.state = 7;
            }
            continue;
          }
          // Text in state 5 is the desc value delivered as an attribute event.
          case 5:
            this.readDesc(text);
            this.state = 6;
            return;
          case 7:
            this.state = 8;
            continue;
          case 9:
            this.revertToParentFromText(text);
            return;
          // Text in any state without a case, including inside the element's content, is ignored.
          default:
            return;
        }
      }
    } catch (RuntimeException e) {
      // Runtime failures while handling text are reported through handleUnexpectedTextException
      // instead of propagating.
      this.handleUnexpectedTextException(text, e);
    }
  }
}
