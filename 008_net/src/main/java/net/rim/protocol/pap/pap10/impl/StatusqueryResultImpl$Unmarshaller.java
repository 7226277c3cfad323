package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;

public class StatusqueryResultImpl$Unmarshaller
	extends AbstractUnmarshallingEventHandlerImpl {

	public StatusqueryResultImpl$Unmarshaller(StatusqueryResultImpl impl, UnmarshallingContext context) {
		super(context, "-----------------");
		this.impl = impl;
	}

	public StatusqueryResultImpl$Unmarshaller(StatusqueryResultImpl impl, UnmarshallingContext context, int startState) {
		this(impl, context);
		state = startState;
	}

	public java.lang.Object owner() {
		return impl;
	}

	@Override
	public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
		throws org.xml.sax.SAXException {
		int idx;
		while (true) {
			switch (state) {
				case  0:
				if ((( "statusquery-result" == ___local)&&( "" == ___uri))) {
					context.pushAttributes(__atts, false);
					state = 1;
					return ;
				}
				break;
				case  1:
				idx = context.getAttribute("", "code");
				if (idx >= 0) {
					parseCode(context.eatAttribute(idx));
					state = 4;
					continue;
				}
				break;
				case  4:
				idx = context.getAttribute("", "message-state");
				if (idx >= 0) {
					context.consumeAttribute(idx);
					context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
					return ;
				}
				break;
				case  7:
				idx = context.getAttribute("", "event-time");
				if (idx >= 0) {
					parseEventTime(context.eatAttribute(idx));
					state = 10;
					continue;
				}
				state = 10;
				continue;
				case  10:
				idx = context.getAttribute("", "desc");
				if (idx >= 0) {
					parseDesc(context.eatAttribute(idx));
					state = 13;
					continue;
				}
				state = 13;
				continue;
				case  13:
				if ((( "address" == ___local)&&( "" == ___uri))) {
					impl.getAddresses().add((AddressImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.AddressImpl.class), 14, ___uri, ___local, ___qname, __atts));
					return ;
				}
				state = 14;
				continue;
				case  14:
				if ((( "address" == ___local)&&( "" == ___uri))) {
					impl.getAddresses().add((AddressImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.AddressImpl.class), 14, ___uri, ___local, ___qname, __atts));
					return ;
				}
				if ((( "quality-of-service" == ___local)&&( "" == ___uri))) {
					impl.qualityOfService = ((QualityOfServiceImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.QualityOfServiceImpl.class), 15, ___uri, ___local, ___qname, __atts));
					return ;
				}
				state = 15;
				continue;
				case  16:
				revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
				return ;
				default:
				break;
			}
			super.enterElement(___uri, ___local, ___qname, __atts);
			return ;
		}
	}

	private void parseEventTime(java.lang.String value)
		throws org.xml.sax.SAXException {
		try {
			Object obj = WhiteSpaceProcessor.replace(value);
			impl.eventTime = ((java.lang.String) obj);
		} catch (java.lang.Exception e) {
			handleParseConversionException(e);
		}
	}

	private void parseCode(java.lang.String value)
		throws org.xml.sax.SAXException {
		try {
			Object obj = WhiteSpaceProcessor.replace(value);
			impl.code = ((java.lang.String) obj);
		} catch (java.lang.Exception e) {
			handleParseConversionException(e);
		}
	}

	private void parseDesc(java.lang.String value)
		throws org.xml.sax.SAXException {
		try {
			Object obj = WhiteSpaceProcessor.replace(value);
			impl.desc = ((java.lang.String) obj);
		} catch (java.lang.Exception e) {
			handleParseConversionException(e);
		}
	}

	@Override
	public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
		throws org.xml.sax.SAXException {
		int idx;
		while (true) {
			switch (state) {
				case  1:
				idx = context.getAttribute("", "code");
				if (idx >= 0) {
					parseCode(context.eatAttribute(idx));
					state = 4;
					continue;
				}
				break;
				case  4:
				idx = context.getAttribute("", "message-state");
				if (idx >= 0) {
					context.consumeAttribute(idx);
					context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
					return ;
				}
				break;
				case  7:
				idx = context.getAttribute("", "event-time");
				if (idx >= 0) {
					parseEventTime(context.eatAttribute(idx));
					state = 10;
					continue;
				}
				state = 10;
				continue;
				case  10:
				idx = context.getAttribute("", "desc");
				if (idx >= 0) {
					parseDesc(context.eatAttribute(idx));
					state = 13;
					continue;
				}
				state = 13;
				continue;
				case  13:
				state = 14;
				continue;
				case  14:
				state = 15;
				continue;
				case  15:
				if ((( "statusquery-result" == ___local)&&( "" == ___uri))) {
					context.popAttributes();
					state = 16;
					return ;
				}
				break;
				case  16:
				revertToParentFromLeaveElement(___uri, ___local, ___qname);
				return ;
				default:
				break;
			}
			super.leaveElement(___uri, ___local, ___qname);
			return ;
		}
	}

	@Override
	public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
		throws org.xml.sax.SAXException {
		while (true) {
			switch (state) {
				case  1:
				if ((( "code" == ___local)&&( "" == ___uri))) {
					state = 2;
					return ;
				}
				break;
				case  4:
				if ((( "message-state" == ___local)&&( "" == ___uri))) {
					state = 5;
					return ;
				}
				break;
				case  7:
				if ((( "event-time" == ___local)&&( "" == ___uri))) {
					state = 8;
					return ;
				}
				state = 10;
				continue;
				case  10:
				if ((( "desc" == ___local)&&( "" == ___uri))) {
					state = 11;
					return ;
				}
				state = 13;
				continue;
				case  13:
				state = 14;
				continue;
				case  14:
				state = 15;
				continue;
				case  16:
				revertToParentFromEnterAttribute(___uri, ___local, ___qname);
				return ;
				default:
				break;
			}
			super.enterAttribute(___uri, ___local, ___qname);
			return ;
		}
	}

	@Override
	public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
		throws org.xml.sax.SAXException {
		int idx;
		while (true) {
			switch (state) {
				case  1:
				idx = context.getAttribute("", "code");
				if (idx >= 0) {
					parseCode(context.eatAttribute(idx));
					state = 4;
					continue;
				}
				break;
				case  3:
				if ((( "code" == ___local)&&( "" == ___uri))) {
					state = 4;
					return ;
				}
				break;
				case  4:
				idx = context.getAttribute("", "message-state");
				if (idx >= 0) {
					context.consumeAttribute(idx);
					context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
					return ;
				}
				break;
				case  6:
				if ((( "message-state" == ___local)&&( "" == ___uri))) {
					state = 7;
					return ;
				}
				break;
				case  7:
				idx = context.getAttribute("", "event-time");
				if (idx >= 0) {
					parseEventTime(context.eatAttribute(idx));
					state = 10;
					continue;
				}
				state = 10;
				continue;
				case  9:
				if ((( "event-time" == ___local)&&( "" == ___uri))) {
					state = 10;
					return ;
				}
				break;
				case  10:
				idx = context.getAttribute("", "desc");
				if (idx >= 0) {
					parseDesc(context.eatAttribute(idx));
					state = 13;
					continue;
				}
				state = 13;
				continue;
				case  12:
				if ((( "desc" == ___local)&&( "" == ___uri))) {
					state = 13;
					return ;
				}
				break;
				case  13:
				state = 14;
				continue;
				case  14:
				state = 15;
				continue;
				case  16:
				revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
				return ;
				default:
				break;
			}
			super.leaveAttribute(___uri, ___local, ___qname);
			return ;
		}
	}

	@Override
	public void handleText(java.lang.String value)
		throws org.xml.sax.SAXException {
		try {
			int idx;
			while (true) {
				switch (state) {
					case  1:
					idx = context.getAttribute("", "code");
					if (idx >= 0) {
						parseCode(context.eatAttribute(idx));
						state = 4;
						continue;
					}
					return ;
					case  2:
					parseCode(value);
					state = 3;
					return ;
					case  4:
					idx = context.getAttribute("", "message-state");
					if (idx >= 0) {
						context.consumeAttribute(idx);
						context.getCurrentHandler().text(value);
						return ;
					}
					return ;
					case  5:
					if (StatusqueryResultImpl.getMessageStateType1().isValid(value, null)) {
						parseMessageState1(value);
						state = 6;
						return ;
					}
					if (StatusqueryResultImpl.getMessageStateType2().isValid(value, null)) {
						parseMessageState2(value);
						state = 6;
						return ;
					}
					if (StatusqueryResultImpl.getMessageStateType3().isValid(value, null)) {
						parseMessageState3(value);
						state = 6;
						return ;
					}
					if (StatusqueryResultImpl.getMessageStateType4().isValid(value, null)) {
						parseMessageState4(value);
						state = 6;
						return ;
					}
					if (StatusqueryResultImpl.getMessageStateType5().isValid(value, null)) {
						parseMessageState5(value);
						state = 6;
						return ;
					}
					if (StatusqueryResultImpl.getMessageStateType6().isValid(value, null)) {
						parseMessageState6(value);
						state = 6;
						return ;
					}
					if (StatusqueryResultImpl.getMessageStateType7().isValid(value, null)) {
						parseMessageState7(value);
						state = 6;
						return ;
					}
					if (StatusqueryResultImpl.getMessageStateType8().isValid(value, null)) {
						parseMessageState8(value);
						state = 6;
						return ;
					}
					if (StatusqueryResultImpl.getMessageStateType9().isValid(value, null)) {
						parseMessageState9(value);
						state = 6;
						return ;
					}
					return ;
					case  7:
					idx = context.getAttribute("", "event-time");
					if (idx >= 0) {
						parseEventTime(context.eatAttribute(idx));
						state = 10;
						continue;
					}
					state = 10;
					continue;
					case  8:
					parseEventTime(value);
					state = 9;
					return ;
					case  10:
					idx = context.getAttribute("", "desc");
					if (idx >= 0) {
						parseDesc(context.eatAttribute(idx));
						state = 13;
						continue;
					}
					state = 13;
					continue;
					case  11:
					parseDesc(value);
					state = 12;
					return ;
					case  13:
					state = 14;
					continue;
					case  14:
					state = 15;
					continue;
					case  16:
					revertToParentFromText(value);
					return ;
					default:
					return ;
				}
			}
		} catch (java.lang.RuntimeException e) {
			handleUnexpectedTextException(value, e);
		}
	}

	private void parseMessageState1(java.lang.String value)
		throws org.xml.sax.SAXException {
		try {
			Object obj = WhiteSpaceProcessor.collapse(value);
			impl.messageState = ((java.lang.String) obj);
		} catch (java.lang.Exception e) {
			handleParseConversionException(e);
		}
	}

	private void parseMessageState2(java.lang.String value)
		throws org.xml.sax.SAXException {
		try {
			Object obj = WhiteSpaceProcessor.collapse(value);
			impl.messageState = ((java.lang.String) obj);
		} catch (java.lang.Exception e) {
			handleParseConversionException(e);
		}
	}

	private void parseMessageState3(java.lang.String value)
		throws org.xml.sax.SAXException {
		try {
			Object obj = WhiteSpaceProcessor.collapse(value);
			impl.messageState = ((java.lang.String) obj);
		} catch (java.lang.Exception e) {
			handleParseConversionException(e);
		}
	}

	private void parseMessageState4(java.lang.String value)
		throws org.xml.sax.SAXException {
		try {
			Object obj = WhiteSpaceProcessor.collapse(value);
			impl.messageState = ((java.lang.String) obj);
		} catch (java.lang.Exception e) {
			handleParseConversionException(e);
		}
	}

	private void parseMessageState5(java.lang.String value)
		throws org.xml.sax.SAXException {
		try {
			Object obj = WhiteSpaceProcessor.collapse(value);
			impl.messageState = ((java.lang.String) obj);
		} catch (java.lang.Exception e) {
			handleParseConversionException(e);
		}
	}

	private void parseMessageState6(java.lang.String value)
		throws org.xml.sax.SAXException {
		try {
			Object obj = WhiteSpaceProcessor.collapse(value);
			impl.messageState = ((java.lang.String) obj);
		} catch (java.lang.Exception e) {
			handleParseConversionException(e);
		}
	}

	private void parseMessageState7(java.lang.String value)
		throws org.xml.sax.SAXException {
		try {
			Object obj = WhiteSpaceProcessor.collapse(value);
			impl.messageState = ((java.lang.String) obj);
		} catch (java.lang.Exception e) {
			handleParseConversionException(e);
		}
	}

	private void parseMessageState8(java.lang.String value)
		throws org.xml.sax.SAXException {
		try {
			Object obj = WhiteSpaceProcessor.collapse(value);
			impl.messageState = ((java.lang.String) obj);
		} catch (java.lang.Exception e) {
			handleParseConversionException(e);
		}
	}

	private void parseMessageState9(java.lang.String value)
		throws org.xml.sax.SAXException {
		try {
			Object obj = WhiteSpaceProcessor.collapse(value);
			impl.messageState = ((java.lang.String) obj);
		} catch (java.lang.Exception e) {
			handleParseConversionException(e);
		}
	}

	public final StatusqueryResultImpl impl;
}
