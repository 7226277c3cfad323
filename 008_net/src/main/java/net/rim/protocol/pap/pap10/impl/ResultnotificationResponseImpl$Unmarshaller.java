package net.rim.protocol.pap.pap10.impl;

public class ResultnotificationResponseImpl$Unmarshaller extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
{


	public final net.rim.protocol.pap.pap10.impl.ResultnotificationResponseImpl impl;

	public ResultnotificationResponseImpl$Unmarshaller(net.rim.protocol.pap.pap10.impl.ResultnotificationResponseImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext _ctx)
	{
		super(_ctx, "-------------");
		this.impl = impl;
	}

	public ResultnotificationResponseImpl$Unmarshaller(net.rim.protocol.pap.pap10.impl.ResultnotificationResponseImpl impl, net.rim.utility.jaxbruntime.UnmarshallingContext _ctx, int startState)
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
				if (___local == "resultnotification-response" && ___uri == "")
				{
					context.pushAttributes(__atts, false);
					state = 1;
					return;
				}
				break;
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
			case 10:
				if (___local == "address" && ___uri == "")
				{
					impl.address = ((net.rim.protocol.pap.pap10.impl.AddressImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.AddressImpl.class), 11, ___uri, ___local, ___qname, __atts));
					return;
				}
				break;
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
