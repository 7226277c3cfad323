package net.rim.protocol.servicebookpusher.sbp10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import javax.xml.bind.DatatypeConverter;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// States: 0 = before the element, 1 = expecting the value text,
// 2 = expecting the end tag, 3 = finished (events go back to the parent).
public class CommandVersionImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{

	public Object owner()
	{
		return this.commandVersionImpl;
	}

	public CommandVersionImpl$Unmarshaller(CommandVersionImpl impl, UnmarshallingContext context)
	{
		super(context, "----");
		this.commandVersionImpl = impl;
	}

	public CommandVersionImpl$Unmarshaller(CommandVersionImpl impl, UnmarshallingContext context, int start_state)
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
			if (("CommandVersion" == ___local) && ("http://www.blackberry.net" == ___uri)) 
			{
				this.context.pushAttributes(__atts, true);
				this.state = 1;
				return;
			}
			break;
		case 3:
			revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
			return;
		}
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
			handleUnexpectedTextException(value, e);
		}
	}

	private void parseValue(String value) throws SAXException 
	{
		try 
		{
			this.commandVersionImpl.value = DatatypeConverter.parseShort(WhiteSpaceProcessor.collapse(value));
			this.commandVersionImpl.valueSet = true;
		} 
		catch (Exception e) 
		{
			handleParseConversionException(e);
		}
	}

	public final CommandVersionImpl commandVersionImpl;
}
