/*
 * Binds a single string to an address element in the empty namespace, whose value travels in an
 * address-value attribute. serializeBody writes that element, and the nested Unmarshaller rebuilds
 * an instance from SAX events. The Unmarshaller takes the value either from the attribute set
 * pushed at the start tag or from separate attribute and text events. Both paths feed
 * storeAddressValue, which normalises whitespace before writing the public field.
 * createRawValidator builds a validator over a grammar that is deserialized once and kept in a
 * static field shared by every instance.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 *                 an address
 *                 
 */
public class AddressImpl implements net.rim.protocol.pap.pap10.Address, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

    
    /**
     * Public so the nested Unmarshaller can assign it directly; null until set by setAddressValue
     * or by unmarshalling.
     */
    public java.lang.String address;
    
    public final static java.lang.Class version = (net.rim.protocol.pap.pap10.impl.JAXBVersion.class);
    
    private final static java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return (net.rim.protocol.pap.pap10.Address.class);
    }
    
    /**
     * Returns the empty namespace, the same one serializeBody writes and the Unmarshaller compares
     * against.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }
    
    public java.lang.String ____jaxb_ri____getLocalName() {
        return "address";
    }
    
    public java.lang.String getAddressValue() {
        return address;
    }
    
    public void setAddressValue(java.lang.String address) {
        this.address = address;
    }
    
    /**
     * Each call yields a fresh handler in state 0 bound to this instance.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }
    
    /**
     * Writes the element, then its single attribute, then closes it; address-value is written on
     * every call, and after a conversion failure is handed to handlePrintConversionException,
     * endAttribute still runs.
     */
    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        context.startElement("", "address");
        context.endNamespaceDecls();
        {
            context.startAttribute("", "address-value");
            try {
                context.text(address, "AddressValue");
            } catch (java.lang.Exception e) {
                net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        context.endElement();
    }
    
    /**
     * Left empty because serializeBody already writes the address-value attribute itself.
     */
    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }
    
    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }
    
    public java.lang.Class getPrimaryInterface() {
        return (net.rim.protocol.pap.pap10.Address.class);
    }
    
    /**
     * Shared across instances and filled on the first createRawValidator call; later calls reuse
     * it.
     */
    private static Grammar schemaFragment;
    
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
                ""));
        }
        // A new declaration is built per call over the cached grammar.
        return new REDocumentDeclaration(schemaFragment);
    }
    

    /**
     * Parses an address element into AddressImpl. States: 0 before the start tag, 1 attributes pushed,
     * 2 and 3 inside address-value, 4 attribute read, 5 element closed, after which events go to child
     * handling.
     */
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

      /**
       * Instance that storeAddressValue writes into and that owner returns.
       */
      private final AddressImpl addressImpl;

      public Unmarshaller(AddressImpl addressImpl, UnmarshallingContext context) {
        super(context, "------");
        this.addressImpl = addressImpl;
      }

      /**
       * Starts at a given state instead of 0, with the same target instance.
       */
      protected Unmarshaller(AddressImpl addressImpl, UnmarshallingContext context, int state) {
        this(addressImpl, context);
        this.state = state;
      }

      public Object owner() {
        return addressImpl;
      }

      /**
       * Example: for a start tag of address in state 0, the first loop pushes its attributes and
       * returns with state 1. A later child start tag then reaches the second loop, which eats
       * address-value and moves to state 4. That event still goes to the base class, because only
       * state 5 reverts to the parent.
       */
      public void enterElement(String ___uri, String ___local, String ___qname, Attributes attrs) throws SAXException {
        int action;
        while(true) {
          // Identity comparison only matches when the parser passes interned names; an equal but
          // distinct string falls through to the base class.
          action = (("address" == ___local)&&("" == ___uri))?1:0;
          // Only state 0 accepts the element's own start tag; other states go on to the checks
          // below.
          if (state != 0)
            break;

          if (action==1) {
            // These attributes stay pushed until the matching end tag pops them in state 4.
            context.pushAttributes(attrs, false);
            state = 1;
            return;
          }
          break;

        }
        while(state==1) {
          action = -1;
          // The value is taken from the pushed set, so it is read on whatever event follows the start
          // tag.
          if ((action =  context.getAttribute("","address-value"))>=0) {
            storeAddressValue(context.eatAttribute(action));
            state = 4;
            continue;
          }
          break;
        }
        if (state==5) {
          revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
          return;
        }
        super.enterElement(___uri, ___local, ___qname, attrs);
      }

      /**
       * replace turns tabs, carriage returns and line feeds into spaces, so "a<tab>b" becomes "a b";
       * any failure goes to reportParseError.
       */
      private void storeAddressValue(String value) throws SAXException {
        try {
          addressImpl.address = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
        } catch (Exception e) {
          handleParseConversionException(e);
        }
      }

      /**
       * Example: a start tag with address-value="x" and no attribute events, followed by its end
       * tag. State 1 eats "x" and becomes 4, continue re-enters the switch, and case 4 matches the
       * name, pops the attributes and sets state 5.
       */
      public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
        while(true) {
          switch(state) {
            // address-value is required: without it the state stays 1 and the end tag goes to the base
            // class.
            case  1 :
              int action;
              if ((action =  context.getAttribute("","address-value"))>=0) {
                storeAddressValue(context.eatAttribute(action));
                state = 4;
                continue;
              }
              break;
            case  4 :
              if (("address" == ___local)&&("" == ___uri)) {
                context.popAttributes();
                state = 5;
                return;
              }
              break;
            case  5 :
              revertToParentFromLeaveElement(___uri,___local,___qname);
              return;
          }
          // Reached for state 1 without the attribute, for state 4 with another end tag, and for
          // any state with no case.
          super.leaveElement(___uri, ___local, ___qname);
          break;
        }
      }

      /**
       * Attribute-event path: address-value in state 1 moves to 2, handleText then stores the
       * text, and leaveAttribute closes it from state 3.
       */
      public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
        while(true) {
          switch(state) {
            case  1 :
              if (("address-value" == ___local)&&("" == ___uri)) {
                state = 2;
                return;
              }
              break;

            case  5 :
              revertToParentFromEnterAttribute(___uri,___local,___qname);
              return;

          }
          super.enterAttribute(___uri, ___local, ___qname);
          break;

        }
      }

      public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
        while(true) {
          int action;
          switch(state) {
            case  1 :
              if ((action =  context.getAttribute("","address-value"))>=0) {
                storeAddressValue(context.eatAttribute(action));
                state = 4;
                continue;
              }
              break;
            // Closes the attribute opened in enterAttribute; any other name here goes to the base
            // class.
            case  3 :
              if (("address-value" == ___local)&&("" == ___uri)) {
                state = 4;
                return;
              }
              break;

            case  5 :
              revertToParentFromLeaveAttribute(___uri,___local,___qname);
              return;

          }
          super.leaveAttribute(___uri, ___local, ___qname);
          break;

        }
      }

      public void handleText(String value) throws SAXException {
        try {
          int action = -1;
          // continue re-runs the switch after a state change; break restart ends for any state
          // without a case, so text there is dropped without reaching the base class.
          restart: do {
            switch(state) {
              case  1 :
                if ((action =  context.getAttribute("","address-value"))>=0) {
                  storeAddressValue(context.eatAttribute(action));
                  state = 4;
                  continue;
                }
                break;
              case  2 :
                // Text of the address-value attribute itself; state 3 then waits for the attribute to
                // end.
                storeAddressValue(value);
                state = 3;
                return;

              case  5 :
                revertToParentFromText(value);
                return;

            }
            break restart;
          } while(true);
        } catch (RuntimeException e) {
          // Only runtime failures reach handleTextError; a SAXException propagates to the caller.
          handleUnexpectedTextException(value, e);
        }
      }

    }

}
