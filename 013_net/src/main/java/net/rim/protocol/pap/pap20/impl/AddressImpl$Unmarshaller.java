/*
 * Unmarshals one address element into an AddressImpl through a state machine driven by SAX-style
 * callbacks. State 0 waits for the address start tag and state 1 looks for the address-value
 * attribute. States 2 and 3 read that attribute when it arrives as attribute events with text,
 * state 4 waits for the end tag, and state 5 hands every later event to the parent handler. All
 * callbacks share the state field and the context's attribute stack, which is pushed on entering
 * the element and popped on leaving it. Every path that finds address-value stores it,
 * whitespace-normalized, on the owner.
 */
package net.rim.protocol.pap.pap20.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AddressImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{

    public Object owner()
    {
        // Returns the AddressImpl given to the constructor, the object this handler fills.
        return addressImpl;
    }

    public void enterElement(String uri, String local, String qname, Attributes attributes)
        throws SAXException
    {
        // The loop lets a case that consumes the attribute and moves to state 4 re-dispatch the
        // same event in the new state; cases that break reach the super call and return.
        while (true)
        {
            switch (state)
            {
            case 0:
                if (local == "address" && uri == "")
                {
                    // The pushed attributes stay readable in state 1 until leaveElement pops them
                    // in state 4.
                    context.pushAttributes(attributes, false);
                    state = 1;
                    return;
                }
                break;

            case 1:
            {
                // A negative index means address-value is not among the pushed attributes, so the
                // event falls through to super.
                int attribute = context.getAttribute("", "address-value");
                if (attribute >= 0)
                {
                    // Trace for an address start tag that carries address-value: the state goes 0
                    // to 1 on that tag, then the loop re-enters case 1, the value is stored and
                    // the state becomes 4, and the matching end tag later moves it to 5.
                    storeAddressValue(context.eatAttribute(attribute));
                    state = 4;
                    continue;
                }
                break;
            }

            case 5:
                // Once the element is finished, events are forwarded to the parent handler.
                revertToParentFromEnterElement(uri, local, qname, attributes);
                return;

            default:
                break;
            }
            super.enterElement(uri, local, qname, attributes);
            return;
        }
    }

    public void leaveElement(String uri, String local, String qname)
        throws SAXException
    {
        while (true)
        {
            switch (state)
            {
            case 1:
            {
                int attribute = context.getAttribute("", "address-value");
                if (attribute >= 0)
                {
                    storeAddressValue(context.eatAttribute(attribute));
                    state = 4;
                    continue;
                }
                break;
            }

            case 4:
                // Only the matching address end tag closes the element; any other event in state 4
                // goes to super.
                if (local == "address" && uri == "")
                {
                    context.popAttributes();
                    state = 5;
                    return;
                }
                break;

            case 5:
                revertToParentFromLeaveElement(uri, local, qname);
                return;

            default:
                break;
            }
            super.leaveElement(uri, local, qname);
            return;
        }
    }

    public void enterAttribute(String uri, String local, String qname)
        throws SAXException
    {
        switch (state)
        {
        case 1:
            // The attribute is being delivered as events, so state 2 expects its text next.
            if (local == "address-value" && uri == "")
            {
                state = 2;
                return;
            }
            super.enterAttribute(uri, local, qname);
            break;

        case 5:
            revertToParentFromEnterAttribute(uri, local, qname);
            break;

        default:
            super.enterAttribute(uri, local, qname);
            break;
        }
    }

    public void leaveAttribute(String uri, String local, String qname)
        throws SAXException
    {
        while (true)
        {
            switch (state)
            {
            case 1:
            {
                int attribute = context.getAttribute("", "address-value");
                if (attribute >= 0)
                {
                    storeAddressValue(context.eatAttribute(attribute));
                    state = 4;
                    continue;
                }
                break;
            }

            case 3:
                if (local == "address-value" && uri == "")
                {
                    state = 4;
                    return;
                }
                break;

            case 5:
                revertToParentFromLeaveAttribute(uri, local, qname);
                return;

            default:
                break;
            }
            super.leaveAttribute(uri, local, qname);
            return;
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        try
        {
            while (true)
            {
                switch (state)
                {
                case 1:
                {
                    int attribute = context.getAttribute("", "address-value");
                    if (attribute >= 0)
                    {
                        storeAddressValue(context.eatAttribute(attribute));
                        state = 4;
                        continue;
                    }
                    // In state 1 without the attribute, text is dropped rather than passed to
                    // super, unlike the other callbacks.
                    return;
                }

                case 2:
                    // Text in state 2 is the attribute's value; state 3 then waits for
                    // leaveAttribute to close it before moving to 4.
                    storeAddressValue(value);
                    state = 3;
                    return;

                case 5:
                    revertToParentFromText(value);
                    return;

                default:
                    // Text in states 0, 3 and 4 is ignored.
                    return;
                }
            }
        }
        catch (RuntimeException exception)
        {
            // A RuntimeException from storing or reverting is passed along with the text to
            // handleTextFallback.
            handleTextFallback(value, exception);
        }
    }

	private void storeAddressValue(String value) throws SAXException {
		try
		{
	        // WhiteSpaceProcessor.replace turns each tab, newline and carriage return into a space
	        // without trimming, so "a\tb" is stored as "a b".
	        addressImpl.addressValue_value = WhiteSpaceProcessor.replace(value);
	        return;
		}
		catch (Exception exception)
		{
	        // Any exception from normalizing or assigning goes to handleStoreError instead of
	        // propagating from here.
	        handleStoreError(exception);
		}
	}    
	    
    public AddressImpl$Unmarshaller(AddressImpl outer, UnmarshallingContext context)
    {
        super(context, "------");
        this.addressImpl = outer;
    }

    /**
     * Lets a caller start at a chosen state, such as 5 to forward events straight to the parent,
     * instead of 0.
     */
    protected AddressImpl$Unmarshaller(AddressImpl outer, UnmarshallingContext context, int state)
    {
        this(outer, context);
        this.state = state;
    }

    // The element object whose content is being unmarshalled
	private final AddressImpl addressImpl;    
}
