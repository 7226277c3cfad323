package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.pap.pap10.ResultnotificationResponse;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;

public class ResultnotificationResponseImpl implements net.rim.protocol.pap.pap10.ResultnotificationResponse, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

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

	public java.lang.String getMessageId()
	{
		return pushId;
	}

	public void setMessageId(java.lang.String value)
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

	public java.lang.String getStatus()
	{
		return code;
	}

	public void setStatus(java.lang.String value)
	{
		this.code = value;
	}

	public java.lang.String getReason()
	{
		return desc;
	}

	public void setReason(java.lang.String value)
	{
		this.desc = value;
	}

	public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context)
	{
		return new net.rim.protocol.pap.pap10.impl.ResultnotificationResponseImpl$Unmarshaller(this, context);
	}

	public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context_param) throws org.xml.sax.SAXException
	{
		context_param.startElement("", "resultnotification-response");
		context_param.childAsURIs((com.sun.xml.bind.JAXBObject) address, "Address");
		context_param.endNamespaceDecls();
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

	public com.sun.msv.verifier.DocumentDeclaration createRawValidator()
	{
		if (grammar == null)
		{
			grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
		}
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
	}
	private static com.sun.msv.grammar.Grammar grammar;
}
