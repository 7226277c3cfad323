/*
 * Fills a ResultnotificationResponseImpl from SAX-style events for an unqualified
 * resultnotification-response element, using the inherited int state as a thirteen-state machine.
 * After state 0 sees the start tag, states 1 to 3 take the required code, 4 to 6 the required
 * push-id, and 7 to 9 the optional desc. State 10 expects an address child, which is handed to a
 * spawned AddressImpl handler; state 11 waits for the end tag, and state 12 passes every later
 * event on through the inherited spawnChildFrom methods. An attribute either comes from the set
 * pushed at the start tag and is pulled by name on the next event, or arrives as enterAttribute,
 * handleText and leaveAttribute in turn. In both cases the machine consumes code, then push-id,
 * then desc, then address.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResultnotificationResponseImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl {

      /**
       * Links the handler to the response object that the setters and the address spawn write
       * into.
       */
      public ResultnotificationResponseImpl$Unmarshaller(final ResultnotificationResponseImpl impl,
                                                         final UnmarshallingContext context) {
            super(context, "-------------");
            this.notificationResponse = impl;
      }

      /**
       * Starts the machine at a chosen state; the chained call sets notificationResponse before
       * state is overwritten.
       */
      protected ResultnotificationResponseImpl$Unmarshaller(final ResultnotificationResponseImpl impl,
                                                            final UnmarshallingContext context,
                                                            final int state) {
            this(impl, context);
            this.state = state;
      }

      /**
       * Reports the same instance the setters fill.
       */
      @Override
      public Object owner() {
            return notificationResponse;
      }

      @Override
      public void enterElement(final String n, final String local, final String qn, final Attributes attributes)
          throws SAXException {
            // Each continue re-dispatches the same event after a state change; cases that break
            // send the event to the superclass handler.
            while (true) {
                  switch (state) {
                  case 12: // after the end tag
                        spawnChildFromEnterElement(n, local, qn, attributes);
                        return;
                  case 0: // meta start state
                        // The == comparisons rely on the names arriving as interned strings, as
                        // these literals are, and n must be the empty namespace.
                        if ((("resultnotification-response" == local) && ("" == n))) {
                              // The pushed attributes stay on the context until leaveElement pops
                              // them in state 11.
                              context.pushAttributes(attributes, false);
                              state = 1;
                              return;
                        }
                        break;
                  case 10: // child element
                        // In state 10 only an unqualified address start tag is accepted; any other
                        // element breaks to the superclass handler.
                        if ((("address" == local) && ("" == n))) {
                              // The AddressImpl class is looked up by name once and cached in the
                              // static addressImplClass field for later elements. The child
                              // handler is passed 11, the state whose leaveElement case closes
                              // this element, and the object it returns is cast and stored as
                              // address.
                              notificationResponse.address = (AddressImpl) spawnChild(
                                      ResultnotificationResponseImpl.addressImplClass == null
                                      ? (ResultnotificationResponseImpl.addressImplClass = ResultnotificationResponseImpl.classForName(
                                                                                                                                       "net.rim.protocol.pap.pap10.impl.AddressImpl"))
                                      : ResultnotificationResponseImpl.addressImplClass, 11, n, local,
                                      qn, attributes);
                              return;
                        }
                        break;
                  // For a start tag carrying code and push-id followed by an address child, the
                  // address event arrives in state 1. Code moves the machine to 4, push-id to 7,
                  // the missing desc to 10, and case 10 then spawns the child, all on that one
                  // event.
                  case 7: // optional attribute
                        int ai = context.getAttribute("", "desc");
                        if (ai >= 0) {
                              setDesc(context.eatAttribute(ai));
                              state = 10; // move to the next state
                              continue;
                        }
                        state = 10; // skip this state

                        continue;
                  case 1: // required attribute
                        ai = context.getAttribute("", "code");
                        if (ai >= 0) {
                              setCode(context.eatAttribute(ai));
                              state = 4; // move to the next state
                              continue;
                        }
                        // If code is missing, state stays at 1 and the element event goes to the
                        // superclass handler.
                        break;
                  case 4: // required attribute
                        ai = context.getAttribute("", "push-id");
                        if (ai >= 0) {
                              setPushId(context.eatAttribute(ai));
                              state = 7; // move to the next state
                              continue;
                        }
                        // A missing push-id does the same and leaves state at 4.
                        break;
                  }
                  super.enterElement(n, local, qn, attributes);
                  return;
            }
      }

      @Override
      public void enterAttribute(final String n, final String local, final String qn)
          throws SAXException {
            while (true) {
                  switch (state) {
                  case 12: // after the end tag
                        spawnChildFromEnterAttribute(n, local, qn);
                        return;
                  case 7: // optional attribute
                        // A desc attribute event moves to 8, where handleText stores the value.
                        if ((("desc" == local) && ("" == n))) {
                              state = 8;
                              return;
                        }
                        // Any other attribute in state 7 means desc is absent; the handler skips
                        // to 10, and since 10 has no case here, the superclass handler receives
                        // it.
                        state = 10; // skip this state

                        continue;
                  case 1: // required attribute
                        // A code attribute event moves to 2 to await its text.
                        if ((("code" == local) && ("" == n))) {
                              state = 2;
                              return;
                        }
                        break;
                  case 4: // required attribute
                        // A push-id attribute event moves to 5 to await its text.
                        if ((("push-id" == local) && ("" == n))) {
                              state = 5;
                              return;
                        }
                        break;
                  }
                  super.enterAttribute(n, local, qn);
                  return;
            }
      }

      @Override
      public void leaveElement(final String n, final String local, final String qn)
          throws SAXException {
            outer: while (true) {
                  switch (state) {
                  case 12: // after the end tag
                        spawnChildFromLeaveElement(n, local, qn);
                        return;
                  // Reached after the address child finishes; the matching end tag pops the
                  // attributes pushed at the start tag and parks the handler in 12.
                  case 11: // child element
                        if ((("resultnotification-response" == local) && ("" == n))) {
                              context.popAttributes();
                              state = 12;
                              return;
                        }
                        break;
                  case 7: // optional attribute
                        int ai = context.getAttribute("", "desc");
                        if (ai >= 0) {
                              setDesc(context.eatAttribute(ai));
                              state = 10; // move to the next state
                              continue;
                        }
                        // Reaching 10 here means the element ended without an address child; there
                        // is no case 10 in this method, so the superclass handler gets the end
                        // tag.
                        state = 10; // skip this state

                        continue;
                  case 1: // required attribute
                        ai = context.getAttribute("", "code");
                        if (ai >= 0) {
                              setCode(context.eatAttribute(ai));
                              state = 4; // move to the next state
                              continue;
                        }
                        break;
                  case 4: // required attribute
                        ai = context.getAttribute("", "push-id");
                        if (ai >= 0) {
                              setPushId(context.eatAttribute(ai));
                              state = 7; // move to the next state
                              continue;
                        }
                        break;
                  }
                  super.leaveElement(n, local, qn);
                  return;
            }
      }

      @Override
      public void leaveAttribute(final String n, final String local, final String qn)
          throws SAXException {
            outer: while (true) {
                  switch (state) {
                  case 12: // after the end tag
                        spawnChildFromLeaveAttribute(n, local, qn);
                        return;
                  // Closes desc after handleText stored it in state 8.
                  case 9: // optional attribute
                        if ((("desc" == local) && ("" == n))) {
                              state = 10;
                              return;
                        }
                        break;
                  case 1: // required attribute
                        int ai = context.getAttribute("", "code");
                        if (ai >= 0) {
                              setCode(context.eatAttribute(ai));
                              state = 4; // move to the next state
                              continue;
                        }
                        break;
                  // Closes code after its text was stored in state 2, then moves on to push-id.
                  case 3: // required attribute
                        if ((("code" == local) && ("" == n))) {
                              state = 4;
                              return;
                        }
                        break;
                  case 4: // required attribute
                        ai = context.getAttribute("", "push-id");
                        if (ai >= 0) {
                              setPushId(context.eatAttribute(ai));
                              state = 7; // move to the next state
                              continue;
                        }
                        break;
                  case 7: // optional attribute
                        ai = context.getAttribute("", "desc");
                        if (ai >= 0) {
                              setDesc(context.eatAttribute(ai));
                              state = 10; // move to the next state
                              continue;
                        }
                        state = 10; // skip this state

                        continue;
                  // Closes push-id after its text was stored in state 5, then moves on to desc.
                  case 6: // required attribute
                        if ((("push-id" == local) && ("" == n))) {
                              state = 7;
                              return;
                        }
                        break;
                  }
                  super.leaveAttribute(n, local, qn);
                  return;
            }
      }

      @Override
      public void handleText(final String value) throws SAXException {
            try {
                  outer: while (true) {
                        switch (state) {
                        case 12: // after the end tag
                              spawnChildFromText(value);
                              return;
                        case 1: // required attribute
                              int ai = context.getAttribute("", "code");
                              if (ai >= 0) {
                                    setCode(context.eatAttribute(ai));
                                    state = 4; // move to the next state
                                    continue outer;
                              }
                              // If no code attribute is present yet, the text is dropped and state
                              // stays at 1.
                              return;
                        // Text between an attribute's enter and leave events is its value; states
                        // 2, 5 and 8 store it and move to the matching closing state.
                        case 2: // required attribute
                              setCode(value);
                              state = 3;
                              return;
                        case 4: // required attribute
                              ai = context.getAttribute("", "push-id");
                              if (ai >= 0) {
                                    setPushId(context.eatAttribute(ai));
                                    state = 7; // move to the next state
                                    continue outer;
                              }
                              // Likewise, text before push-id has been seen is dropped and state
                              // stays at 4.
                              return;
                        case 5: // required attribute
                              setPushId(value);
                              state = 6;
                              return;
                        case 7: // optional attribute
                              ai = context.getAttribute("", "desc");
                              if (ai >= 0) {
                                    setDesc(context.eatAttribute(ai));
                                    state = 10; // move to the next state
                                    continue outer;
                              }
                              state = 10; // skip this state

                              continue outer;
                        case 8: // optional attribute
                              setDesc(value);
                              state = 9;
                              return;
                        }
                        // Text in any other state, including 10 and 11 around the address child,
                        // is ignored.
                        return;
                  }
            } catch (final RuntimeException e) {
                  // RuntimeExceptions are handed to the inherited handler together with the text
                  // that caused them.
                  handleUnexpectedTextException(value, e);
            }
      }

      /**
       * WhiteSpaceProcessor.replace turns each tab, carriage return and line feed into a space
       * without collapsing runs; any exception goes to handleGenericException.
       */
      private void setCode(final String value) throws SAXException {
            try {
                  notificationResponse.code = WhiteSpaceProcessor.replace(value);
                  return;
            } catch (final Exception e) {
                  handleGenericException(e);
            }
      }

      /**
       * Applies the same whitespace replacement to push-id, so "p\n1" is stored as "p 1".
       */
      private void setPushId(final String value) throws SAXException {
            try {
                  notificationResponse.pushId = WhiteSpaceProcessor.replace(value);
                  return;
            } catch (final Exception e) {
                  handleGenericException(e);
            }
      }

      /**
       * Applies the same replacement for desc, which is left unset when the attribute is absent.
       */
      private void setDesc(final String value) throws SAXException {
            try {
                  notificationResponse.desc = WhiteSpaceProcessor.replace(value);
                  return;
            } catch (final Exception e) {
                  handleGenericException(e);
            }
      }

      /**
       * The response being filled, fixed at construction; the address child is attached to it as
       * well.
       */
      private final ResultnotificationResponseImpl notificationResponse;
}
