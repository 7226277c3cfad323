/*
 * Maps a statusquery-result element to a Java object: fields hold the code, message-state,
 * event-time and desc attributes, a list of address children and an optional quality-of-service
 * child. serializeBody writes the object back through an XMLSerializer in three passes over the
 * children: namespace URIs, then attributes, then body content. The nested Unmarshaller is a
 * numbered state machine driven by the enter, leave and text callbacks, and it fills one shared
 * impl object. It reads code, then message-state, then the optional event-time and desc, then
 * addresses and quality-of-service. A message-state value is stored only when one of nine token
 * datatypes accepts it.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.util.ListImpl;

import net.rim.protocol.pap.pap10.QualityOfService;
import net.rim.protocol.pap.pap10.StatusqueryResult;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.relaxng.datatype.Datatype;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;

public class StatusqueryResultImpl implements StatusqueryResult, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

	public java.lang.String eventTime;
	/**
	 * Created lazily by getAddresses. serializeBody reads this field directly, so while it is
	 * still null the element is written with zero address children and no list is created.
	 */
	public ListImpl addresses;
	/**
	 * Set by the Unmarshaller only after a value passes one of the messageStateType checks. It is
	 * stored collapsed, so "  pending " arrives here as "pending".
	 */
	public java.lang.String messageState;
	public java.lang.String code;
	/**
	 * Holds at most one child. The Unmarshaller overwrites it, and serializeBody skips it when it
	 * is null.
	 */
	public QualityOfService qualityOfService;
	public java.lang.String desc;
	public final static java.lang.Class version = (net.rim.protocol.pap.pap10.impl.JAXBVersion.class);
	/**
	 * Nine token datatypes, each built by Util.createDatatype from the value beside it. handleText
	 * tests a message-state value against them in order 1 to 9 and takes the first that accepts
	 * it, so their order decides which parseMessageState method runs.
	 */
	private final static Datatype messageStateType1 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "rejected");
	private final static Datatype messageStateType2 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "pending");
	private final static Datatype messageStateType3 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "delivered");
	private final static Datatype messageStateType4 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "undeliverable");
	private final static Datatype messageStateType5 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "expired");
	private final static Datatype messageStateType6 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "aborted");
	private final static Datatype messageStateType7 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "timeout");
	private final static Datatype messageStateType8 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "cancelled");
	private final static Datatype messageStateType9 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "unknown");
	/**
	 * Filled on the first createRawValidator call and then shared by all instances of this class.
	 */
	private static com.sun.msv.grammar.Grammar schemaFragment;

	private static final java.lang.Class statusqueryResultClass() {
		return net.rim.protocol.pap.pap10.StatusqueryResult.class;
	}

	public java.lang.String ____jaxb_ri____getNamespaceURI() {
		return "";
	}

	/**
	 * Together with the namespace getter above, this names the element that serializeBody opens
	 * and that the Unmarshaller matches in states 0 and 15.
	 */
	public java.lang.String ____jaxb_ri____getLocalName() {
		return "statusquery-result";
	}

	public java.lang.String getEventTime() {
		return eventTime;
	}

	public void setEventTime(java.lang.String value) {
		eventTime = value;
	}

	/**
	 * The first call creates an empty list, so callers never get null. Later calls return the same
	 * list, and the Unmarshaller adds each parsed address to it.
	 */
	public ListImpl getAddresses() {
		if (addresses == null) {
			addresses = new ListImpl(new java.util.ArrayList());
		}
		return addresses;
	}

	/**
	 * Returns the same list object as getAddresses, so a change made through either getter shows
	 * in both.
	 */
	public java.util.List getAddress() {
		return getAddresses();
	}

	public java.lang.String getMessageState() {
		return messageState;
	}

	public void setMessageState(java.lang.String value) {
		messageState = value;
	}

	public java.lang.String getCode() {
		return code;
	}

	public void setCode(java.lang.String value) {
		code = value;
	}

	public QualityOfService getQualityOfService() {
		return qualityOfService;
	}

	public void setQualityOfService(QualityOfService value) {
		qualityOfService = value;
	}

	public java.lang.String getDesc() {
		return desc;
	}

	public void setDesc(java.lang.String value) {
		desc = value;
	}

	public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
		return new Unmarshaller(this, context);
	}

	/**
	 * Writes the whole element in the order this serializer's calls require: open the element,
	 * declare namespaces, write attributes, then write content and close. Each child is visited
	 * three times, once per phase, so the address list is walked three times with separate
	 * counters.
	 */
	public void serializeBody(XMLSerializer context)
		throws org.xml.sax.SAXException {
		int idx = 0;
		int len = 0;
		// len is taken once here. The three loops below all stop at this count, so the list must
		// not change size while serialization runs.
		if (addresses== null) {
			len = 0;
		} else {
			len = addresses.size();
		}
		context.startElement("", "statusquery-result");
		int idx2 = idx;
		// First pass over the children: each address and the quality-of-service child contribute
		// their namespace URIs before endNamespaceDecls closes that phase.
		for (; idx2 != len; idx2 = (idx2 + 1)) {
			context.childAsURIs(((JAXBObject) addresses.get(idx2)), "Address");
		}
		// The countdown runs the body at most once. idx_2 starts at 1, the body runs if
		// qualityOfService is non-null, then idx_2 becomes 0 and the loop stops. A null child is
		// never touched.
		for (int idx_2 = 1; ((idx_2 > 0)&&(qualityOfService!= null)); idx_2 = (idx_2 - 1)) {
			context.childAsURIs(((JAXBObject) qualityOfService), "QualityOfService");
		}
		context.endNamespaceDecls();
		int idx3 = idx;
		// code and message-state are written on every call, even when null, while event-time and
		// desc below are written only when set.
		context.startAttribute("", "code");
		try {
			context.text(code, "Code");
		} catch (java.lang.Exception pe) {
			Util.handlePrintConversionException(this, pe, context);
		}
		context.endAttribute();
		context.startAttribute("", "message-state");
		// messageState is declared as a String, so each of these instanceof tests passes for any
		// non-null value. A null fails every test and reaches handleTypeMismatchError instead.
		if ((messageState) instanceof java.lang.String) {
			try {
				context.text(messageState, "MessageState");
			} catch (java.lang.Exception pe) {
				Util.handlePrintConversionException(this, pe, context);
			}
		} else {
			if ((messageState) instanceof java.lang.String) {
				try {
					context.text(messageState, "MessageState");
				} catch (java.lang.Exception pe) {
					Util.handlePrintConversionException(this, pe, context);
				}
			} else {
				if ((messageState) instanceof java.lang.String) {
					try {
						context.text(messageState, "MessageState");
					} catch (java.lang.Exception pe) {
						Util.handlePrintConversionException(this, pe, context);
					}
				} else {
					if ((messageState) instanceof java.lang.String) {
						try {
							context.text(messageState, "MessageState");
						} catch (java.lang.Exception pe) {
							Util.handlePrintConversionException(this, pe, context);
						}
					} else {
						if ((messageState) instanceof java.lang.String) {
							try {
								context.text(messageState, "MessageState");
							} catch (java.lang.Exception pe) {
								Util.handlePrintConversionException(this, pe, context);
							}
						} else {
							if ((messageState) instanceof java.lang.String) {
								try {
									context.text(messageState, "MessageState");
								} catch (java.lang.Exception pe) {
									Util.handlePrintConversionException(this, pe, context);
								}
							} else {
								if ((messageState) instanceof java.lang.String) {
									try {
										context.text(messageState, "MessageState");
									} catch (java.lang.Exception pe) {
										Util.handlePrintConversionException(this, pe, context);
									}
								} else {
									if ((messageState) instanceof java.lang.String) {
										try {
											context.text(messageState, "MessageState");
										} catch (java.lang.Exception pe) {
											Util.handlePrintConversionException(this, pe, context);
										}
									} else {
										if ((messageState) instanceof java.lang.String) {
											try {
												context.text(messageState, "MessageState");
											} catch (java.lang.Exception pe) {
												Util.handlePrintConversionException(this, pe, context);
											}
										} else {
											Util.handleTypeMismatchError(context, this, "MessageState", messageState);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		context.endAttribute();
		if (eventTime!= null) {
			context.startAttribute("", "event-time");
			try {
				context.text(eventTime, "EventTime");
			} catch (java.lang.Exception pe) {
				Util.handlePrintConversionException(this, pe, context);
			}
			context.endAttribute();
		}
		if (desc!= null) {
			context.startAttribute("", "desc");
			try {
				context.text(desc, "Desc");
			} catch (java.lang.Exception pe) {
				Util.handlePrintConversionException(this, pe, context);
			}
			context.endAttribute();
		}
		// Second pass: the children add their own attributes to this element before endAttributes
		// closes the start tag. idx3 began at 0, copied from idx.
		for (; idx3!= len; idx3 = (idx3 + 1)) {
			context.childAsAttributes(((JAXBObject) addresses.get(idx3)), "Address");
		}
		for (int idx_2 = 1; ((idx_2 > 0)&&(qualityOfService!= null)); idx_2 = (idx_2 - 1)) {
			context.childAsAttributes(((JAXBObject) qualityOfService), "QualityOfService");
		}
		context.endAttributes();
		// Third pass writes each child as nested content. It reuses idx, which is still 0 because
		// the earlier loops used copies.
		for (; idx!= len; idx = (idx + 1)) {
			context.childAsBody(((JAXBObject) addresses.get(idx)), "Address");
		}
		for (int idx_2 = 1; ((idx_2 > 0)&&(qualityOfService!= null)); idx_2 = (idx_2 - 1)) {
			context.childAsBody(((JAXBObject) qualityOfService), "QualityOfService");
		}
		context.endElement();
	}

	public void serializeAttributes(XMLSerializer context)
		throws org.xml.sax.SAXException {
		int idx = 0;
		int len = 0;
		if (addresses == null) {
			len = 0;
		} else {
			len = addresses.size();
		}
	}

	public void serializeURIs(XMLSerializer context)
		throws org.xml.sax.SAXException {
		int idx = 0;
		int len = 0;
		if (addresses == null) {
			len = 0;
		} else {
			len = addresses.size();
		}
	}

	public java.lang.Class getPrimaryInterface() {
		return (net.rim.protocol.pap.pap10.StatusqueryResult.class);
	}

	/**
	 * The schema fragment is deserialized once and cached in the static field. Each call still
	 * wraps it in a new REDocumentDeclaration, so no validator state is shared between calls.
	 */
	public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
		if (schemaFragment == null) {
			schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
		}
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment); 
	}

	public static Datatype getMessageStateType1() {
		return messageStateType1;
	}

	public static Datatype getMessageStateType2() {
		return messageStateType2;
	}

	public static Datatype getMessageStateType3() {
		return messageStateType3;
	}

	public static Datatype getMessageStateType4() {
		return messageStateType4;
	}

	public static Datatype getMessageStateType5() {
		return messageStateType5;
	}

	public static Datatype getMessageStateType6() {
		return messageStateType6;
	}

	public static Datatype getMessageStateType7() {
		return messageStateType7;
	}

	public static Datatype getMessageStateType8() {
		return messageStateType8;
	}

	public static Datatype getMessageStateType9() {
		return messageStateType9;
	}

    /**
     * States run from 0 to 16. 0 waits for the start tag. 1–3 read code, 4–6 read message-state,
     * 7–9 read event-time and 10–12 read desc. 13–14 accept address and quality-of-service
     * children, 15 waits for the end tag, and 16 hands control back to the parent. Each attribute
     * either is eaten from the pushed attribute set or arrives as enterAttribute, handleText and
     * leaveAttribute events.
     */
    public static class Unmarshaller
    	extends AbstractUnmarshallingEventHandlerImpl {

    	public Unmarshaller(StatusqueryResultImpl impl, UnmarshallingContext context) {
    		super(context, "-----------------");
    		this.impl = impl;
    	}

    	/**
    	 * Lets a caller start the machine at any state instead of 0. For example, starting at 13
    	 * skips the start tag and all attribute handling.
    	 */
    	public Unmarshaller(StatusqueryResultImpl impl, UnmarshallingContext context, int startState) {
    		this(impl, context);
    		state = startState;
    	}

    	public java.lang.Object owner() {
    		return impl;
    	}

    	/**
    	 * The while loop with continue lets one event pass through several states. For example, in
    	 * state 7 with no event-time and no desc present, the event moves through 10 and 13 to the
    	 * element checks in the same call.
    	 */
    	@Override
    	public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, Attributes __atts)
    		throws org.xml.sax.SAXException {
    		int idx;
    		while (true) {
    			switch (state) {
    				case  0:
    				// Names are compared with ==, reference equality, so a String equal to the
    				// literal but held in a different object does not match. A match pushes the
    				// element's attributes so later states can look them up with getAttribute.
    				if ((( "statusquery-result" == ___local)&&( "" == ___uri))) {
    					context.pushAttributes(__atts, false);
    					state = 1;
    					return ;
    				}
    				break;
    				case  1:
    				// code is required here. If it is missing, the switch breaks and the event
    				// falls to super.enterElement instead of moving to state 4.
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
    					// Unlike code, message-state is not parsed here. consumeAttribute hands it
    					// to the context, and the same element event is then passed again to
    					// whatever handler the context reports as current.
    					context.consumeAttribute(idx);
    					context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
    					return ;
    				}
    				break;
    				case  7:
    				// event-time is optional: whether or not it is present, the machine moves on
    				// to state 10 and checks for desc.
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
    				// Each address is unmarshalled by a child handler that returns this machine to
    				// state 14, so a run of addresses keeps landing in the state below.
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
    				// A quality-of-service child ends the child section. Its handler returns to
    				// state 15, where only the closing tag is accepted, so an address after it is
    				// not taken by states 13 or 14.
    				if ((( "quality-of-service" == ___local)&&( "" == ___uri))) {
    					impl.qualityOfService = ((QualityOfServiceImpl) spawnChildFromEnterElement((net.rim.protocol.pap.pap10.impl.QualityOfServiceImpl.class), 15, ___uri, ___local, ___qname, __atts));
    					return ;
    				}
    				// No child matched, so the machine moves to 15. Since enterElement has no case
    				// 15, the event then goes to super.enterElement.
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

    	/**
    	 * WhiteSpaceProcessor.replace turns each tab, CR and LF into a space but neither trims nor
    	 * merges spaces. "a\tb" becomes "a b", and a leading space stays.
    	 */
    	private void parseEventTime(java.lang.String value)
    		throws org.xml.sax.SAXException {
    		try {
    			impl.eventTime = WhiteSpaceProcessor.replace(value);
    		} catch (java.lang.Exception e) {
    			handleParseConversionException(e);
    		}
    	}

    	private void parseCode(java.lang.String value)
    		throws org.xml.sax.SAXException {
    		try {
    			impl.code = WhiteSpaceProcessor.replace(value);
    		} catch (java.lang.Exception e) {
    			handleParseConversionException(e);
    		}
    	}

    	private void parseDesc(java.lang.String value)
    		throws org.xml.sax.SAXException {
    		try {
    			impl.desc = WhiteSpaceProcessor.replace(value);
    		} catch (java.lang.Exception e) {
    			handleParseConversionException(e);
    		}
    	}

    	/**
    	 * The optional states fall through in the same way here: with no children, an end tag seen
    	 * in state 13 moves through 14 to 15 and is matched there in one call.
    	 */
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
    				// Popping here pairs with the pushAttributes call in state 0. Moving to 16
    				// means the next event of any kind is handed back to the parent handler.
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

    	/**
    	 * In states 7 and 10, an attribute that is not the one expected means the optional
    	 * attribute is absent. A desc attribute seen in state 7 therefore moves through 10 and is
    	 * taken there as state 11.
    	 */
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

    	/**
    	 * States 3, 6, 9 and 12 end one attribute each and move to the state that checks for the
    	 * next attribute in order.
    	 */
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

    	/**
    	 * Attribute values reach the machine as text events in states 2, 5, 8 and 11. Text in any
    	 * state without a case is ignored by the default branch, and a RuntimeException raised
    	 * while handling text goes to handleUnexpectedTextException.
    	 */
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
    					// Text seen in state 2 is the code value. Moving to 3 makes leaveAttribute
    					// expect the end of code next.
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
    					// The value must pass one of the nine datatypes. A value that matches none
    					// of them leaves messageState unchanged and the state at 5.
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

    	/**
    	 * The nine parseMessageState methods have the same body. collapse trims the value and
    	 * folds each run of whitespace to one space, so "\n delivered " is stored as "delivered".
    	 */
    	private void parseMessageState1(java.lang.String value)
    		throws org.xml.sax.SAXException {
    		try {
    			impl.messageState = WhiteSpaceProcessor.collapse(value);
    		} catch (java.lang.Exception e) {
    			handleParseConversionException(e);
    		}
    	}

    	private void parseMessageState2(java.lang.String value)
    		throws org.xml.sax.SAXException {
    		try {
    			impl.messageState = WhiteSpaceProcessor.collapse(value);
    		} catch (java.lang.Exception e) {
    			handleParseConversionException(e);
    		}
    	}

    	private void parseMessageState3(java.lang.String value)
    		throws org.xml.sax.SAXException {
    		try {
    			impl.messageState = WhiteSpaceProcessor.collapse(value);
    		} catch (java.lang.Exception e) {
    			handleParseConversionException(e);
    		}
    	}

    	private void parseMessageState4(java.lang.String value)
    		throws org.xml.sax.SAXException {
    		try {
    			impl.messageState = WhiteSpaceProcessor.collapse(value);
    		} catch (java.lang.Exception e) {
    			handleParseConversionException(e);
    		}
    	}

    	private void parseMessageState5(java.lang.String value)
    		throws org.xml.sax.SAXException {
    		try {
    			impl.messageState = WhiteSpaceProcessor.collapse(value);
    		} catch (java.lang.Exception e) {
    			handleParseConversionException(e);
    		}
    	}

    	private void parseMessageState6(java.lang.String value)
    		throws org.xml.sax.SAXException {
    		try {
    			impl.messageState = WhiteSpaceProcessor.collapse(value);
    		} catch (java.lang.Exception e) {
    			handleParseConversionException(e);
    		}
    	}

    	private void parseMessageState7(java.lang.String value)
    		throws org.xml.sax.SAXException {
    		try {
    			impl.messageState = WhiteSpaceProcessor.collapse(value);
    		} catch (java.lang.Exception e) {
    			handleParseConversionException(e);
    		}
    	}

    	private void parseMessageState8(java.lang.String value)
    		throws org.xml.sax.SAXException {
    		try {
    			impl.messageState = WhiteSpaceProcessor.collapse(value);
    		} catch (java.lang.Exception e) {
    			handleParseConversionException(e);
    		}
    	}

    	private void parseMessageState9(java.lang.String value)
    		throws org.xml.sax.SAXException {
    		try {
    			impl.messageState = WhiteSpaceProcessor.collapse(value);
    		} catch (java.lang.Exception e) {
    			handleParseConversionException(e);
    		}
    	}

    	/**
    	 * The object every parse step writes into. owner() returns it to the unmarshalling
    	 * framework.
    	 */
    	public final StatusqueryResultImpl impl;
    }

}
