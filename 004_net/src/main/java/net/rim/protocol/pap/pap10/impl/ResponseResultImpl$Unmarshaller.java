/*
 * Fills a ResponseResultImpl from SAX-style events for an unqualified response-result element,
 * using the int state inherited from the base handler as a nine-state machine. State 0 waits for
 * the start tag, states 1 to 3 take the required code, states 4 to 6 take the optional desc, state
 * 7 waits for the end tag, and state 8 hands every later event to the inherited spawnChildFrom
 * methods. An attribute reaches the handler in one of two ways: from the Attributes pushed onto
 * the context at the start tag, which are read on the next event, or as an enterAttribute,
 * handleText and leaveAttribute sequence. Both paths store the value through setCode and setDesc.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResponseResultImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl {

      /**
       * Binds the handler to the object it fills; every setter writes into impl.
       */
      public ResponseResultImpl$Unmarshaller(final ResponseResultImpl impl, final UnmarshallingContext context) {
            super(context, "---------");
            this.responseResult = impl;
      }

      /**
       * Lets a caller start the machine at a given state instead of at the start tag; the chained
       * call sets responseResult before state is overwritten.
       */
      protected ResponseResultImpl$Unmarshaller(final ResponseResultImpl impl, final UnmarshallingContext context,
                                                final int state) {
            this(impl, context);
            this.state = state;
      }

      /**
       * Reports the same instance that setCode and setDesc write into.
       */
      @Override
      public Object owner() {
            return responseResult;
      }

      @Override
      public void enterElement(final String n, final String local, final String qn, final Attributes attributes)
          throws SAXException {
            // The labelled loop lets a case change state and re-dispatch the same event; cases
            // that break send the event to the superclass handler below.
            outer: while (true) {
                  switch (state) {
                  case 8: // after the end tag
                        spawnChildFromEnterElement(n, local, qn, attributes);
                        return;
                  case 0: // meta start state
                        // The == comparisons hold only for interned strings such as these
                        // literals, and the empty namespace means the element must be unqualified.
                        if ((("response-result" == local) && ("" == n))) {
                              // The attributes are not read here; states 1 and 4 pull code and
                              // desc from this pushed set on the next event.
                              context.pushAttributes(attributes, false);
                              state = 1;
                              return;
                        }
                        break;
                  case 1: // required attribute
                        // When the start tag carried code, the first event after it consumes the
                        // attribute here and carries on into state 4 with the same event.
                        int ai = context.getAttribute("", "code");
                        if (ai >= 0) {
                              setCode(context.eatAttribute(ai));
                              state = 4; // move to the next state
                              continue outer;
                        }
                        // If code is missing, state stays at 1 and the element event goes to the
                        // superclass handler.
                        break;
                  case 4: // optional attribute
                        ai = context.getAttribute("", "desc");
                        if (ai >= 0) {
                              setDesc(context.eatAttribute(ai));
                              state = 7; // move to the next state
                              continue outer;
                        }
                        // Because desc is optional, its absence just advances to 7; state 7 has no
                        // case in this method, so a child element then reaches the superclass
                        // handler.
                        state = 7; // skip this state

                        continue outer;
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
                  case 8: // after the end tag
                        spawnChildFromEnterAttribute(n, local, qn);
                        return;
                  case 1: // required attribute
                        // An attribute event for code moves to 2, where handleText supplies the
                        // value.
                        if ((("code" == local) && ("" == n))) {
                              state = 2;
                              return;
                        }
                        break;
                  case 4: // optional attribute
                        if ((("desc" == local) && ("" == n))) {
                              state = 5;
                              return;
                        }
                        // Any other attribute in state 4 means desc is absent, so the handler
                        // skips to 7 and re-dispatches, which ends at the superclass handler.
                        state = 7; // skip this state

                        continue;
                  }
                  super.enterAttribute(n, local, qn);
                  return;
            }
      }

      @Override
      public void leaveElement(final String n, final String local, final String qn)
          throws SAXException {
            // For an empty response-result element with only code set, this leave is the first
            // event after the start tag: state 1 stores code and moves to 4, state 4 finds no desc
            // and moves to 7, and state 7 matches the tag and parks in 8.
            outer: while (true) {
                  switch (state) {
                  case 8: // after the end tag
                        spawnChildFromLeaveElement(n, local, qn);
                        return;
                  case 1: // required attribute
                        int ai = context.getAttribute("", "code");
                        if (ai >= 0) {
                              setCode(context.eatAttribute(ai));
                              state = 4; // move to the next state
                              continue outer;
                        }
                        break;
                  case 4: // optional attribute
                        ai = context.getAttribute("", "desc");
                        if (ai >= 0) {
                              setDesc(context.eatAttribute(ai));
                              state = 7; // move to the next state
                              continue outer;
                        }
                        state = 7; // skip this state

                        continue outer;
                  case 7: // end of the element
                        if ((("response-result" == local) && ("" == n))) {
                              // Popping here balances the push made in enterElement at state 0.
                              context.popAttributes();
                              state = 8;
                              return;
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
                  case 8: // after the end tag
                        spawnChildFromLeaveAttribute(n, local, qn);
                        return;
                  case 1: // required attribute
                        int ai = context.getAttribute("", "code");
                        if (ai >= 0) {
                              setCode(context.eatAttribute(ai));
                              state = 4; // move to the next state
                              continue outer;
                        }
                        break;
                  // Closes the code attribute whose value handleText stored in state 2, then moves
                  // on to desc.
                  case 3: // required attribute
                        if ((("code" == local) && ("" == n))) {
                              state = 4;
                              return;
                        }
                        break;
                  case 4: // optional attribute
                        ai = context.getAttribute("", "desc");
                        if (ai >= 0) {
                              setDesc(context.eatAttribute(ai));
                              state = 7; // move to the next state
                              continue outer;
                        }
                        state = 7; // skip this state

                        continue outer;
                  // Closes desc after its text was stored in state 5.
                  case 6: // optional attribute
                        if ((("desc" == local) && ("" == n))) {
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
                        case 8: // after the end tag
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
                        // Text between the enter and leave events of the code attribute is that
                        // attribute's value.
                        case 2: // required attribute
                              setCode(value);
                              state = 3;
                              return;
                        case 4: // optional attribute
                              ai = context.getAttribute("", "desc");
                              if (ai >= 0) {
                                    setDesc(context.eatAttribute(ai));
                                    state = 7; // move to the next state
                                    continue outer;
                              }
                              state = 7; // skip this state

                              continue outer;
                        case 5: // optional attribute
                              setDesc(value);
                              state = 6;
                              return;
                        }
                        // Text in any state not listed, including 7 inside the element body, is
                        // ignored.
                        return;
                  }
            } catch (final RuntimeException e) {
                  // RuntimeExceptions from the setters or the context go to the inherited handler
                  // together with the text that caused them.
                  handleUnexpectedTextException(value, e);
            }
      }

      /**
       * WhiteSpaceProcessor.replace turns each tab, carriage return and line feed into a space
       * without collapsing runs, so "a\tb" is stored as "a b". Any exception is passed to
       * handleGenericException.
       */
      private void setCode(final String value) throws SAXException {
            try {
                  responseResult.code = WhiteSpaceProcessor.replace(value);
                  return;
            } catch (final Exception e) {
                  handleGenericException(e);
            }
      }

      /**
       * Applies the same whitespace replacement as setCode, but stores the result in desc.
       */
      private void setDesc(final String value) throws SAXException {
            try {
                  responseResult.desc = WhiteSpaceProcessor.replace(value);
                  return;
            } catch (final Exception e) {
                  handleGenericException(e);
            }
      }

      /**
       * The instance being filled, fixed at construction.
       */
      private final ResponseResultImpl responseResult;
}
