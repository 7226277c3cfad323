package net.rim.protocol.http.content.transcoder.configuration.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TranscoderTypeImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
   /**
    * The object this handler populates; owner() returns it, and every setter below writes straight
    * into its fields.
    */
   private final TranscoderTypeImpl transcoder;

   public TranscoderTypeImpl$Unmarshaller(TranscoderTypeImpl transcoder, UnmarshallingContext context) {
      super(context, "----------------");
      this.transcoder = transcoder;
   }

   /**
    * Delegates first so the fields and base handler are set up, then overwrites the state so the
    * handler can resume mid-sequence instead of at state 0.
    */
   protected TranscoderTypeImpl$Unmarshaller(TranscoderTypeImpl transcoder, UnmarshallingContext context, int state) {
      this(transcoder, context);
      this.state = state;
   }

   public Object owner() {
      return this.transcoder;
   }

   /**
    * States 0 and 3 accept only their required element. In optional states (6, 9, 10), a
    * non-matching element moves the state forward and the loop retries the same event. For
    * example, a mapping-priority start arriving in state 6 moves it to 9, and the next pass spawns
    * the child.
    */
   public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
      // States for optional content advance to the next state and retry.
      while (true) {
         switch(this.state) {
         case 0:
            if ("transcoder-name" == ___local && "http://www.blackberry.net" == ___uri) {
               this.context.pushAttributes(__atts, true);
               this.state = 1;
               return;
            }
            break;
         case 3:
            if ("transcoder-class" == ___local && "http://www.blackberry.net" == ___uri) {
               this.context.pushAttributes(__atts, true);
               this.state = 4;
               return;
            }
            break;
         case 6:
            if ("init-param" == ___local && "http://www.blackberry.net" == ___uri) {
               this.context.pushAttributes(__atts, true);
               this.state = 7;
               return;
            }
            this.state = 9;
            continue;
         case 9:
            if ("mapping-priority" == ___local && "http://www.blackberry.net" == ___uri) {
               // The child handler takes over this element, and 10 is the state this handler
               // resumes in when that child finishes, so consecutive mapping-priority elements all
               // re-enter through state 10.
               this.transcoder.getMappingPriorities().add(
                  ((MappingPriorityImpl)this.spawnChildFromEnterElement(
                     MappingPriorityImpl.class,
                     10,
                     ___uri,
                     ___local,
                     ___qname,
                     __atts
                  ))
               );
               return;
            }
            if ("mapping-priority" == ___local && "http://www.blackberry.net" == ___uri) {
               this.context.pushAttributes(__atts, false);
               this.state = 14;
               return;
            }
            // Without a mapping-priority here, state 10 is tried, which also accepts
            // next-transcoder-class.
            this.state = 10;
            continue;
         case 10:
            if ("mapping-priority" == ___local && "http://www.blackberry.net" == ___uri) {
               this.transcoder.getMappingPriorities().add(
                  ((MappingPriorityImpl)this.spawnChildFromEnterElement(
                     MappingPriorityImpl.class,
                     10,
                     ___uri,
                     ___local,
                     ___qname,
                     __atts
                  ))
               );
               return;
            }
            if ("mapping-priority" == ___local && "http://www.blackberry.net" == ___uri) {
               this.context.pushAttributes(__atts, false);
               this.state = 14;
               return;
            }
            if ("next-transcoder-class" == ___local && "http://www.blackberry.net" == ___uri) {
               this.context.pushAttributes(__atts, true);
               this.state = 11;
               return;
            }
            // Any other element means this type's content is over, so state 13 hands the event to
            // the parent.
            this.state = 13;
            continue;
         case 13:
            this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
            return;
         case 14:
            // State 14 expects an input element, which is handed to a child handler that resumes
            // this one in state 15.
            if ("input" == ___local && "http://www.blackberry.net" == ___uri) {
               this.transcoder.getMappingPriorities().add(
                  ((MappingPriorityTypeImpl)this.spawnChildFromEnterElement(
                     MappingPriorityTypeImpl.class,
                     15,
                     ___uri,
                     ___local,
                     ___qname,
                     __atts
                  ))
               );
               return;
            }
            break;
         }
         // Events that no case matched, in states that are not optional, fall to the base-class
         // handler.
         super.enterElement(___uri, ___local, ___qname, __atts);
         return;
      }
   }

   /**
    * End tags of text-only elements pop the attributes pushed at their start, keeping the context
    * stack balanced. Optional states cascade 6 to 9 to 10 to 13, so the enclosing end tag finally
    * reaches the parent.
    */
   public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
      while (true) {
         switch(this.state) {
         case 2:
            if ("transcoder-name" == ___local && "http://www.blackberry.net" == ___uri) {
               this.context.popAttributes();
               this.state = 3;
               return;
            }
            break;
         case 5:
            if ("transcoder-class" == ___local && "http://www.blackberry.net" == ___uri) {
               this.context.popAttributes();
               this.state = 6;
               return;
            }
            break;
         case 6:
            this.state = 9;
            continue;
         case 8:
            if ("init-param" == ___local && "http://www.blackberry.net" == ___uri) {
               this.context.popAttributes();
               this.state = 9;
               return;
            }
            break;
         case 9:
            this.state = 10;
            continue;
         case 10:
            this.state = 13;
            continue;
         case 12:
            if ("next-transcoder-class" == ___local && "http://www.blackberry.net" == ___uri) {
               this.context.popAttributes();
               this.state = 13;
               return;
            }
            break;
         case 13:
            this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
            return;
         case 15:
            // Closing a mapping-priority returns to state 10, so another mapping-priority or a
            // next-transcoder-class may follow.
            if ("mapping-priority" == ___local && "http://www.blackberry.net" == ___uri) {
               this.context.popAttributes();
               this.state = 10;
               return;
            }
            break;
         }
         super.leaveElement(___uri, ___local, ___qname);
         return;
      }
   }

   /**
    * The cases have no break on purpose. State 6 falls through 9 and 10 to 13, so an attribute
    * event in any optional state ends this content and goes to the parent. Other states use the
    * base-class handler.
    */
   public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
      switch(this.state) {
      case 6:
         this.state = 9;
      case 9:
         this.state = 10;
      case 10:
         this.state = 13;
      case 13:
         this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
         return;
      default:
         super.enterAttribute(___uri, ___local, ___qname);
      }
   }

   /**
    * Leaving an attribute uses the same fall-through chain as entering one, ending in the parent
    * handoff from state 13.
    */
   public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
      switch(this.state) {
      case 6:
         this.state = 9;
      case 9:
         this.state = 10;
      case 10:
         this.state = 13;
      case 13:
         this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
         return;
      default:
         super.leaveAttribute(___uri, ___local, ___qname);
      }
   }

   /**
    * States 1, 4, 7 and 11 mean a text element is open. The text is stored and the state moves to
    * 2, 5, 8 or 12, which then waits for the matching end tag in leaveElement. Optional states
    * cascade toward 13 as elsewhere. Text in any other state is dropped by the default branch.
    */
   public void handleText(String value) throws SAXException {
      try {
         while(true) {
            switch(this.state) {
               case 1:
                  this.setTranscoderName(value);
                  this.state = 2;
                  return;
               case 4:
                  this.setTranscoderClass(value);
                  this.state = 5;
                  return;
               case 6:
                  this.state = 9;
                  continue;
               case 7:
                  this.setInitParamValue(value);
                  this.state = 8;
                  return;
               case 9:
                  this.state = 10;
                  continue;
               case 10:
                  this.state = 13;
                  continue;
               case 11:
                  this.setNextTranscoderClass(value);
                  this.state = 12;
                  return;
               case 13:
                  this.revertToParentFromText(value);
                  return;
               default:
                  return;
            }
         }
      } catch (RuntimeException e) {
         this.handleUnexpectedTextException(value, e);
      }
   }

   /**
    * The text is stored unchanged, with no trimming or type conversion. Any exception goes to
    * handleParseConversionException, and the three setters below follow the same pattern.
    */
   private void setTranscoderClass(String value) throws SAXException {
      try {
         this.transcoder.transcoderClass = value;
      } catch (Exception e) {
         this.handleParseConversionException(e);
      }
   }

   private void setTranscoderName(String value) throws SAXException {
      try {
         this.transcoder.transcoderName = value;
      } catch (Exception e) {
         this.handleParseConversionException(e);
      }
   }

   private void setNextTranscoderClass(String value) throws SAXException {
      try {
         this.transcoder.nextTranscoderClass = value;
      } catch (Exception e) {
         this.handleParseConversionException(e);
      }
   }

   /**
    * Only the text of the init-param element is kept; its attributes were pushed on entry and are
    * not read here.
    */
   private void setInitParamValue(String value) throws SAXException {
      try {
         this.transcoder.initParamValue = value;
      } catch (Exception e) {
         this.handleParseConversionException(e);
      }
   }
}
