/*
 * Fills a PrivacyitemTypeImpl from XML events by driving one integer state through a fixed
 * sequence. Every event handler first tries to consume the action, order, type and value
 * attributes from the shared UnmarshallingContext, then looks for the iq, message, presence-in and
 * presence-out children in that order. Each child's text is stored verbatim by its own setter.
 * State 24 means the item is complete, and the current event is handed back to the parent handler.
 * Events that no state accepts fall through to the base class handlers.
 */
package net.rim.protocol.jabber.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * State machine filling a privacy list item: the action, order, type and value
 * attributes are read first, then the optional iq, message, presence-in and
 * presence-out child elements.
 */
public class PrivacyitemTypeImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

  /**
   * The object being populated; every setter writes straight into its fields, and owner() returns
   * it.
   */
  private final PrivacyitemTypeImpl target;

  public PrivacyitemTypeImpl$Unmarshaller(PrivacyitemTypeImpl target, UnmarshallingContext context) {
    super(context, "-------------------------");
    this.target = target;
  }

  /**
   * Sets the state after the public constructor runs, so a handler can resume mid-sequence instead
   * of starting at state 0.
   */
  protected PrivacyitemTypeImpl$Unmarshaller(PrivacyitemTypeImpl target, UnmarshallingContext context, int state) {
    this(target, context);
    this.state = state;
  }

  public Object owner() {
    return target;
  }

  /**
   * Attributes are pulled through context.getAttribute before the element name is examined, so the
   * item's own attributes are consumed even when the first event seen is a child's start tag.
   */
  public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs)
        throws SAXException {
    State:
    while (true) {
      switch (state) {
        // Action is not optional: if it is absent, the loop exits and the event goes to
        // super.enterElement instead of moving on to order.
        case  0 :
          {
            int aidx = context.getAttribute("", "action");
            if (aidx >= 0) {
              setAction(context.eatAttribute(aidx));
              state = 3;
              continue State;
            }
          }
          break;
        // Order is required in the same way as action; with no order attribute, the state stays at
        // 3 and the base class receives the event.
        case  3 :
          {
            int aidx = context.getAttribute("", "order");
            if (aidx >= 0) {
              setOrder(context.eatAttribute(aidx));
              state = 6;
              continue State;
            }
          }
          break;
        // Type is optional: whether it is present or not, the state advances to 9, and it is set
        // only when present.
        case  6 :
          {
            int aidx = context.getAttribute("", "type");
            if (aidx >= 0) {
              setType(context.eatAttribute(aidx));
              state = 9;
              continue State;
            }
            state = 9;
            continue State;
          }
        case  9 :
          {
            int aidx = context.getAttribute("", "value");
            if (aidx >= 0) {
              setValue(context.eatAttribute(aidx));
              state = 12;
              continue State;
            }
            state = 12;
            continue State;
          }
        // Names are compared with ==, so a match needs the incoming strings to be the same
        // instances as these literals. A non-matching child advances past iq for good, so each
        // child can appear at most once and only in the order iq, message, presence-in,
        // presence-out.
        case  12 :
          if (("iq" == ___local)&&("jabber:iq:privacy" == ___uri)) {
            // The child's attributes are pushed so they can be popped when the child ends; state
            // 13 then waits for the child's text.
            context.pushAttributes(attrs, true);
            state = 13;
            return ;
          }
          state = 15;
          continue State;
        case  15 :
          if (("message" == ___local)&&("jabber:iq:privacy" == ___uri)) {
            context.pushAttributes(attrs, true);
            state = 16;
            return ;
          }
          state = 18;
          continue State;
        case  18 :
          if (("presence-in" == ___local)&&("jabber:iq:privacy" == ___uri)) {
            context.pushAttributes(attrs, true);
            state = 19;
            return ;
          }
          state = 21;
          continue State;
        case  21 :
          if (("presence-out" == ___local)&&("jabber:iq:privacy" == ___uri)) {
            context.pushAttributes(attrs, true);
            state = 22;
            return ;
          }
          state = 24;
          continue State;
        // Nothing else belongs to this item, so the start tag is returned to the parent handler to
        // process, for example a sibling item.
        case  24 :
          revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
          return ;
        default:
          break State;
      }
      break State;
    }
    // Reached only when a state has no matching case, or when action or order is missing.
    super.enterElement(___uri, ___local, ___qname, attrs);
  }

  private void setType(String value)
        throws SAXException {
    try {
      target.type = WhiteSpaceProcessor.collapse(value);
    } catch (Exception e) {
      handleParseConversionException(e);
    }
  }

  /**
   * Collapses whitespace, then parses a long; for example, " 10 " becomes "10" and then 10L. A
   * parse failure goes to handleParseConversionException before hasOrder is set.
   */
  private void setOrder(String value)
        throws SAXException {
    try {
      target.order = DatatypeConverter.parseLong(WhiteSpaceProcessor.collapse(value));
      // Set only after parseLong succeeds, so it marks whether order holds a parsed value.
      target.hasOrder = true;
    } catch (Exception e) {
      handleParseConversionException(e);
    }
  }

  /**
   * Unlike type, action and order, the value attribute is stored without whitespace collapsing.
   */
  private void setValue(String value)
        throws SAXException {
    try {
      target.value = value;
    } catch (Exception e) {
      handleParseConversionException(e);
    }
  }

  private void setAction(String value)
        throws SAXException {
    try {
      target.action = WhiteSpaceProcessor.collapse(value);
    } catch (Exception e) {
      handleParseConversionException(e);
    }
  }

  /**
   * Repeats the attribute sweep, then matches the end tag of the child that is currently open. A
   * child's end tag is accepted only once its text has moved the state to 14, 17, 20 or 23.
   */
  public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException {
    State:
    while (true) {
      switch (state) {
        case  0 :
          {
            int aidx = context.getAttribute("", "action");
            if (aidx >= 0) {
              setAction(context.eatAttribute(aidx));
              state = 3;
              continue State;
            }
          }
          break;
        case  3 :
          {
            int aidx = context.getAttribute("", "order");
            if (aidx >= 0) {
              setOrder(context.eatAttribute(aidx));
              state = 6;
              continue State;
            }
          }
          break;
        case  6 :
          {
            int aidx = context.getAttribute("", "type");
            if (aidx >= 0) {
              setType(context.eatAttribute(aidx));
              state = 9;
              continue State;
            }
            state = 9;
            continue State;
          }
        case  9 :
          {
            int aidx = context.getAttribute("", "value");
            if (aidx >= 0) {
              setValue(context.eatAttribute(aidx));
              state = 12;
              continue State;
            }
            state = 12;
            continue State;
          }
        // At these states, an end tag cannot belong to an unopened child, so the state moves
        // forward until it reaches 24 and the tag goes to the parent.
        case  12 :
          state = 15;
          continue State;
        // The iq text has been read; its end tag pops the attributes pushed on entry, and the
        // state moves to look for message next.
        case  14 :
          if (("iq" == ___local)&&("jabber:iq:privacy" == ___uri)) {
            context.popAttributes();
            state = 15;
            return ;
          }
          break;
        case  15 :
          state = 18;
          continue State;
        case  17 :
          if (("message" == ___local)&&("jabber:iq:privacy" == ___uri)) {
            context.popAttributes();
            state = 18;
            return ;
          }
          break;
        case  18 :
          state = 21;
          continue State;
        case  20 :
          if (("presence-in" == ___local)&&("jabber:iq:privacy" == ___uri)) {
            context.popAttributes();
            state = 21;
            return ;
          }
          break;
        case  21 :
          state = 24;
          continue State;
        case  23 :
          if (("presence-out" == ___local)&&("jabber:iq:privacy" == ___uri)) {
            context.popAttributes();
            state = 24;
            return ;
          }
          break;
        case  24 :
          revertToParentFromLeaveElement(___uri, ___local, ___qname);
          return ;
        default:
          break State;
      }
      break State;
    }
    super.leaveElement(___uri, ___local, ___qname);
  }

  /**
   * Handles attributes delivered as separate events rather than through context.getAttribute. A
   * match moves to an intermediate state that waits for the attribute's text.
   */
  public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException {
    State:
    while (true) {
      switch (state) {
        // An attribute other than action at this point exits to super.enterAttribute, because
        // action cannot be skipped.
        case  0 :
          if (("action" == ___local)&&("" == ___uri)) {
            state = 1;
            return ;
          }
          break;
        case  3 :
          if (("order" == ___local)&&("" == ___uri)) {
            state = 4;
            return ;
          }
          break;
        // The optional attributes skip ahead when the name does not match, so an unknown attribute
        // can move the state all the way to 24 and the parent.
        case  6 :
          if (("type" == ___local)&&("" == ___uri)) {
            state = 7;
            return ;
          }
          state = 9;
          continue State;
        case  9 :
          if (("value" == ___local)&&("" == ___uri)) {
            state = 10;
            return ;
          }
          state = 12;
          continue State;
        case  12 :
          state = 15;
          continue State;
        case  15 :
          state = 18;
          continue State;
        case  18 :
          state = 21;
          continue State;
        case  21 :
          state = 24;
          continue State;
        case  24 :
          revertToParentFromEnterAttribute(___uri, ___local, ___qname);
          return ;
        default:
          break State;
      }
      break State;
    }
    super.enterAttribute(___uri, ___local, ___qname);
  }

  /**
   * States 2, 5, 8 and 11 close an attribute whose text was already stored by handleText. The
   * other states repeat the getAttribute sweep used in enterElement.
   */
  public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException {
    State:
    while (true) {
      switch (state) {
        case  0 :
          {
            int aidx = context.getAttribute("", "action");
            if (aidx >= 0) {
              setAction(context.eatAttribute(aidx));
              state = 3;
              continue State;
            }
          }
          break;
        // Action's text was stored in state 1; its end advances to the order attribute.
        case  2 :
          if (("action" == ___local)&&("" == ___uri)) {
            state = 3;
            return ;
          }
          break;
        case  3 :
          {
            int aidx = context.getAttribute("", "order");
            if (aidx >= 0) {
              setOrder(context.eatAttribute(aidx));
              state = 6;
              continue State;
            }
          }
          break;
        case  5 :
          if (("order" == ___local)&&("" == ___uri)) {
            state = 6;
            return ;
          }
          break;
        case  6 :
          {
            int aidx = context.getAttribute("", "type");
            if (aidx >= 0) {
              setType(context.eatAttribute(aidx));
              state = 9;
              continue State;
            }
            state = 9;
            continue State;
          }
        case  8 :
          if (("type" == ___local)&&("" == ___uri)) {
            state = 9;
            return ;
          }
          break;
        case  9 :
          {
            int aidx = context.getAttribute("", "value");
            if (aidx >= 0) {
              setValue(context.eatAttribute(aidx));
              state = 12;
              continue State;
            }
            state = 12;
            continue State;
          }
        case  11 :
          if (("value" == ___local)&&("" == ___uri)) {
            state = 12;
            return ;
          }
          break;
        case  12 :
          state = 15;
          continue State;
        case  15 :
          state = 18;
          continue State;
        case  18 :
          state = 21;
          continue State;
        case  21 :
          state = 24;
          continue State;
        case  24 :
          revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
          return ;
        default:
          break State;
      }
      break State;
    }
    super.leaveAttribute(___uri, ___local, ___qname);
  }

  /**
   * Routes text by state. States 1, 4, 7 and 10 take attribute text, states 13, 16, 19 and 22 take
   * child text, and the sweep states consume attributes first, as in the other handlers.
   */
  public void handleText(String value)
        throws SAXException {
    try {
      while (true) {
        switch (state) {
          case  0 :
            {
              int aidx = context.getAttribute("", "action");
              if (aidx >= 0) {
                setAction(context.eatAttribute(aidx));
                state = 3;
                continue;
              }
              // With action still missing, text is dropped instead of being passed on.
              return ;
            }
          // Text of the action attribute event; state 2 then waits for leaveAttribute.
          case  1 :
            setAction(value);
            state = 2;
            return ;
          // The value for this attribute or child has already been stored, so any further text is
          // ignored.
          case  2 :
          case  5 :
          case  8 :
          case  11 :
          case  14 :
          case  17 :
          case  20 :
          case  23 :
            return ;
          case  3 :
            {
              int aidx = context.getAttribute("", "order");
              if (aidx >= 0) {
                setOrder(context.eatAttribute(aidx));
                state = 6;
                continue;
              }
              return ;
            }
          case  4 :
            setOrder(value);
            state = 5;
            return ;
          case  6 :
            {
              int aidx = context.getAttribute("", "type");
              if (aidx >= 0) {
                setType(context.eatAttribute(aidx));
                state = 9;
                continue;
              }
              state = 9;
              continue;
            }
          case  9 :
            {
              int aidx = context.getAttribute("", "value");
              if (aidx >= 0) {
                setValue(context.eatAttribute(aidx));
                state = 12;
                continue;
              }
              state = 12;
              continue;
            }
          case  7 :
            setType(value);
            state = 8;
            return ;
          case  10 :
            setValue(value);
            state = 11;
            return ;
          case  12 :
            state = 15;
            continue;
          case  15 :
            state = 18;
            continue;
          case  18 :
            state = 21;
            continue;
          case  21 :
            state = 24;
            continue;
          // All fields have been tried, so the text belongs to the parent's content.
          case  24 :
            revertToParentFromText(value);
            return ;
          // The first text inside iq is stored; state 14 ignores any more text until the end tag
          // arrives.
          case  13 :
            setIqText(value);
            state = 14;
            return ;
          case  16 :
            setMessageText(value);
            state = 17;
            return ;
          case  19 :
            setPresenceInText(value);
            state = 20;
            return ;
          case  22 :
            setPresenceOutText(value);
            state = 23;
            return ;
          default:
            break;
        }
        break;
      }
    } catch (RuntimeException e) {
      handleUnexpectedTextException(value, e);
    }
  }

  /**
   * The four child-text setters store the raw text with no whitespace processing, one per child
   * field.
   */
  private void setPresenceOutText(String value)
        throws SAXException {
    try {
      target.presenceOut = value;
    } catch (Exception e) {
      handleParseConversionException(e);
    }
  }

  private void setMessageText(String value)
        throws SAXException {
    try {
      target.message = value;
    } catch (Exception e) {
      handleParseConversionException(e);
    }
  }

  private void setIqText(String value)
        throws SAXException {
    try {
      target.iq = value;
    } catch (Exception e) {
      handleParseConversionException(e);
    }
  }

  private void setPresenceInText(String value)
        throws SAXException {
    try {
      target.presenceIn = value;
    } catch (Exception e) {
      handleParseConversionException(e);
    }
  }

}
