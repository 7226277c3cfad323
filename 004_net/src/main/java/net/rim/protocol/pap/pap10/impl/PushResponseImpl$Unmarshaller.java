/*
 * Unmarshals a push-response element into a PushResponseImpl through one integer state machine
 * shared by the element, attribute and text callbacks. State 0 waits for the push-response start
 * tag. States 1 to 12 read the reply-time, sender-name, sender-address and push-id attributes in
 * that fixed order, either from the attributes pushed onto the context or from explicit attribute
 * events. States 13 to 15 collect progress-note children and then a response-result child, and
 * state 16 means the element has closed. Each callback loops and re-tests the state after each
 * transition until some branch returns.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Response unmarshaller.
 */
public class PushResponseImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl {
  /**
   * Starts the machine in its default state 0, where only a push-response start tag is accepted.
   */
  public PushResponseImpl$Unmarshaller(PushResponseImpl pushResponse,
                                             UnmarshallingContext context) {
    super(context, "-----------------");
    this.pushResponse = pushResponse;
  }

  /**
   * Lets a caller resume the machine at a given state instead of 0; the delegated constructor runs
   * first, so the assignment here replaces its starting state.
   */
  protected PushResponseImpl$Unmarshaller(PushResponseImpl pushResponse,
                                                UnmarshallingContext context,
                                                int state) {
    this(pushResponse, context);
    this.state = state;
  }

  /**
   * Returns the PushResponseImpl that every setter and child spawn in this handler writes into.
   */
  public Object owner() {
    return pushResponse;
  }

  /**
   * Element names are compared with ==, so a branch matches only when the incoming strings are the
   * same instances as the literals. The labelled do-while repeats after each continue, so one
   * start tag can pass through several attribute states before it is handled.
   */
  public void enterElement(String ___uri,
                           String ___local,
                           String ___qname,
                           Attributes __atts)
      throws SAXException {
    introspect: do {
        // Any number of progress-note elements may come right after the attributes; each is given
        // its own handler together with the state 14 to continue in.
        if (state == 13) {
            // Body of - 'progress-note[net.rim.protocol.pap.pap10.impl.ProgressNoteImpl]'
            if (___local == "progress-note" && ___uri == "") {
                pushResponse.progressNote.add((ProgressNoteImpl) spawnChildFromEnterElement(ProgressNoteImpl.class,
                                                                       14,
                                                                       ___uri,
                                                                       ___local,
                                                                       ___qname,
                                                                       __atts));
                return;
            }
            // A start tag other than progress-note moves on to state 14, which in the same pass
            // checks for response-result.
            state = 14;
        }
        if (state == 14) {
            if (___local == "progress-note" && ___uri == "") {
                pushResponse.progressNote.add((ProgressNoteImpl) spawnChildFromEnterElement(ProgressNoteImpl.class,
                                                                       14,
                                                                       ___uri,
                                                                       ___local,
                                                                       ___qname,
                                                                       __atts));
                return;
            }
            // The response-result child hands over state 15, the only state from which the
            // push-response end tag is accepted.
            if (___local == "response-result" && ___uri == "") {
                pushResponse.responseResult = (ResponseResultImpl) spawnChildFromEnterElement(ResponseResultImpl.class,
                                                                           15,
                                                                           ___uri,
                                                                           ___local,
                                                                           ___qname,
                                                                           __atts);
                return;
            }
        }
        // Attributes are picked up lazily on the first event after the start tag. Example: with
        // only push-id present, state 1 finds no reply-time and moves to 4, then 4 moves to 7 and
        // 7 moves to 10. State 10 eats push-id, sets 13 and continues, so a progress-note start
        // tag is then handled in the same call.
        if (state == 1) {
            int i = context.getAttribute("", "reply-time");
            if (i >= 0) {
                setReplyTime(context.eatAttribute(i));
                state = 4;
                continue introspect;
            }
            state = 4;
        }
        if (state == 4) {
            int i = context.getAttribute("", "sender-name");
            if (i >= 0) {
                setSenderName(context.eatAttribute(i));
                state = 7;
                continue introspect;
            }
            state = 7;
        }
        if (state == 7) {
            int i = context.getAttribute("", "sender-address");
            if (i >= 0) {
                setSenderAddress(context.eatAttribute(i));
                state = 10;
                continue introspect;
            }
            state = 10;
        }
        // push-id has no fallback to state 13, so without that attribute the event falls through
        // to the superclass handler.
        if (state == 10) {
            int i = context.getAttribute("", "push-id");
            if (i >= 0) {
                setPushId(context.eatAttribute(i));
                state = 13;
                continue introspect;
            }
        }
        // Pushes the start tag's attributes so that states 1 to 10 can find and consume them with
        // getAttribute and eatAttribute.
        if (state == 0) {
            if (___local == "push-response" && ___uri == "") {
                context.pushAttributes(__atts,
                                       false);
                state = 1;
                return;
            }
        }
        // In every state except 16, an event no branch claims goes to the base class handler.
        if (state != 16) {
            super.enterElement(___uri,
                               ___local,
                               ___qname,
                               __atts);
            return;
        }
        // Once push-response has closed (state 16), later events are handed back to the parent
        // handler.
        revertToParentFromEnterElement(___uri,
             ___local,
             ___qname,
             __atts);
        return;
    } while (true);
  }

  /**
   * Uses the same lazy attribute pickup as enterElement, so an empty push-response still records
   * its attributes before the end tag is checked.
   */
  public void leaveElement(String ___uri,
                           String ___local,
                           String ___qname)
      throws SAXException {
    introspect: do {
        if (state == 13) {
            state = 14;
        }
        // Closing is accepted only after a response-result child (state 15); it pops the
        // attributes pushed in state 0 and marks the element done.
        if (state == 15) {
            if (___local == "push-response" && ___uri == "") {
                context.popAttributes();
                state = 16;
                return;
            }
        }
        // From state 13 or 14 the end tag matches no branch here and goes to the superclass
        // handler.
        if (state == 1) {
            int i = context.getAttribute("", "reply-time");
            if (i >= 0) {
                setReplyTime(context.eatAttribute(i));
                state = 4;
                continue introspect;
            }
            state = 4;
        }
        if (state == 4) {
            int i = context.getAttribute("", "sender-name");
            if (i >= 0) {
                setSenderName(context.eatAttribute(i));
                state = 7;
                continue introspect;
            }
            state = 7;
        }
        if (state == 7) {
            int i = context.getAttribute("", "sender-address");
            if (i >= 0) {
                setSenderAddress(context.eatAttribute(i));
                state = 10;
                continue introspect;
            }
            state = 10;
        }
        if (state == 10) {
            int i = context.getAttribute("", "push-id");
            if (i >= 0) {
                setPushId(context.eatAttribute(i));
                state = 13;
                continue introspect;
            }
        }
        // In every state except 16, an end tag no branch claims goes to the base class handler.
        if (state != 16) {
            super.leaveElement(___uri,
                               ___local,
                               ___qname);
            return;
        }
        revertToParentFromLeaveElement(___uri,
             ___local,
             ___qname);
        return;
    } while (true);
  }

  /**
   * Explicit attribute events follow a second path: entering a known attribute moves to the state
   * whose text event will set the value. For reply-time, for example, 1 goes to 2, then the text
   * moves it to 3, then leaving moves it to 4.
   */
  public void enterAttribute(String ___uri,
                             String ___local,
                             String ___qname)
      throws SAXException {
    introspect: do {
        if (state == 13) {
            state = 14;
        }
        if (state == 1) {
            if (___local == "reply-time" && ___uri == "") {
                state = 2;
                return;
            }
            // An attribute name that does not match skips this slot, so later attributes can still
            // be matched in the same pass.
            state = 4;
        }
        if (state == 4) {
            if (___local == "sender-name" && ___uri == "") {
                state = 5;
                return;
            }
            state = 7;
        }
        if (state == 7) {
            if (___local == "sender-address" && ___uri == "") {
                state = 8;
                return;
            }
            state = 10;
        }
        if (state == 10) {
            if (___local == "push-id" && ___uri == "") {
                state = 11;
                return;
            }
        }
        if (state != 16) {
            super.enterAttribute(___uri,
                                 ___local,
                                 ___qname);
            return;
        }
        revertToParentFromEnterAttribute(___uri,
             ___local,
             ___qname);
        return;
    } while (true);
  }

  /**
   * Each of states 3, 6, 9 and 12 closes its own attribute and moves on to the next slot. The lazy
   * pickup branches are placed between them so that any unconsumed pushed attributes are still
   * read.
   */
  public void leaveAttribute(String ___uri,
                             String ___local,
                             String ___qname)
      throws SAXException {
    introspect: do {
        if (state == 13) {
            state = 14;
        }
        // Only the matching attribute name completes the reply-time slot; any other name falls
        // through to the checks below.
        if (state == 3) {
            if (___local == "reply-time" && ___uri == "") {
                state = 4;
                return;
            }
        }
        if (state == 1) {
            int i = context.getAttribute("", "reply-time");
            if (i >= 0) {
                setReplyTime(context.eatAttribute(i));
                state = 4;
                continue introspect;
            }
            state = 4;
        }
        if (state == 6) {
            if (___local == "sender-name" && ___uri == "") {
                state = 7;
                return;
            }
        }
        if (state == 4) {
            int i = context.getAttribute("", "sender-name");
            if (i >= 0) {
                setSenderName(context.eatAttribute(i));
                state = 7;
                continue introspect;
            }
            state = 7;
        }
        if (state == 9) {
            if (___local == "sender-address" && ___uri == "") {
                state = 10;
                return;
            }
        }
        if (state == 7) {
            int i = context.getAttribute("", "sender-address");
            if (i >= 0) {
                setSenderAddress(context.eatAttribute(i));
                state = 10;
                continue introspect;
            }
            state = 10;
        }
        if (state == 12) {
            if (___local == "push-id" && ___uri == "") {
                state = 13;
                return;
            }
        }
        if (state == 10) {
            int i = context.getAttribute("", "push-id");
            if (i >= 0) {
                setPushId(context.eatAttribute(i));
                state = 13;
                continue introspect;
            }
        }
        if (state != 16) {
            super.leaveAttribute(___uri,
                                 ___local,
                                 ___qname);
            return;
        }
        revertToParentFromLeaveAttribute(___uri,
             ___local,
             ___qname);
        return;
    } while (true);
  }

  /**
   * Text sets the pending attribute value in states 2, 5, 8 and 11; in any other state before 16
   * it is dropped without error.
   */
  public void handleText(String value)
      throws SAXException {
    try {
      launch: do {
          if (state == 13) {
              state = 14;
          }
          // Text arriving after enterAttribute for reply-time becomes its value; state 3 then
          // waits for leaveAttribute.
          if (state == 2) {
              setReplyTime(value);
              state = 3;
              return;
          }
          if (state == 5) {
              setSenderName(value);
              state = 6;
              return;
          }
          if (state == 1) {
              int i = context.getAttribute("", "reply-time");
              if (i >= 0) {
                  setReplyTime(context.eatAttribute(i));
                  state = 4;
                  continue launch;
              }
              state = 4;
          }
          if (state == 4) {
              int i = context.getAttribute("", "sender-name");
              if (i >= 0) {
                  setSenderName(context.eatAttribute(i));
                  state = 7;
                  continue launch;
              }
              state = 7;
          }
          if (state == 8) {
              setSenderAddress(value);
              state = 9;
              return;
          }
          if (state == 7) {
              int i = context.getAttribute("", "sender-address");
              if (i >= 0) {
                  setSenderAddress(context.eatAttribute(i));
                  state = 10;
                  continue launch;
              }
              state = 10;
          }
          if (state == 11) {
              setPushId(value);
              state = 12;
              return;
          }
          if (state == 10) {
              int i = context.getAttribute("", "push-id");
              if (i >= 0) {
                  setPushId(context.eatAttribute(i));
                  state = 13;
                  continue launch;
              }
          }
          // Text in the element body is ignored here rather than passed to the superclass handler.
          if (state != 16) {
              return;
          }
          revertToParentFromText(value);
          return;
      } while (true);
    } catch (RuntimeException e) {
        // Runtime failures while setting a value are passed on together with the offending text.
        handleUnexpectedTextException(value, e);
    }
  }

  /**
   * Normalizes the value with WhiteSpaceProcessor.replace before storing it, and sends any failure
   * to the base class's handleParseConversionException. The other three setters follow the same
   * pattern.
   */
  private void setReplyTime(String replyTime) throws SAXException {
    try {
      pushResponse.replyTime = WhiteSpaceProcessor.replace(replyTime);
    } catch (Exception e) {
        handleParseConversionException(e);
    }
  }

  private void setSenderName(String senderName) throws SAXException {
    try {
      pushResponse.senderName = WhiteSpaceProcessor.replace(senderName);
    } catch (Exception e) {
        handleParseConversionException(e);
    }
  }

  private void setSenderAddress(String senderAddress) throws SAXException {
    try {
      pushResponse.senderAddress = WhiteSpaceProcessor.replace(senderAddress);
    } catch (Exception e) {
        handleParseConversionException(e);
    }
  }

  private void setPushId(String pushId) throws SAXException {
    try {
      pushResponse.pushId = WhiteSpaceProcessor.replace(pushId);
    } catch (Exception e) {
        handleParseConversionException(e);
    }
  }

  /**
   * The target object this handler fills; it is set once in the constructor and also returned by
   * owner().
   */
  private final PushResponseImpl pushResponse;
}
