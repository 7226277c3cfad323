package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.serializer.Util;
import com.sun.xml.bind.validator.SchemaDeserializer;

import javax.xml.bind.DatatypeConverter;

import net.rim.protocol.servicebookpusher.sbp10.CommandVersion;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.SAXException;

public class CommandVersionImpl implements CommandVersion, RIElement,
	JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

	public boolean valueSet;
	public short value;

	public final static Class jaxbVersionClass = JAXBVersion.class;

	private static Grammar schemaGrammar;

	public CommandVersionImpl()
	{
	}

	public CommandVersionImpl(short value)
	{
		this.value = value;
		this.valueSet = true;
	}

	private static final Class getCommandVersionClass()
	{
		return CommandVersion.class;
	}

	public String ____jaxb_ri____getNamespaceURI() 
	{
		return "http://www.blackberry.net";
	}

	public String ____jaxb_ri____getLocalName() 
	{
		return "CommandVersion";
	}

	public short getVersion()
	{
		return this.value;
	}

	public void setVersion(short version)
	{
		this.value = version;
		this.valueSet = true;
	}

	public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) 
	{
		return new CommandVersionImpl$Unmarshaller(this, context);
	}

	public void serializeBody(XMLSerializer context)
		throws SAXException 
	{
		if (!this.valueSet)
			context.reportError(Util.createMissingObjectError(this, "Value"));

		context.startElement("http://www.blackberry.net", "CommandVersion");
		context.endNamespaceDecls();
		context.endAttributes();
		try 
		{
			context.text(DatatypeConverter.printShort(this.value), "Value");
		} 
		catch (Exception e) 
		{
			net.rim.utility.jaxbruntime.Util
				.handlePrintConversionException(this, e, context);
		}
		context.endElement();
	}

	public void serializeAttributes(XMLSerializer context)
		throws SAXException 
	{
		if (!this.valueSet)
			context.reportError(Util.createMissingObjectError(this, "Value"));

	}

	public void serializeURIs(XMLSerializer context)
		throws SAXException 
	{
		if (!this.valueSet)
			context.reportError(Util.createMissingObjectError(this, "Value"));

	}

	public Class getPrimaryInterface() 
	{
		return CommandVersion.class;
	}

	public DocumentDeclaration createRawValidator() 
	{
		if (schemaGrammar == null)
			schemaGrammar = SchemaDeserializer.deserialize("");
		return new REDocumentDeclaration(schemaGrammar);
	}
}
