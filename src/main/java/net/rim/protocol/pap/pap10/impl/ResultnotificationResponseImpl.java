/*
 * Holds the push id, address, result code and optional description of a
 * resultnotification-response element, and converts it to and from XML. serializeBody writes code,
 * push-id and, when set, desc as attributes, with the address as the child. The nested
 * Unmarshaller takes SAX-style element, attribute and text events and fills the public fields of
 * the instance that created it through createUnmarshaller. createRawValidator loads a schema
 * grammar once into a static field and reuses it for every instance.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.pap.pap10.ResultnotificationResponse;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

public class ResultnotificationResponseImpl implements net.rim.protocol.pap.pap10.ResultnotificationResponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

	/**
	 * These fields are public because the Unmarshaller writes them directly, without going through
	 * the setters.
	 */
	public java.lang.String pushId;
	public net.rim.protocol.pap.pap10.Address address;
	public java.lang.String code;
	public java.lang.String desc;

	public final static java.lang.Class version = (JAXBVersion.class);

	private static final java.lang.Class interfaceClass()
	{
		return net.rim.protocol.pap.pap10.ResultnotificationResponse.class;
	}

	public java.lang.String ____jaxb_ri____getNamespaceURI()
	{
		return "";
	}

	public java.lang.String ____jaxb_ri____getLocalName()
	{
		return "resultnotification-response";
	}

	public java.lang.String getPushId()
	{
		return pushId;
	}

	public void setPushId(java.lang.String value)
	{
		this.pushId = value;
	}

	public net.rim.protocol.pap.pap10.Address getAddress()
	{
		return address;
	}

	public void setAddress(net.rim.protocol.pap.pap10.Address value)
	{
		this.address = value;
	}

	public java.lang.String getCode()
	{
		return code;
	}

	public void setCode(java.lang.String value)
	{
		this.code = value;
	}

	public java.lang.String getDesc()
	{
		return desc;
	}

	public void setDesc(java.lang.String value)
	{
		this.desc = value;
	}

	/**
	 * Each call returns a new handler bound to this instance, so parsing writes into this object's
	 * fields and not into a fresh one.
	 */
	public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context)
	{
		return new Unmarshaller(this, context);
	}

	/**
	 * The serializer is driven through phases, and the calls below keep that order: namespace
	 * declarations from the address child, endNamespaceDecls, this element's attributes, the
	 * child's attributes, endAttributes, then the child body and endElement.
	 */
	public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context_param) throws org.xml.sax.SAXException
	{
		context_param.startElement("", "resultnotification-response");
		context_param.childAsURIs((com.sun.xml.bind.JAXBObject) address, "Address");
		context_param.endNamespaceDecls();
		// code and push-id are written even when null, and any exception text throws while
		// converting a value goes to Util.handlePrintConversionException and does not escape the
		// try block.
		context_param.startAttribute("", "code");
		try
		{
			context_param.text((code), "Code");
		}
		 catch (java.lang.Exception e)
		{
			net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context_param);
		}
		context_param.endAttribute();
		context_param.startAttribute("", "push-id");
		try
		{
			context_param.text((pushId), "PushId");
		}
		 catch (java.lang.Exception e)
		{
			net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context_param);
		}
		context_param.endAttribute();
		// desc is the only optional attribute. When it is null, no desc attribute is started at
		// all.
		if (desc != null)
		{
			context_param.startAttribute("", "desc");
			try
			{
				context_param.text((desc), "Desc");
			}
			 catch (java.lang.Exception e)
			{
				net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context_param);
			}
			context_param.endAttribute();
		}
		context_param.childAsAttributes((com.sun.xml.bind.JAXBObject) address, "Address");
		context_param.endAttributes();
		context_param.childAsBody((com.sun.xml.bind.JAXBObject) address, "Address");
		context_param.endElement();
	}

	public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context_param) throws org.xml.sax.SAXException
	{
	}

	public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context_param) throws org.xml.sax.SAXException
	{
	}

	public java.lang.Class getPrimaryInterface()
	{
		return ResultnotificationResponse.class;
	}

	/**
	 * The grammar is loaded on the first call and kept in a static field, so every later call,
	 * from any instance, wraps the same Grammar in a new REDocumentDeclaration.
	 */
	public com.sun.msv.verifier.DocumentDeclaration createRawValidator()
	{
		if (grammar == null)
		{
			grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
		}
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
	}
	private static com.sun.msv.grammar.Grammar grammar;

    /**
     * Numbered states advance as events arrive, and values are stored into impl. When a state
     * advances without consuming the event, it sets state and continues the loop, so the same
     * event is examined again in the new state.
     */
    public static class Unmarshaller extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {


    	public final net.rim.protocol.pap.pap10.impl.ResultnotificationResponseImpl impl;

    	public Unmarshaller(net.rim.protocol.pap.pap10.impl.ResultnotificationResponseImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext _ctx)
    	{
    		super(_ctx, "-------------");
    		this.impl = impl;
    	}

    	/**
    	 * Starts the handler at startState instead of 0, which skips the root start-tag check in
    	 * state 0.
    	 */
    	public Unmarshaller(net.rim.protocol.pap.pap10.impl.ResultnotificationResponseImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext _ctx, int startState)
    	{
    		this(impl, _ctx);
    		state = startState;
    	}

    	public java.lang.Object owner()
    	{
    		return impl;
    	}

    	// States: 1-3 code attribute, 4-6 push-id attribute, 7-9 desc attribute,
    	// 10-11 address child, 12 element finished.
    	@Override
    	public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
    		throws org.xml.sax.SAXException
    	{
    		int idx1;
    		while (true)
    		{
    			switch (state)
    			{
    			case 0:
    				// The root start tag only pushes its attributes. Later events read them
    				// through getAttribute and eatAttribute.
    				if (___local == "resultnotification-response" && ___uri == "")
    				{
    					context.pushAttributes(__atts, false);
    					state = 1;
    					return;
    				}
    				break;
    			// Example: for a root with code="1000" push-id="p1" and an address child, the
    			// address start tag arrives in state 1. code is eaten (state 4), the loop then
    			// finds push-id (state 7), desc is absent (state 10), and state 10 spawns the
    			// address child, all within one call.
    			case 1:
    				idx1 = context.getAttribute("", "code");
    				if (idx1 >= 0)
    				{
    					assignCode(context.eatAttribute(idx1));
    					state = 4;
    					continue;
    				}
    				// If code is missing, the state stays 1 and the event goes to the base
    				// handler. push-id in state 4 behaves the same way, so both attributes are
    				// required here.
    				break;
    			case 4:
    				idx1 = context.getAttribute("", "push-id");
    				if (idx1 >= 0)
    				{
    					assignPushId(context.eatAttribute(idx1));
    					state = 7;
    					continue;
    				}
    				break;
    			case 7:
    				idx1 = context.getAttribute("", "desc");
    				if (idx1 >= 0)
    				{
    					assignDesc(context.eatAttribute(idx1));
    					state = 10;
    					continue;
    				}
    				// A missing desc still moves to state 10, which makes desc optional on input
    				// as well.
    				state = 10;
    				continue;
    			case 10:
    				if (___local == "address" && ___uri == "")
    				{
    					// The child handler is given 11 as the state to continue in. No other line
    					// sets state to 11 apart from the startState constructor, so the root end
    					// tag is only accepted after an address child.
    					impl.address = ((net.rim.protocol.pap.pap10.impl.AddressImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.AddressImpl.class), 11, ___uri, ___local, ___qname, __atts));
    					return;
    				}
    				break;
    			// Once the element has closed, further events belong to the enclosing element and
    			// are handed back to the parent handler.
    			case 12:
    				revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
    				return;
    			default:
    				break;
    			}
    			super.enterElement(___uri, ___local, ___qname, __atts);
    			return;
    		}
    	}

    	/**
    	 * Each of the three assign methods applies the XML Schema whitespace replace rule, which
    	 * turns tabs, carriage returns and line feeds into spaces, before storing. A conversion
    	 * failure goes to handleParseConversionException.
    	 */
    	private void assignPushId(java.lang.String value)
    		throws org.xml.sax.SAXException
    	{
    		try
    		{
    			impl.pushId = (com.sun.xml.bind.WhiteSpaceProcessor.replace((value)));
    		}
    		 catch (java.lang.Exception e)
    		{
    			handleParseConversionException(e);
    		}
    	}

    	private void assignDesc(java.lang.String value)
    		throws org.xml.sax.SAXException
    	{
    		try
    		{
    			impl.desc = (com.sun.xml.bind.WhiteSpaceProcessor.replace((value)));
    		}
    		 catch (java.lang.Exception e)
    		{
    			handleParseConversionException(e);
    		}
    	}

    	private void assignCode(java.lang.String value)
    		throws org.xml.sax.SAXException
    	{
    		try
    		{
    			impl.code = (com.sun.xml.bind.WhiteSpaceProcessor.replace((value)));
    		}
    		 catch (java.lang.Exception e)
    		{
    			handleParseConversionException(e);
    		}
    	}

    	/**
    	 * The end tag can arrive while attributes in states 1 to 7 are still unread, so those
    	 * cases repeat the pending attribute reads first. State 10 has no case here, so an end tag
    	 * without an address child reaches the base handler.
    	 */
    	@Override
    	public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
    		throws org.xml.sax.SAXException
    	{
    		int idx1;
    		while (true)
    		{
    			switch (state)
    			{
    			case 1:
    				idx1 = context.getAttribute("", "code");
    				if (idx1 >= 0)
    				{
    					assignCode(context.eatAttribute(idx1));
    					state = 4;
    					continue;
    				}
    				break;
    			case 4:
    				idx1 = context.getAttribute("", "push-id");
    				if (idx1 >= 0)
    				{
    					assignPushId(context.eatAttribute(idx1));
    					state = 7;
    					continue;
    				}
    				break;
    			case 7:
    				idx1 = context.getAttribute("", "desc");
    				if (idx1 >= 0)
    				{
    					assignDesc(context.eatAttribute(idx1));
    					state = 10;
    					continue;
    				}
    				state = 10;
    				continue;
    			// Only state 11 accepts the root end tag. popAttributes balances the
    			// pushAttributes done in state 0.
    			case 11:
    				if (___local == "resultnotification-response" && ___uri == "")
    				{
    					context.popAttributes();
    					state = 12;
    					return;
    				}
    				break;
    			case 12:
    				revertToParentFromLeaveElement(___uri, ___local, ___qname);
    				return;
    			default:
    				break;
    			}
    			super.leaveElement(___uri, ___local, ___qname);
    			return;
    		}
    	}

    	/**
    	 * Handles attributes that arrive as separate events instead of in the pushed set. Entering
    	 * code, push-id or desc moves to value state 2, 5 or 8, where handleText stores the text.
    	 */
    	@Override
    	public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
    		throws org.xml.sax.SAXException
    	{
    		while (true)
    		{
    			switch (state)
    			{
    			case 1:
    				if (___local == "code" && ___uri == "")
    				{
    					state = 2;
    					return;
    				}
    				break;
    			case 4:
    				if (___local == "push-id" && ___uri == "")
    				{
    					state = 5;
    					return;
    				}
    				break;
    			case 7:
    				if (___local == "desc" && ___uri == "")
    				{
    					state = 8;
    					return;
    				}
    				// Any attribute other than desc in state 7 means desc is absent. State 10 has
    				// no case here, so the re-dispatched event reaches the base handler.
    				state = 10;
    				continue;
    			case 12:
    				revertToParentFromEnterAttribute(___uri, ___local, ___qname);
    				return;
    			default:
    				break;
    			}
    			super.enterAttribute(___uri, ___local, ___qname);
    			return;
    		}
    	}

    	@Override
    	public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
    		throws org.xml.sax.SAXException
    	{
    		int idx1;
    		while (true)
    		{
    			switch (state)
    			{
    			case 1:
    				idx1 = context.getAttribute("", "code");
    				if (idx1 >= 0)
    				{
    					assignCode(context.eatAttribute(idx1));
    					state = 4;
    					continue;
    				}
    				break;
    			// States 3, 6 and 9 wait for the end of the attribute whose text was just stored,
    			// then advance to the next attribute or to the address.
    			case 3:
    				if (___local == "code" && ___uri == "")
    				{
    					state = 4;
    					return;
    				}
    				break;
    			case 4:
    				idx1 = context.getAttribute("", "push-id");
    				if (idx1 >= 0)
    				{
    					assignPushId(context.eatAttribute(idx1));
    					state = 7;
    					continue;
    				}
    				break;
    			case 6:
    				if (___local == "push-id" && ___uri == "")
    				{
    					state = 7;
    					return;
    				}
    				break;
    			case 7:
    				idx1 = context.getAttribute("", "desc");
    				if (idx1 >= 0)
    				{
    					assignDesc(context.eatAttribute(idx1));
    					state = 10;
    					continue;
    				}
    				state = 10;
    				continue;
    			case 9:
    				if (___local == "desc" && ___uri == "")
    				{
    					state = 10;
    					return;
    				}
    				break;
    			case 12:
    				revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
    				return;
    			default:
    				break;
    			}
    			super.leaveAttribute(___uri, ___local, ___qname);
    			return;
    		}
    	}

    	/**
    	 * Text in states 2, 5 and 8 is an attribute value. In any other unlisted state, including
    	 * 3, 10 and 11, the default branch returns without using the text.
    	 */
    	@Override
    	public void handleText(java.lang.String value)
    		throws org.xml.sax.SAXException
    	{
    		int idx1;
    		try
    		{
    			while (true)
    			{
    				switch (state)
    				{
    				case 1:
    					idx1 = context.getAttribute("", "code");
    					if (idx1 >= 0)
    					{
    						assignCode(context.eatAttribute(idx1));
    						state = 4;
    						continue;
    					}
    					// With no code attribute, the text is dropped and the state stays 1.
    					return;
    				case 2:
    					assignCode(value);
    					state = 3;
    					return;
    				case 4:
    					idx1 = context.getAttribute("", "push-id");
    					if (idx1 >= 0)
    					{
    						assignPushId(context.eatAttribute(idx1));
    						state = 7;
    						continue;
    					}
    					return;
    				case 5:
    					assignPushId(value);
    					state = 6;
    					return;
    				case 7:
    					idx1 = context.getAttribute("", "desc");
    					if (idx1 >= 0)
    					{
    						assignDesc(context.eatAttribute(idx1));
    						state = 10;
    						continue;
    					}
    					state = 10;
    					continue;
    				case 8:
    					assignDesc(value);
    					state = 9;
    					return;
    				case 12:
    					revertToParentFromText(value);
    					return;
    				default:
    					return;
    				}
    			}
    		}
    		 catch (java.lang.RuntimeException e)
    		{
    			handleUnexpectedTextException(value, e);
    			return;
    		}
    	}
    }

}
