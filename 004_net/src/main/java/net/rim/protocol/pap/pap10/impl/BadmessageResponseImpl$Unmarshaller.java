/*
 * Fills a BadmessageResponseImpl from SAX events, using a state machine held in the inherited
 * state field. State 0 waits for the unqualified badmessage-response element. States 1, 4 and 7
 * look in turn for the code, bad-message-fragment and desc attributes, state 10 waits for the
 * element's end tag, and state 11 passes everything to the child handlers. Each attribute is read
 * either from the set pushed on entry or through enterAttribute, handleText and leaveAttribute
 * events, which use states 2-3, 5-6 and 8-9. Only code is required: states 4 and 7 move on when
 * their attribute is absent.
 */
package net.rim.protocol.pap.pap10.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BadmessageResponseImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
  
  /**
   * The object being filled: the store methods write its fields directly and owner returns it.
   */
  private final BadmessageResponseImpl badMessageResponseImpl;
  
  public BadmessageResponseImpl$Unmarshaller(BadmessageResponseImpl badMessageResponseImpl, UnmarshallingContext context) {
    super(context, "------------");
    this.badMessageResponseImpl = badMessageResponseImpl;
  }
  
  /**
   * Starts the machine at the given state instead of 0, so the steps before that state are
   * skipped.
   */
  protected BadmessageResponseImpl$Unmarshaller(BadmessageResponseImpl badMessageResponseImpl, UnmarshallingContext context, int state) {
    this(badMessageResponseImpl, context);
    this.state = state;
  }
  
  public Object owner() {
    return badMessageResponseImpl;
  }
  
  /**
   * Only in state 0 does this take the element. It pushes attrs on the context and returns without
   * reading them, so the next handler to run reads the attributes later. Later calls first read
   * any pending attributes through states 1, 4 and 7 and then forward to the base class; in state
   * 11 they go to enterChildElement.
   */
  public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs) throws SAXException {
    int action;
    while(true) {
      // Names are compared with ==, so a match needs the context to pass the same interned String
      // instances as these literals.
      action = (("badmessage-response" == ___local)&&("" == ___uri))?1:0;
      if (state != 0)
        break;
      
      if (action==1) {
        context.pushAttributes(attrs, false);
        state = 1;
        return;
      }
      break;
      
    }
    while(true) {
      switch(state) {
        case  11 :
          enterChildElement(___uri,___local,___qname,attrs);
          return;
        
        case  1 :
          
          action = -1;
          // A non-negative index means the attribute is in the pushed set, and eatAttribute then
          // yields its value.
          if ((action =  context.getAttribute("","code"))>=0) {
            storeCode(context.eatAttribute(action));
            state = 4;
            continue;
          }
          // A missing code is not skipped: control leaves the switch and the call goes on to
          // super.enterElement.
          break;
          
        // bad-message-fragment is optional, so state 7 is reached whether or not it is present,
        // and continue re-runs the switch for the next attribute.
        case  4 :
          
          action = -1;
          if ((action =  context.getAttribute("","bad-message-fragment"))>=0) {
            storeBadMessageFragment(context.eatAttribute(action));
            state = 7;
          } else
            state = 7;
          continue;
          
        case  7 :
          
          action = -1;
          if ((action =  context.getAttribute("","desc"))>=0) {
            storeDesc(context.eatAttribute(action));
            state = 10;
          } else
            state = 10;
          continue;
          
        
      }
      break;
    }
    
    super.enterElement(___uri, ___local, ___qname, attrs);
  }
  
  /**
   * The three store methods apply the XML Schema whitespace replace rule, which turns tab, line
   * feed and carriage return into spaces, before assigning the field. Any exception goes to
   * reportParseError.
   */
  private void storeDesc(String value) throws SAXException {
    try {
      badMessageResponseImpl.desc = ((java.lang.String)(com.sun.xml.bind.WhiteSpaceProcessor.replace(value)));
    } catch (Exception e) {
      reportParseError(e);
    }
  }
  
  private void storeBadMessageFragment(String value) throws SAXException {
    try {
      badMessageResponseImpl.badMessageFragment = ((java.lang.String)(com.sun.xml.bind.WhiteSpaceProcessor.replace(value)));
    } catch (Exception e) {
      reportParseError(e);
    }
  }
  
  private void storeCode(String value) throws SAXException {
    try {
      badMessageResponseImpl.code = ((java.lang.String)(com.sun.xml.bind.WhiteSpaceProcessor.replace(value)));
    } catch (Exception e) {
      reportParseError(e);
    }
  }
  
  /**
   * Closing the element requires state 10. Example: for <badmessage-response code="X"/> with no
   * attribute events, this call arrives in state 1. It stores code X, passes the absent fragment
   * and desc to reach state 10, matches the name, pops the attributes pushed in enterElement and
   * moves to state 11.
   */
  public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
    while(true) {
      switch((state)) {
        case  1 :
          int action;
          if ((action =  context.getAttribute("","code"))>=0) {
            storeCode(context.eatAttribute(action));
            state = 4;
            continue;
          }
          break;
        case  4 :
          
          action = -1;
          if ((action =  context.getAttribute("","bad-message-fragment"))>=0) {
            storeBadMessageFragment(context.eatAttribute(action));
            state = 7;
          } else
            state = 7;
          continue;
          
        case  7 :
          
          action = -1;
          if ((action =  context.getAttribute("","desc"))>=0) {
            storeDesc(context.eatAttribute(action));
            state = 10;
          } else
            state = 10;
          continue;
          
        case  10 :
          if (("badmessage-response" == ___local)&&("" == ___uri)) {
            // Balances the pushAttributes call made in enterElement.
            context.popAttributes();
            state = 11;
            return;
          }
          break;
        case  11 :
          leaveChildElement(___uri,___local,___qname);
          return;
      }
      // Any state with no matching transition, such as a missing code or an unexpected end tag, is
      // forwarded to the base class.
      super.leaveElement(___uri, ___local, ___qname);
      break;
    }
  }
  
  /**
   * Attribute events start the 2-3, 5-6 and 8-9 paths. State 1 accepts only code, while states 4
   * and 7 skip to the next optional attribute when the name does not match.
   */
  public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
    while(true) {
      switch(state) {
        case  1 :
          if (("code" == ___local)&&("" == ___uri)) {
            state = 2;
            return;
          }
          break;
        case  4 :
          if (("bad-message-fragment" == ___local)&&("" == ___uri)) {
            state = 5;
            return;
          }
          state = 7;
          continue;
          
        
        case  7 :
          if (("desc" == ___local)&&("" == ___uri)) {
            state = 8;
            return;
          }
          state = 10;
          continue;
          
        
        case  11 :
          enterChildAttribute(___uri,___local,___qname);
          return;
        
      }
      super.enterAttribute(___uri, ___local, ___qname);
      break;
      
    }
  }
  
  /**
   * States 3, 6 and 9 close an attribute that enterAttribute opened and whose value handleText
   * stored, moving on to states 4, 7 and 10.
   */
  public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
    while(true) {
      int action;
      switch(state) {
        case  1 :
          if ((action =  context.getAttribute("","code"))>=0) {
            storeCode(context.eatAttribute(action));
            state = 4;
            continue;
          }
          break;
        case  3 :
          if (("code" == ___local)&&("" == ___uri)) {
            state = 4;
            return;
          }
          break;
        case  4 :
          
          action = -1;
          if ((action =  context.getAttribute("","bad-message-fragment"))>=0) {
            storeBadMessageFragment(context.eatAttribute(action));
            state = 7;
          } else
            state = 7;
          continue;
          
        case  6 :
          if (("bad-message-fragment" == ___local)&&("" == ___uri)) {
            state = 7;
            return;
          }
          break;
        case  7 :
          
          action = -1;
          if ((action =  context.getAttribute("","desc"))>=0) {
            storeDesc(context.eatAttribute(action));
            state = 10;
          } else
            state = 10;
          continue;
          
        case  9 :
          if (("desc" == ___local)&&("" == ___uri)) {
            state = 10;
            return;
          }
          break;
        case  11 :
          leaveChildAttribute(___uri,___local,___qname);
          return;
      }
      super.leaveAttribute(___uri, ___local, ___qname);
      break;
    }
  }
  
  /**
   * In states 2, 5 and 8 the parser is inside an attribute, so value is that attribute's text;
   * states 1, 4 and 7 first read any pending pushed attributes. A RuntimeException raised here
   * goes to handleTextError together with the text.
   */
  public void handleText(String value) throws SAXException {
    try {
      int action = -1;
      // continue jumps to the while(true) test and re-enters the switch with the new state, while
      // break restart ends the loop for states with no case.
      restart: do {
        switch(state) {
          case  1 :
            if ((action =  context.getAttribute("","code"))>=0) {
              storeCode(context.eatAttribute(action));
              state = 4;
              continue;
            }
            break;
          case  2 :
            storeCode(value);
            state = 3;
            return;
          
          case  4 :
            
            action = -1;
            if ((action =  context.getAttribute("","bad-message-fragment"))>=0) {
              storeBadMessageFragment(context.eatAttribute(action));
              state = 7;
            } else
              state = 7;
            continue;
            
          case  5 :
            storeBadMessageFragment(value);
            state = 6;
            return;
            
          case  7 :
            
            action = -1;
            if ((action =  context.getAttribute("","desc"))>=0) {
              storeDesc(context.eatAttribute(action));
              state = 10;
            } else
              state = 10;
            continue;
            
          case  8 :
            storeDesc(value);
            state = 9;
            return;
            
          
          case  11 :
            handleChildText(value);
            return;
          
        }
        break restart;
      } while(true);
    } catch (RuntimeException e) {
      handleTextError(value, e);
    }
  }
  
}
