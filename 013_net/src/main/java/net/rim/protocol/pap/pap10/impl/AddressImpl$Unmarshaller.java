/*
 * Fills one AddressImpl from SAX-style events for an "address" element whose "address-value" may
 * arrive either as an attribute pushed on the context or as separate attribute-enter, text and
 * attribute-leave events. The int state records progress: 0 waits for the element, 1 holds its
 * pushed attributes, 2 and 3 are inside the address-value attribute, 4 has the value and waits for
 * the element end, and 5 is past the element, after which events go to the enterAddress-style
 * handlers. Events that no state expects go to the superclass. The value is whitespace-normalized
 * and written straight into the address object's addressValue field.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The <code>Unmarshaller</code> class for <code>AddressImpl</code>.
 */
public class AddressImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
  /**
   * The object being filled; owner() returns it and storeAddressValue writes into it.
   */
  private final AddressImpl address;

  /**
   * The public constructor.
   * 
   * @param address The address of interest to unmarshal
   * @param context The associated unmarshalling context
   */
  public AddressImpl$Unmarshaller(AddressImpl address, UnmarshallingContext context) {
    super(context, "------");
    this.address = address;
  }

  /**
   * The protected constructor.
   * 
   * @param address The address of interest to unmarshal
   * @param context The associated unmarshalling context
   * @param state The associated state
   */
  protected AddressImpl$Unmarshaller(AddressImpl address, UnmarshallingContext context, int state) {
    this(address, context);
    // Overwrites the starting state that the public constructor leaves, so a handler can begin
    // partway through the sequence.
    this.state = state;
  }

  /**
   * {@inheritDoc}
   */
  public Object owner() {
    try {
      return address;
    } catch (NullPointerException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * {@inheritDoc}
   */
  public void enterElement(String namespace, String name, String qualifiedName, Attributes attributes)
    throws SAXException {
    // The loop lets case 1 switch to state 4 and then run the same event again, so one call can
    // both consume the attribute and act on the element.
    while (true) {
	  try {
		switch (state) {
	      case 1: {
	        int attributeIndex;
	        // Example: after state 0 pushes attributes holding address-value, the next element
	        // start finds it here, eats it so it is not seen again, stores it, sets state 4 and
	        // loops; from state 4 that element start then reaches the superclass.
	        if ((attributeIndex = context.getAttribute("", "address-value")) >= 0) {
	          String attributeValue = context.eatAttribute(attributeIndex);
	          storeAddressValue(attributeValue);
	          state = 4;
	          continue;
	        }
	        break;
	      }
	      case 5: {
	        enterAddress(namespace, name, qualifiedName, attributes);
	        return;
	      }
	      case 0: {
	        // Only an unqualified "address" element starts the sequence; its attributes are pushed
	        // so that state 1 can look up address-value from the context.
	        if ("address" == name && "" == namespace) {
	          context.pushAttributes(attributes, false);
	          state = 1;
	          return;
	        }
	        break;
	      }
	    }
	    // Reached when no case returned, for example for an element other than "address" in state
	    // 0.
	    super.enterElement(namespace, name, qualifiedName, attributes);
	    return;
	  } catch (NullPointerException e) {
	    throw e;
	  } catch (IndexOutOfBoundsException e) {
	    throw e;
	  }
    }
  }

  /**
   * Stores the address value with its whitespace replaced.
   * 
   * @param value The string with the value to be stored
   * @throws SAXException
   */
  private void storeAddressValue(String value) throws SAXException {
	try {
	  try {
		// WhiteSpaceProcessor.replace turns each tab, carriage return and line feed into a space
		// without trimming, so "a\tb" is stored as "a b".
		address.addressValue = WhiteSpaceProcessor.replace(value);
	  } catch (Exception e) {
	    // Any exception from normalizing or storing goes to handleParseError rather than escaping
	    // directly.
	    handleParseError(e);
	  }
	} catch (NullPointerException e) {
	  throw e;
	} catch (IndexOutOfBoundsException e) {
	  throw e;
	}
  }

  /**
   * {@inheritDoc}
   */
  public void leaveElement(String namespace, String name, String qualifiedName) throws SAXException {
    while (true) {
      try {
        switch (state) {
          case 4: {
	        if ("address" == name && "" == namespace) {
	          // Pops the attributes pushed when the element was entered; skipping this would leave
	          // them on the context for the elements that follow.
	          context.popAttributes();
	          state = 5;
	          return;
	        }
	        break;
          }
          case 1: {
	        int attributeIndex;
	        // Example: for an address element that has address-value as an attribute and no
	        // content, state is still 1 at the end tag, so the value is taken here, state becomes
	        // 4, and the loop pops the attributes in case 4 with the same event.
	        if ((attributeIndex = context.getAttribute("", "address-value")) >= 0) {
	          String attributeValue = context.eatAttribute(attributeIndex);
	          storeAddressValue(attributeValue);
	          state = 4;
	          continue;
	        }
	        break;
	      }
	      case 5: {
	        leaveAddress(namespace, name, qualifiedName);
	        return;
	      }
        }
	    super.leaveElement(namespace, name, qualifiedName);
	    return;
      } catch (NullPointerException e) {
	    throw e;
      } catch (IndexOutOfBoundsException e) {
	    throw e;
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public void enterAttribute(String namespace, String name, String qualifiedName) throws SAXException {
	try {
	  switch (state) {
	    case 1: {
	      // A separately reported address-value attribute moves to state 2, where handleText
	      // receives its value.
	      if ("address-value" == name && "" == namespace) {
	        state = 2;
	        return;
	      }
	      break;
	    }
	    case 5: {
	      enterAddressAttribute(namespace, name, qualifiedName);
	      return;
	    }
      }
	  super.enterAttribute(namespace, name, qualifiedName);
	  return;
    } catch (NullPointerException e) {
      throw e;
    } catch (IndexOutOfBoundsException e) {
      throw e;
    }
  }

  /**
   * {@inheritDoc}
   */
  public void leaveAttribute(String namespace, String name, String qualifiedName) throws SAXException {
    while (true) {
      try {
		switch (state) {
		  case 3: {
		    // Closes the attribute whose text was stored in state 2, moving to state 4, where only
		    // the element end is expected.
		    if ("address-value" == name && "" == namespace) {
		      state = 4;
		      return;
		    }
		    break;
		  }
		  case 1: {
		    int attributeIndex;
		    if ((attributeIndex = context.getAttribute("", "address-value")) >= 0) {
		      String attributeValue = context.eatAttribute(attributeIndex);
		      storeAddressValue(attributeValue);
		      state = 4;
		      continue;
		    }
		    break;
		  }
		  case 5: {
		    leaveAddressAttribute(namespace, name, qualifiedName);
		    return;
		  }
		}
        super.leaveAttribute(namespace, name, qualifiedName);
        return;
      } catch (NullPointerException e) {
        throw e;
      } catch (IndexOutOfBoundsException e) {
        throw e;
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public void handleText(String value) throws SAXException {
    while (true) {
      try {
		switch (state) {
		  case 2: {
		    // Text in state 2 is the address-value itself; state 3 then waits for the attribute to
		    // close.
		    storeAddressValue(value);
		    state = 3;
		    return;
		  }
		  case 5: {
		    handleAddressText(value);
		    return;
	      }
		  case 1: {
		    int attributeIndex;
		    // If state 1 finds no address-value, the switch ends and the text is dropped without
		    // reaching the superclass.
		    if ((attributeIndex = context.getAttribute("", "address-value")) >= 0) {
		      String attributeValue = context.eatAttribute(attributeIndex);
		      storeAddressValue(attributeValue);
		      state = 4;
		      continue;
		    }
	      }
		}
	    return;
      } catch (RuntimeException e) {
        // A runtime failure while handling text goes to handleTextError along with the text, and
        // the method returns instead of rethrowing.
        handleTextError(value, e);
        return;
      }
    }
  }
}
