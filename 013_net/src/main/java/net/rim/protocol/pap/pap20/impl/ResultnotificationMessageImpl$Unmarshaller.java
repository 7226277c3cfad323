/*
 * Fills a ResultnotificationMessageImpl from parse events using a numbered state machine kept in
 * the inherited state field, with attribute values read through the shared UnmarshallingContext.
 * The opening resultnotification-message tag pushes its attributes. Later events then pull code,
 * received-time, message-state, event-time, sender-name, sender-address, push-id and desc in that
 * fixed order. After that, an address child and an optional quality-of-service child are handed to
 * child unmarshallers. Each event method repeats the same attribute-pulling cases, so whichever
 * event arrives first after the opening tag triggers the reads. The closing tag pops the
 * attributes and reaches state 28, where every further event is passed back to the parent handler.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// Each state marks a position in the resultnotification-message content model.
public class ResultnotificationMessageImpl$Unmarshaller
  extends AbstractUnmarshallingEventHandlerImpl
{
  /**
   * Target object that receives every value read here; owner() returns it, and the results of the
   * address and quality-of-service child unmarshallers are stored into its fields.
   */
  private final ResultnotificationMessageImpl resultMessage;

  public ResultnotificationMessageImpl$Unmarshaller(final ResultnotificationMessageImpl p0, final UnmarshallingContext p1)
  {
    super(p1, "-----------------------------");
    resultMessage = p0;
  }

  /**
   * Lets a caller start the machine at state p2 rather than at state 0, which waits for the
   * opening tag; the assignment follows the chained constructor.
   */
  protected ResultnotificationMessageImpl$Unmarshaller(final ResultnotificationMessageImpl p0, final UnmarshallingContext p1, final int p2)
  {
    this(p0, p1);
    state = p2;
  }

  public Object owner()
  {
    return resultMessage;
  }

  /**
   * Loops so that a case can advance the state and re-examine the same start tag with continue. A
   * case that ends in break leaves the loop and hands the tag to the superclass. Example: an
   * opening tag with code and message-state, on its first child tag, runs state 1 (reads code,
   * goes to 4), then state 4 (no received-time, goes to 7), then state 7 consumes message-state
   * and re-sends the tag.
   */
  public void enterElement(final String p0, final String p1, final String p2, final Attributes p3)
    throws SAXException
  {
    while (true)
    {
      switch (state)
      {
      case 0:
        // The tag is accepted only when the name argument p1 is resultnotification-message and p0
        // is empty. Its attributes are pushed onto the context so states 1 through 22 can find
        // them by name and eat them one at a time.
        if (("resultnotification-message" == p1) && ("" == p0))
        {
          context.pushAttributes(p3, false);
          state = 1;
          return;
        }
        break;
      case 1:
        // code has no fallback: if the pushed attributes lack it, the case breaks and the tag goes
        // to the superclass, whereas the optional attributes below skip straight to the next
        // state.
        final int idx_0 = context.getAttribute("", "code");
        if (idx_0 >= 0)
        {
          readCode(context.eatAttribute(idx_0));
          state = 4;
          continue;
        }
        break;
      case 4:
        final int idx_1 = context.getAttribute("", "received-time");
        if (idx_1 >= 0)
        {
          readReceivedTime(context.eatAttribute(idx_1));
          state = 7;
          continue;
        }
        state = 7;
        continue;
      case 7:
        // message-state is not read directly. The attribute is handed to the context to consume,
        // and the start tag is then re-sent to the context's current handler, so it is processed
        // in whatever state the consumption left. In this class, enterAttribute moves 7 to 8,
        // handleText moves 8 to 9, and leaveAttribute moves 9 to 10.
        final int idx_2 = context.getAttribute("", "message-state");
        if (idx_2 >= 0)
        {
          context.consumeAttribute(idx_2);
          context.getCurrentHandler().enterElement(p0, p1, p2, p3);
          return;
        }
        break;
      case 10:
        final int idx_3 = context.getAttribute("", "event-time");
        if (idx_3 >= 0)
        {
          readEventTime(context.eatAttribute(idx_3));
          state = 13;
          continue;
        }
        state = 13;
        continue;
      case 13:
        final int idx_4 = context.getAttribute("", "sender-name");
        if (idx_4 >= 0)
        {
          readSenderName(context.eatAttribute(idx_4));
          state = 16;
          continue;
        }
        state = 16;
        continue;
      case 16:
        final int idx_5 = context.getAttribute("", "sender-address");
        if (idx_5 >= 0)
        {
          readSenderAddress(context.eatAttribute(idx_5));
          state = 19;
          continue;
        }
        state = 19;
        continue;
      case 19:
        // Like code, push-id is required here; without it, the break sends the tag to the
        // superclass.
        final int idx_6 = context.getAttribute("", "push-id");
        if (idx_6 >= 0)
        {
          readPushId(context.eatAttribute(idx_6));
          state = 22;
          continue;
        }
        break;
      case 22:
        final int idx_7 = context.getAttribute("", "desc");
        if (idx_7 >= 0)
        {
          readDesc(context.eatAttribute(idx_7));
          state = 25;
          continue;
        }
        state = 25;
        continue;
      case 25:
        // address is mandatory once the attributes are read: the AddressImpl child unmarshaller
        // takes over the tag, with 26 passed as the next state (the one that checks for
        // quality-of-service), and its result is stored in resultMessage.address.
        if (("address" == p1) && ("" == p0))
        {
          resultMessage.address = ((AddressImpl)delegateToChild(AddressImpl.class, 26, p0, p1, p2, p3));
          return;
        }
        break;
      case 26:
        // quality-of-service is optional. Any other tag moves to 27, which has no case in this
        // method, so a further child element reaches the superclass.
        if (("quality-of-service" == p1) && ("" == p0))
        {
          resultMessage.qualityOfService = ((QualityOfServiceImpl)delegateToChild(QualityOfServiceImpl.class, 27, p0, p1, p2, p3));
          return;
        }
        state = 27;
        continue;
      case 28:
        // After the closing tag, events belong to the enclosing element, so they go back to the
        // parent handler.
        revertToParentFromEnterElement(p0, p1, p2, p3);
        return;
      }
      break;
    }
    super.enterElement(p0, p1, p2, p3);
  }

  /**
   * Normalizes the raw value with whitespace replacement, which turns each tab, carriage return
   * and line feed into a space without trimming ("a\tb" becomes "a b"). A failure goes to the
   * inherited handleConversionError instead of escaping.
   */
  private void readEventTime(final String p0)
    throws SAXException
  {
    try
    {
      resultMessage.eventTime = ((String)WhiteSpaceProcessor.replace(p0));
    }
    catch (final Exception _x)
    {
      handleConversionError(_x);
    }
  }

  /**
   * Same replace-and-store pattern as readEventTime, for desc.
   */
  private void readDesc(final String p0)
    throws SAXException
  {
    try
    {
      resultMessage.desc = ((String)WhiteSpaceProcessor.replace(p0));
    }
    catch (final Exception _x)
    {
      handleConversionError(_x);
    }
  }

  /**
   * Same replace-and-store pattern as readEventTime, for senderAddress.
   */
  private void readSenderAddress(final String p0)
    throws SAXException
  {
    try
    {
      resultMessage.senderAddress = ((String)WhiteSpaceProcessor.replace(p0));
    }
    catch (final Exception _x)
    {
      handleConversionError(_x);
    }
  }

  /**
   * Same replace-and-store pattern as readEventTime, for receivedTime.
   */
  private void readReceivedTime(final String p0)
    throws SAXException
  {
    try
    {
      resultMessage.receivedTime = ((String)WhiteSpaceProcessor.replace(p0));
    }
    catch (final Exception _x)
    {
      handleConversionError(_x);
    }
  }

  /**
   * Same replace-and-store pattern as readEventTime, for code.
   */
  private void readCode(final String p0)
    throws SAXException
  {
    try
    {
      resultMessage.code = ((String)WhiteSpaceProcessor.replace(p0));
    }
    catch (final Exception _x)
    {
      handleConversionError(_x);
    }
  }

  /**
   * Same replace-and-store pattern as readEventTime, for pushId.
   */
  private void readPushId(final String p0)
    throws SAXException
  {
    try
    {
      resultMessage.pushId = ((String)WhiteSpaceProcessor.replace(p0));
    }
    catch (final Exception _x)
    {
      handleConversionError(_x);
    }
  }

  /**
   * Same replace-and-store pattern as readEventTime, for senderName.
   */
  private void readSenderName(final String p0)
    throws SAXException
  {
    try
    {
      resultMessage.senderName = ((String)WhiteSpaceProcessor.replace(p0));
    }
    catch (final Exception _x)
    {
      handleConversionError(_x);
    }
  }

  /**
   * Repeats the attribute-pulling cases of enterElement, so an element that ends with no children
   * still reads its pushed attributes before the end tag is checked. There is no case 25, so an
   * end tag met before any address child reaches the superclass.
   */
  public void leaveElement(final String p0, final String p1, final String p2)
    throws SAXException
  {
    while (true)
    {
      switch (state)
      {
      case 1:
        final int idx_0 = context.getAttribute("", "code");
        if (idx_0 >= 0)
        {
          readCode(context.eatAttribute(idx_0));
          state = 4;
          continue;
        }
        break;
      case 4:
        final int idx_1 = context.getAttribute("", "received-time");
        if (idx_1 >= 0)
        {
          readReceivedTime(context.eatAttribute(idx_1));
          state = 7;
          continue;
        }
        state = 7;
        continue;
      case 7:
        final int idx_2 = context.getAttribute("", "message-state");
        if (idx_2 >= 0)
        {
          context.consumeAttribute(idx_2);
          context.getCurrentHandler().leaveElement(p0, p1, p2);
          return;
        }
        break;
      case 10:
        final int idx_3 = context.getAttribute("", "event-time");
        if (idx_3 >= 0)
        {
          readEventTime(context.eatAttribute(idx_3));
          state = 13;
          continue;
        }
        state = 13;
        continue;
      case 13:
        final int idx_4 = context.getAttribute("", "sender-name");
        if (idx_4 >= 0)
        {
          readSenderName(context.eatAttribute(idx_4));
          state = 16;
          continue;
        }
        state = 16;
        continue;
      case 16:
        final int idx_5 = context.getAttribute("", "sender-address");
        if (idx_5 >= 0)
        {
          readSenderAddress(context.eatAttribute(idx_5));
          state = 19;
          continue;
        }
        state = 19;
        continue;
      case 19:
        final int idx_6 = context.getAttribute("", "push-id");
        if (idx_6 >= 0)
        {
          readPushId(context.eatAttribute(idx_6));
          state = 22;
          continue;
        }
        break;
      case 22:
        final int idx_7 = context.getAttribute("", "desc");
        if (idx_7 >= 0)
        {
          readDesc(context.eatAttribute(idx_7));
          state = 25;
          continue;
        }
        state = 25;
        continue;
      // Reaching the end tag in state 26 means no quality-of-service child came, so the state
      // moves to 27 to match the closing tag.
      case 26:
        state = 27;
        continue;
      case 27:
        // popAttributes balances the push made in state 0. The event is consumed here and the
        // state becomes 28, so only later events go to the parent.
        if (("resultnotification-message" == p1) && ("" == p0))
        {
          context.popAttributes();
          state = 28;
          return;
        }
        break;
      case 28:
        revertToParentFromLeaveElement(p0, p1, p2);
        return;
      }
      break;
    }
    super.leaveElement(p0, p1, p2);
  }

  /**
   * Handles attributes that arrive as separate events rather than being pulled from the pushed
   * set. A matching name moves a base state n to n+1, where handleText reads the value, and
   * leaveAttribute then moves to n+3 (for example, code goes 1, 2, 3, 4). At optional positions,
   * non-matching names advance and retry; at code, message-state and push-id they reach the
   * superclass.
   */
  public void enterAttribute(final String p0, final String p1, final String p2)
    throws SAXException
  {
    while (true)
    {
      switch (state)
      {
      case 1:
        if (("code" == p1) && ("" == p0))
        {
          state = 2;
          return;
        }
        break;
      case 4:
        if (("received-time" == p1) && ("" == p0))
        {
          state = 5;
          return;
        }
        state = 7;
        continue;
      case 7:
        if (("message-state" == p1) && ("" == p0))
        {
          state = 8;
          return;
        }
        break;
      case 10:
        if (("event-time" == p1) && ("" == p0))
        {
          state = 11;
          return;
        }
        state = 13;
        continue;
      case 13:
        if (("sender-name" == p1) && ("" == p0))
        {
          state = 14;
          return;
        }
        state = 16;
        continue;
      case 16:
        if (("sender-address" == p1) && ("" == p0))
        {
          state = 17;
          return;
        }
        state = 19;
        continue;
      case 19:
        if (("push-id" == p1) && ("" == p0))
        {
          state = 20;
          return;
        }
        break;
      case 22:
        if (("desc" == p1) && ("" == p0))
        {
          state = 23;
          return;
        }
        state = 25;
        continue;
      // After the address child, an attribute event in state 26 means quality-of-service was
      // skipped, so the state moves to 27. No case 27 exists here, so the event then reaches the
      // superclass.
      case 26:
        state = 27;
        continue;
      case 28:
        revertToParentFromEnterAttribute(p0, p1, p2);
        return;
      }
      break;
    }
    super.enterAttribute(p0, p1, p2);
  }

  /**
   * States 3, 6, 9, 12, 15, 18, 21 and 24 each accept only the end of the attribute whose value
   * was just read, then move to the next base state. The remaining cases repeat the attribute
   * pulls from enterElement.
   */
  public void leaveAttribute(final String p0, final String p1, final String p2)
    throws SAXException
  {
    while (true)
    {
      switch (state)
      {
      case 1:
        final int idx_0 = context.getAttribute("", "code");
        if (idx_0 >= 0)
        {
          readCode(context.eatAttribute(idx_0));
          state = 4;
          continue;
        }
        break;
      case 3:
        if (("code" == p1) && ("" == p0))
        {
          state = 4;
          return;
        }
        break;
      case 4:
        final int idx_1 = context.getAttribute("", "received-time");
        if (idx_1 >= 0)
        {
          readReceivedTime(context.eatAttribute(idx_1));
          state = 7;
          continue;
        }
        state = 7;
        continue;
      case 6:
        if (("received-time" == p1) && ("" == p0))
        {
          state = 7;
          return;
        }
        break;
      case 7:
        final int idx_2 = context.getAttribute("", "message-state");
        if (idx_2 >= 0)
        {
          context.consumeAttribute(idx_2);
          // As in enterElement, the consumed message-state is processed first, and this attribute
          // end is then re-sent to the current handler.
          context.getCurrentHandler().leaveAttribute(p0, p1, p2);
          return;
        }
        break;
      case 9:
        if (("message-state" == p1) && ("" == p0))
        {
          state = 10;
          return;
        }
        break;
      case 10:
        final int idx_3 = context.getAttribute("", "event-time");
        if (idx_3 >= 0)
        {
          readEventTime(context.eatAttribute(idx_3));
          state = 13;
          continue;
        }
        state = 13;
        continue;
      case 12:
        if (("event-time" == p1) && ("" == p0))
        {
          state = 13;
          return;
        }
        break;
      case 13:
        final int idx_4 = context.getAttribute("", "sender-name");
        if (idx_4 >= 0)
        {
          readSenderName(context.eatAttribute(idx_4));
          state = 16;
          continue;
        }
        state = 16;
        continue;
      case 15:
        if (("sender-name" == p1) && ("" == p0))
        {
          state = 16;
          return;
        }
        break;
      case 16:
        final int idx_5 = context.getAttribute("", "sender-address");
        if (idx_5 >= 0)
        {
          readSenderAddress(context.eatAttribute(idx_5));
          state = 19;
          continue;
        }
        state = 19;
        continue;
      case 18:
        if (("sender-address" == p1) && ("" == p0))
        {
          state = 19;
          return;
        }
        break;
      case 19:
        final int idx_6 = context.getAttribute("", "push-id");
        if (idx_6 >= 0)
        {
          readPushId(context.eatAttribute(idx_6));
          state = 22;
          continue;
        }
        break;
      case 21:
        if (("push-id" == p1) && ("" == p0))
        {
          state = 22;
          return;
        }
        break;
      case 22:
        final int idx_7 = context.getAttribute("", "desc");
        if (idx_7 >= 0)
        {
          readDesc(context.eatAttribute(idx_7));
          state = 25;
          continue;
        }
        state = 25;
        continue;
      case 24:
        if (("desc" == p1) && ("" == p0))
        {
          state = 25;
          return;
        }
        break;
      case 26:
        state = 27;
        continue;
      case 28:
        revertToParentFromLeaveAttribute(p0, p1, p2);
        return;
      }
      break;
    }
    super.leaveAttribute(p0, p1, p2);
  }

  /**
   * Text in states 2, 5, 11, 14, 17, 20 and 23 is the value of the attribute that enterAttribute
   * opened, and the matching read method stores it. Unlike the other event methods, a break here
   * leaves without calling the superclass, so text in any other unmatched state is dropped. A
   * RuntimeException inside the switch goes to handleUnexpectedTextException along with the text.
   */
  public void handleText(final String p0)
    throws SAXException
  {
    while (true)
    {
      try
      {
        switch (state)
        {
        case 1:
          final int idx_0 = context.getAttribute("", "code");
          if (idx_0 >= 0)
          {
            readCode(context.eatAttribute(idx_0));
            state = 4;
            continue;
          }
          break;
        case 2:
          // The value came through the attribute-event path; state 3 then waits for leaveAttribute
          // on code.
          readCode(p0);
          state = 3;
          return;
        case 4:
          final int idx_1 = context.getAttribute("", "received-time");
          if (idx_1 >= 0)
          {
            readReceivedTime(context.eatAttribute(idx_1));
            state = 7;
            continue;
          }
          state = 7;
          continue;
        case 5:
          readReceivedTime(p0);
          state = 6;
          return;
        case 7:
          final int idx_2 = context.getAttribute("", "message-state");
          if (idx_2 >= 0)
          {
            context.consumeAttribute(idx_2);
            // Text arriving in state 7 triggers the same consume-and-re-send as in enterElement,
            // this time through the current handler's text method.
            context.getCurrentHandler().text(p0);
            return;
          }
          break;
        case 8:
          // message-state text is tried against nine token validators in the listed order, and the
          // first one that accepts it decides the read method, so a value valid for several is
          // read by the earliest. Each read method stores the collapsed text in
          // resultMessage.token. Text that no validator accepts breaks out, is dropped, and leaves
          // the state at 8.
          if (ResultnotificationMessageImpl.statusTokenType().isValid(p0, null))
          {
            readStatusToken(p0);
            state = 9;
            return;
          }
          else if (ResultnotificationMessageImpl.priorityTokenType().isValid(p0, null))
          {
            readPriorityToken(p0);
            state = 9;
            return;
          }
          else if (ResultnotificationMessageImpl.classTokenType().isValid(p0, null))
          {
            readClassToken(p0);
            state = 9;
            return;
          }
          else if (ResultnotificationMessageImpl.typeTokenType().isValid(p0, null))
          {
            readTypeToken(p0);
            state = 9;
            return;
          }
          else if (ResultnotificationMessageImpl.levelTokenType().isValid(p0, null))
          {
            readLevelToken(p0);
            state = 9;
            return;
          }
          else if (ResultnotificationMessageImpl.modeTokenType().isValid(p0, null))
          {
            readModeToken(p0);
            state = 9;
            return;
          }
          else if (ResultnotificationMessageImpl.kindTokenType().isValid(p0, null))
          {
            readKindToken(p0);
            state = 9;
            return;
          }
          else if (ResultnotificationMessageImpl.scopeTokenType().isValid(p0, null))
          {
            readScopeToken(p0);
            state = 9;
            return;
          }
          else if (ResultnotificationMessageImpl.formatTokenType().isValid(p0, null))
          {
            readFormatToken(p0);
            state = 9;
            return;
          }
          break;
        case 10:
          final int idx_3 = context.getAttribute("", "event-time");
          if (idx_3 >= 0)
          {
            readEventTime(context.eatAttribute(idx_3));
            state = 13;
            continue;
          }
          state = 13;
          continue;
        case 11:
          readEventTime(p0);
          state = 12;
          return;
        case 13:
          final int idx_4 = context.getAttribute("", "sender-name");
          if (idx_4 >= 0)
          {
            readSenderName(context.eatAttribute(idx_4));
            state = 16;
            continue;
          }
          state = 16;
          continue;
        case 14:
          readSenderName(p0);
          state = 15;
          return;
        case 16:
          final int idx_5 = context.getAttribute("", "sender-address");
          if (idx_5 >= 0)
          {
            readSenderAddress(context.eatAttribute(idx_5));
            state = 19;
            continue;
          }
          state = 19;
          continue;
        case 17:
          readSenderAddress(p0);
          state = 18;
          return;
        case 19:
          final int idx_6 = context.getAttribute("", "push-id");
          if (idx_6 >= 0)
          {
            readPushId(context.eatAttribute(idx_6));
            state = 22;
            continue;
          }
          break;
        case 20:
          readPushId(p0);
          state = 21;
          return;
        case 22:
          final int idx_7 = context.getAttribute("", "desc");
          if (idx_7 >= 0)
          {
            readDesc(context.eatAttribute(idx_7));
            state = 25;
            continue;
          }
          state = 25;
          continue;
        case 23:
          readDesc(p0);
          state = 24;
          return;
        // Text after the address child also means no quality-of-service child, so the state moves
        // to 27. With no case 27 here, the default break drops the text.
        case 26:
          state = 27;
          continue;
        case 28:
          revertToParentFromText(p0);
          return;
        default:
          break;
        }
      }
      catch (final RuntimeException _x)
      {
        handleUnexpectedTextException(p0, _x);
      }
      break;
    }
  }

  /**
   * Applies whitespace collapse, which replaces tabs and newlines, merges runs of spaces and trims
   * both ends ("  ack   ok " becomes "ack ok"), then stores the result. Failures go to
   * handleConversionError.
   */
  private void readStatusToken(final String p0)
    throws SAXException
  {
    try
    {
      resultMessage.token = ((String)WhiteSpaceProcessor.collapse(p0));
    }
    catch (final Exception _x)
    {
      handleConversionError(_x);
    }
  }

  /**
   * Same collapse-and-store into resultMessage.token as readStatusToken; used when the priority
   * validator is the first to accept the text.
   */
  private void readPriorityToken(final String p0)
    throws SAXException
  {
    try
    {
      resultMessage.token = ((String)WhiteSpaceProcessor.collapse(p0));
    }
    catch (final Exception _x)
    {
      handleConversionError(_x);
    }
  }

  /**
   * Same collapse-and-store as readStatusToken; used when the class validator is the first to
   * accept the text.
   */
  private void readClassToken(final String p0)
    throws SAXException
  {
    try
    {
      resultMessage.token = ((String)WhiteSpaceProcessor.collapse(p0));
    }
    catch (final Exception _x)
    {
      handleConversionError(_x);
    }
  }

  /**
   * Same collapse-and-store as readStatusToken; used when the type validator is the first to
   * accept the text.
   */
  private void readTypeToken(final String p0)
    throws SAXException
  {
    try
    {
      resultMessage.token = ((String)WhiteSpaceProcessor.collapse(p0));
    }
    catch (final Exception _x)
    {
      handleConversionError(_x);
    }
  }

  /**
   * Same collapse-and-store as readStatusToken; used when the level validator is the first to
   * accept the text.
   */
  private void readLevelToken(final String p0)
    throws SAXException
  {
    try
    {
      resultMessage.token = ((String)WhiteSpaceProcessor.collapse(p0));
    }
    catch (final Exception _x)
    {
      handleConversionError(_x);
    }
  }

  /**
   * Same collapse-and-store as readStatusToken; used when the mode validator is the first to
   * accept the text.
   */
  private void readModeToken(final String p0)
    throws SAXException
  {
    try
    {
      resultMessage.token = ((String)WhiteSpaceProcessor.collapse(p0));
    }
    catch (final Exception _x)
    {
      handleConversionError(_x);
    }
  }

  /**
   * Same collapse-and-store as readStatusToken; used when the kind validator is the first to
   * accept the text.
   */
  private void readKindToken(final String p0)
    throws SAXException
  {
    try
    {
      resultMessage.token = ((String)WhiteSpaceProcessor.collapse(p0));
    }
    catch (final Exception _x)
    {
      handleConversionError(_x);
    }
  }

  /**
   * Same collapse-and-store as readStatusToken; used when the scope validator is the first to
   * accept the text.
   */
  private void readScopeToken(final String p0)
    throws SAXException
  {
    try
    {
      resultMessage.token = ((String)WhiteSpaceProcessor.collapse(p0));
    }
    catch (final Exception _x)
    {
      handleConversionError(_x);
    }
  }

  /**
   * Same collapse-and-store as readStatusToken; used only when every earlier validator has
   * rejected the text and the format validator accepts it.
   */
  private void readFormatToken(final String p0)
    throws SAXException
  {
    try
    {
      resultMessage.token = ((String)WhiteSpaceProcessor.collapse(p0));
    }
    catch (final Exception _x)
    {
      handleConversionError(_x);
    }
  }
}
