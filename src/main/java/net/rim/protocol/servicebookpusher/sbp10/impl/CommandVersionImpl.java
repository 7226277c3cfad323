/*
 * Binds an XML element carrying a single short version number to a Java object, in both
 * directions. Serialization writes the number as the text of a CommandVersion element in a fixed
 * namespace. The nested Unmarshaller runs a small state machine over parser events (start tag,
 * text, end tag) and fills the owning object's fields. The valueSet flag is shared by both paths:
 * setters and parsing raise it, and each serialize method reports a missing-value error when it is
 * still false.
 */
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

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
public class CommandVersionImpl implements CommandVersion, RIElement,
	JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

	/**
	 * Raised by the value constructor, setVersion and a successful parse, while the no-argument
	 * constructor leaves it false; since value defaults to 0, this flag is what separates an
	 * explicit 0 from a value never assigned.
	 */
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
		return new Unmarshaller(this, context);
	}

	public void serializeBody(XMLSerializer context)
		throws SAXException 
	{
		if (!this.valueSet)
			context.reportError(Util.createMissingObjectError(this, "Value"));

		// The element gets no namespace declarations or attributes, so both sections are closed at
		// once before the text is written.
		context.startElement("http://www.blackberry.net", "CommandVersion");
		context.endNamespaceDecls();
		context.endAttributes();
		try 
		{
			// For example, a value of 7 is written as the text "7"; "Value" names the field in any
			// error raised while printing.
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
		// The grammar is built on first use and cached in the static field, so later calls on any
		// instance reuse it.
		if (schemaGrammar == null)
			schemaGrammar = SchemaDeserializer.deserialize("");
		return new REDocumentDeclaration(schemaGrammar);
	}

    // States: 0 = before the element, 1 = expecting the value text,
    // 2 = expecting the end tag, 3 = finished (events go back to the parent).
    public static class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

    	/**
    	 * Returns the object this handler fills, which is the instance given to the constructor.
    	 */
    	public Object owner()
    	{
    		return this.commandVersionImpl;
    	}

    	public Unmarshaller(CommandVersionImpl impl, UnmarshallingContext context)
    	{
    		super(context, "----");
    		this.commandVersionImpl = impl;
    	}

    	/**
    	 * The start_state argument lets a caller begin at a later state instead of state 0.
    	 */
    	public Unmarshaller(CommandVersionImpl impl, UnmarshallingContext context, int start_state)
    	{
    		this(impl, context);
    		this.state = start_state;
    	}

    	public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
    		throws SAXException
    	{

    		switch (this.state) 
    		{
    		case 0:
    			// The names are compared with ==, so this branch matches only when the parser
    			// passes the same String instances as these literals.
    			if (("CommandVersion" == ___local) && ("http://www.blackberry.net" == ___uri)) 
    			{
    				// The attributes pushed here are popped when the matching end tag arrives in
    				// state 2, which keeps the context's attribute stack balanced.
    				this.context.pushAttributes(__atts, true);
    				this.state = 1;
    				return;
    			}
    			break;
    		case 3:
    			revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
    			return;
    		}
    		// Any event that does not fit the current state goes to the base class.
    		super.enterElement(___uri, ___local, ___qname, __atts);
    	}

    	public void leaveElement(String ___uri, String ___local, String ___qname)
    		throws SAXException 
    	{

    		switch (this.state) 
    		{
    			case 2:
    				if (("CommandVersion" == ___local) && ("http://www.blackberry.net" == ___uri)) 
    				{
    					// This pop pairs with the push made on the start tag.
    					this.context.popAttributes();
    					this.state = 3;
    					return;
    				}
    				break;
    			case 3:
    				revertToParentFromLeaveElement(___uri, ___local, ___qname);

    				return;
    		}
    		super.leaveElement(___uri, ___local, ___qname);
    	}

    	public void enterAttribute(String ___uri, String ___local, String ___qname)
    		throws SAXException 
    	{

    		switch (this.state) 
    		{
    			// Once the element is finished, attribute events belong to the enclosing element's
    			// handler.
    			case 3:
    				revertToParentFromEnterAttribute(___uri, ___local, ___qname);
    				return;
    		}
    		super.enterAttribute(___uri, ___local, ___qname);
    	}

    	public void leaveAttribute(String ___uri, String ___local, String ___qname)
    		throws SAXException 
    	{

    		switch (this.state) 
    		{
    		case 3:
    			revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
    			return;
    		}
    		super.leaveAttribute(___uri, ___local, ___qname);
    	}

    	public void handleText(String value)
    		throws SAXException 
    	{
    		try 
    		{

    			switch (this.state) 
    			{
    				// Text is parsed only in state 1; in states 0 and 2 it falls out of the switch
    				// and is dropped without error.
    				case 1:
    					parseValue(value);
    					this.state = 2;
    					return;
    				case 3:
    					revertToParentFromText(value);
    					return;
    			}
    		} 
    		catch (RuntimeException e) 
    		{
    			// Runtime failures from parsing or from handing text back to the parent are routed
    			// to the base class's text-error handling.
    			handleUnexpectedTextException(value, e);
    		}
    	}

    	private void parseValue(String value) throws SAXException 
    	{
    		try 
    		{
    			// The collapse step trims the text and shrinks internal whitespace runs, so " 12
    			// \n" becomes "12" and then 12; text that is not a number, or lies outside
    			// -32768..32767, throws before valueSet is changed.
    			this.commandVersionImpl.value = DatatypeConverter.parseShort(WhiteSpaceProcessor.collapse(value));
    			this.commandVersionImpl.valueSet = true;
    		} 
    		catch (Exception e) 
    		{
    			handleParseConversionException(e);
    		}
    	}

    	/**
    	 * This field holds the object being filled, and parseValue writes its value and valueSet
    	 * fields directly.
    	 */
    	public final CommandVersionImpl commandVersionImpl;
    }

}
