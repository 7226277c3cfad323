/*
 * Fills a BadmessageResponseImpl from one element's attributes by running a numbered state machine
 * over SAX-style callbacks. Each callback switches on the inherited state. State 0 waits for the
 * element. States 1, 4 and 7 look for code, bad-message-fragment and desc in that order. State 10
 * waits for the element's end, and 11 hands control back to the parent handler. Attribute values
 * arrive either from the set pushed on the context, read by index, or as attribute-enter, text and
 * attribute-leave events through states 2-3, 5-6 and 8-9.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * State machine that unmarshals a badmessage-response element with its
 * code, bad-message-fragment and desc attributes.
 */
public class BadmessageResponseImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
	
	public BadmessageResponseImpl$Unmarshaller(BadmessageResponseImpl impl, UnmarshallingContext context)
	{
		super(context, "------------");
		responseImpl = impl;
	}
	
	/**
	 * Lets a caller resume the machine mid-way, for example at 11 to go straight to handing
	 * control back.
	 */
	protected BadmessageResponseImpl$Unmarshaller(BadmessageResponseImpl impl, UnmarshallingContext context, int state)
	{
		this(impl, context);
		// Assigned after this(...) so it overrides whatever state the base constructor set.
		super.state = state;
	}
	
	public Object owner() {
		return responseImpl;
	}
	
	public void enterElement(String uri, String local, String qname, Attributes atts) throws SAXException
	{
		// A continue re-dispatches on the new state within the same event, so a missing optional
		// attribute falls from 4 to 7 to 10 in one call.
		for (;;) {
			switch(super.state) {
			case 0:
			if (("badmessage-response" == local)
			&& ("" == uri)) {
				// Makes the element's attributes visible to getAttribute in later states; the
				// popAttributes call in leaveElement state 10 balances this push.
				context.pushAttributes(atts, false);
				super.state = 1;
				return;
			}
			break;
			case 1:
			// A non-negative index means the attribute is present, and its value is taken through
			// eatAttribute.
			int code = context.getAttribute("", "code");
			if (code >= 0) {
				readCode(context.eatAttribute(code));
				super.state = 4;
				continue;
			}
			// Code is required, so its absence breaks out to the base handler, whereas fragment
			// and desc simply move on to the next state.
			break;
			case 4:
			int fragment = context.getAttribute("", "bad-message-fragment");
			if (fragment >= 0) {
				readFragment(context.eatAttribute(fragment));
				super.state = 7;
				continue;
			}
			super.state = 7;
			continue;
			case 7:
			int desc = context.getAttribute("", "desc");
			if (desc >= 0) {
				readDescription(context.eatAttribute(desc));
				super.state = 10;
				continue;
			}
			super.state = 10;
			continue;
			// The element has already closed, so a new element belongs to the parent.
			case 11:
			revertToParentFromEnterElement(uri, local, qname, atts);
			return;
			}
			// Any state not matched above is delegated to the base class.
			super.enterElement(uri, local, qname, atts);
			return;
		}
	}
	
	public void leaveElement(String uri, String local, String qname) throws SAXException {
		for (;;) {
			switch(super.state) {
			// Attributes not yet read are drained before the end tag is matched. With only code
			// present: 1 reads code and goes to 4, no fragment leads to 7, no desc leads to 10,
			// and the matching end tag pops the attributes and sets 11.
			case 1:
			int code = context.getAttribute("", "code");
			if (code >= 0) {
				readCode(context.eatAttribute(code));
				super.state = 4;
				continue;
			}
			break;
			case 4:
			int fragment = context.getAttribute("", "bad-message-fragment");
			if (fragment >= 0) {
				readFragment(context.eatAttribute(fragment));
				super.state = 7;
				continue;
			}
			super.state = 7;
			continue;
			case 7:
			int desc = context.getAttribute("", "desc");
			if (desc >= 0) {
				readDescription(context.eatAttribute(desc));
				super.state = 10;
				continue;
			}
			super.state = 10;
			continue;
			case 10:
			if (("badmessage-response" == local)
			&& ("" == uri)) {
				context.popAttributes();
				super.state = 11;
				return;
			}
			break;
			case 11:
			revertToParentFromLeaveElement(uri, local, qname);
			return;
			}
			super.leaveElement(uri, local, qname);
			return;
		}
	}
	
	public void enterAttribute(String uri, String local, String qname) throws SAXException {
		for (;;) {
			switch(super.state) {
			// A matching attribute-enter event moves to 2, 5 or 8, so the next text becomes that
			// attribute's value.
			case 1:
			if (("code" == local)
			&& ("" == uri)) {
				super.state = 2;
				return;
			}
			break;
			case 4:
			if (("bad-message-fragment" == local)
			&& ("" == uri)) {
				super.state = 5;
				return;
			}
			// Any other attribute here means the optional fragment was skipped.
			super.state = 7;
			continue;
			case 7:
			if (("desc" == local)
			&& ("" == uri)) {
				super.state = 8;
				return;
			}
			super.state = 10;
			continue;
			case 11:
			revertToParentFromEnterAttribute(uri, local, qname);
			return;
			}
			super.enterAttribute(uri, local, qname);
			return;
		}
	}
	
	public void leaveAttribute(String uri, String local, String qname) throws SAXException {
		for (;;) {
			switch(super.state) {
			case 1:
			int code = context.getAttribute("", "code");
			if (code >= 0) {
				readCode(context.eatAttribute(code));
				super.state = 4;
				continue;
			}
			break;
			// States 3, 6 and 9 only advance when the closing attribute name matches the one just
			// read.
			case 3:
			if (("code" == local)
			&& ("" == uri)) {
				super.state = 4;
				return;
			}
			break;
			case 4:
			int fragment = context.getAttribute("", "bad-message-fragment");
			if (fragment >= 0) {
				readFragment(context.eatAttribute(fragment));
				super.state = 7;
				continue;
			}
			super.state = 7;
			continue;
			case 6:
			if (("bad-message-fragment" == local)
			&& ("" == uri)) {
				super.state = 7;
				return;
			}
			break;
			case 7:
			int desc = context.getAttribute("", "desc");
			if (desc >= 0) {
				readDescription(context.eatAttribute(desc));
				super.state = 10;
				continue;
			}
			super.state = 10;
			continue;
			case 9:
			if (("desc" == local)
			&& ("" == uri)) {
				super.state = 10;
				return;
			}
			break;
			case 11:
			revertToParentFromLeaveAttribute(uri, local, qname);
			return;
			}
			super.leaveAttribute(uri, local, qname);
			return;
		}
	}
	
	public void handleText(String value) throws SAXException {
		// A RuntimeException thrown while storing text is routed to handleUnexpectedTextException
		// along with the offending text.
		try {
			for (;;) {
				switch(super.state) {
				case 1:
				int code = context.getAttribute("", "code");
				if (code >= 0) {
					readCode(context.eatAttribute(code));
					super.state = 4;
					continue;
				}
				// Without a code attribute, text leaves the state unchanged.
				return;
				case 2:
				readCode(value);
				super.state = 3;
				return;
				case 4:
				int fragment = context.getAttribute("", "bad-message-fragment");
				if (fragment >= 0) {
					readFragment(context.eatAttribute(fragment));
					super.state = 7;
					continue;
				}
				super.state = 7;
				continue;
				case 5:
				readFragment(value);
				super.state = 6;
				return;
				case 7:
				int desc = context.getAttribute("", "desc");
				if (desc >= 0) {
					readDescription(context.eatAttribute(desc));
					super.state = 10;
					continue;
				}
				super.state = 10;
				continue;
				case 8:
				readDescription(value);
				super.state = 9;
				return;
				case 11:
				revertToParentFromText(value);
				return;
				}
				// Text in any other state is ignored.
				return;
			}
		} catch (RuntimeException e) {
			handleUnexpectedTextException(value, e);
		}
	}
	
	/**
	* Stores the whitespace-normalized code value.
	*/
	private void readCode(String value) throws SAXException {
		try {
			// replace maps each tab, newline and carriage return to a space without collapsing
			// runs, so a tab between "a" and "b" is stored as "a b".
			responseImpl.code = WhiteSpaceProcessor.replace(value);
		} catch (Exception e) {
			handleParseError(e);
		}
	}
	
	/**
	* Stores the whitespace-normalized description value.
	*/
	private void readDescription(String value) throws SAXException {
		try {
			responseImpl.description = WhiteSpaceProcessor.replace(value);
		} catch (Exception e) {
			handleParseError(e);
		}
	}
	
	/**
	* Stores the whitespace-normalized bad message fragment value.
	*/
	private void readFragment(String value) throws SAXException {
		try {
			responseImpl.fragment = WhiteSpaceProcessor.replace(value);
		} catch (Exception e) {
			handleParseError(e);
		}
	}
	
	/**
	 * The object being filled, which owner() also returns.
	 */
	private final BadmessageResponseImpl responseImpl;
}
