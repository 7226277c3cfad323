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

public class StatusqueryResultImpl implements StatusqueryResult, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

	public java.lang.String eventTime;
	public ListImpl addresses;
	public java.lang.String messageState;
	public java.lang.String code;
	public QualityOfService qualityOfService;
	public java.lang.String desc;
	public final static java.lang.Class version = (net.rim.protocol.pap.pap10.impl.JAXBVersion.class);
	private final static Datatype messageStateType1 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "rejected");
	private final static Datatype messageStateType2 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "pending");
	private final static Datatype messageStateType3 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "delivered");
	private final static Datatype messageStateType4 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "undeliverable");
	private final static Datatype messageStateType5 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "expired");
	private final static Datatype messageStateType6 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "aborted");
	private final static Datatype messageStateType7 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "timeout");
	private final static Datatype messageStateType8 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "cancelled");
	private final static Datatype messageStateType9 = net.rim.utility.jaxbruntime.Util.createDatatype("token", "unknown");
	private static com.sun.msv.grammar.Grammar schemaFragment;

	private static final java.lang.Class statusqueryResultClass() {
		return net.rim.protocol.pap.pap10.StatusqueryResult.class;
	}

	public java.lang.String ____jaxb_ri____getNamespaceURI() {
		return "";
	}

	public java.lang.String ____jaxb_ri____getLocalName() {
		return "statusquery-result";
	}

	public java.lang.String getMessageId() {
		return eventTime;
	}

	public void setMessageId(java.lang.String value) {
		eventTime = value;
	}

	public ListImpl getAddresses() {
		if (addresses == null) {
			addresses = new ListImpl(new java.util.ArrayList());
		}
		return addresses;
	}

	public java.util.List getMessageIds() {
		return getAddresses();
	}

	public java.lang.String getStatus() {
		return messageState;
	}

	public void setStatus(java.lang.String value) {
		messageState = value;
	}

	public java.lang.String getReason() {
		return code;
	}

	public void setReason(java.lang.String value) {
		code = value;
	}

	public QualityOfService getQualityOfService() {
		return qualityOfService;
	}

	public void setQualityOfService(QualityOfService value) {
		qualityOfService = value;
	}

	public java.lang.String getTimestamp() {
		return desc;
	}

	public void setTimestamp(java.lang.String value) {
		desc = value;
	}

	public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
		return new net.rim.protocol.pap.pap10.impl.StatusqueryResultImpl$Unmarshaller(this, context);
	}

	public void serializeBody(XMLSerializer context)
		throws org.xml.sax.SAXException {
		int idx = 0;
		int len = 0;
		if (addresses== null) {
			len = 0;
		} else {
			len = addresses.size();
		}
		context.startElement("", "statusquery-result");
		int idx2 = idx;
		for (; idx2 != len; idx2 = (idx2 + 1)) {
			context.childAsURIs(((JAXBObject) addresses.get(idx2)), "Address");
		}
		for (int idx_2 = 1; ((idx_2 > 0)&&(qualityOfService!= null)); idx_2 = (idx_2 - 1)) {
			context.childAsURIs(((JAXBObject) qualityOfService), "QualityOfService");
		}
		context.endNamespaceDecls();
		int idx3 = idx;
		context.startAttribute("", "code");
		try {
			context.text(code, "Code");
		} catch (java.lang.Exception pe) {
			Util.handlePrintConversionException(this, pe, context);
		}
		context.endAttribute();
		context.startAttribute("", "message-state");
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
		for (; idx3!= len; idx3 = (idx3 + 1)) {
			context.childAsAttributes(((JAXBObject) addresses.get(idx3)), "Address");
		}
		for (int idx_2 = 1; ((idx_2 > 0)&&(qualityOfService!= null)); idx_2 = (idx_2 - 1)) {
			context.childAsAttributes(((JAXBObject) qualityOfService), "QualityOfService");
		}
		context.endAttributes();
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
}
