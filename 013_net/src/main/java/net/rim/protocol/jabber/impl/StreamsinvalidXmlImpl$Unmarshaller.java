/*
 * Fills a StreamsinvalidXmlImpl from the parse events of the XMPP stream error element
 * invalid-xml, using the inherited state field as a four-step machine. The opening tag (state 0 to
 * 1) pushes its attributes, the first text (1 to 2) is saved in the owner's xmlText field, and the
 * matching end tag (2 to 3) pops the attributes. Once in state 3, element, attribute and text
 * events all go back to the parent handler; unmatched events go to the superclass.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsinvalidXmlImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
	/**
	 * Target of this handler; owner() returns it and captureXmlText writes into it.
	 */
	private final StreamsinvalidXmlImpl xmlImpl;

	public StreamsinvalidXmlImpl$Unmarshaller(StreamsinvalidXmlImpl impl, UnmarshallingContext context)
	{
		super(context, "----");
		xmlImpl = impl;
	}

	/**
	 * Lets the caller choose the starting state; assigned after this(...) so it is not replaced by
	 * the chained constructor.
	 */
	protected StreamsinvalidXmlImpl$Unmarshaller(StreamsinvalidXmlImpl impl, UnmarshallingContext context, int state)
	{
		this(impl, context);
		this.state = state;
	}

	public Object owner()
	{
		try
		{
			return xmlImpl;
		}
		catch (IllegalArgumentException ex)
		{
			throw ex;
		}
		catch (NullPointerException ex)
		{
			throw ex;
		}
	}

	public void enterElement(String namespaceURI, String localName, String qName, Attributes atts)
	   throws SAXException
	{
		try
		{
			try
			{
				switch (state)
				{
					case 0:
						// A tag with another name or namespace in state 0 is passed to
						// super.enterElement rather than starting the element.
						if ("invalid-xml" == localName && "urn:ietf:params:xml:ns:xmpp-streams" == namespaceURI)
						{
							// Balanced by popAttributes on the matching end tag; removing either
							// call leaves the context's attribute stack uneven.
							context.pushAttributes(atts, true);
							state = 1;
							return;
						}
						break;
					case 3:
						revertToParentFromEnterElement(namespaceURI, localName, qName, atts);
						return;
				}
				super.enterElement(namespaceURI, localName, qName, atts);
				return;
			}
			catch (IndexOutOfBoundsException ex)
			{
				throw ex;
			}
		}
		catch (IllegalArgumentException ex)
		{
			throw ex;
		}
		catch (NullPointerException ex)
		{
			throw ex;
		}
	}

	public void leaveElement(String namespaceURI, String localName, String qName)
	   throws SAXException
	{
		try
		{
			try
			{
				switch (state)
				{
					case 2:
						// Reached only after text was stored; an empty invalid-xml element is
						// still in state 1 here and its end tag goes to the superclass.
						if ("invalid-xml" == localName && "urn:ietf:params:xml:ns:xmpp-streams" == namespaceURI)
						{
							context.popAttributes();
							state = 3;
							return;
						}
						break;
					case 3:
						revertToParentFromLeaveElement(namespaceURI, localName, qName);
						return;
				}
				super.leaveElement(namespaceURI, localName, qName);
				return;
			}
			catch (IndexOutOfBoundsException ex)
			{
				throw ex;
			}
		}
		catch (IllegalArgumentException ex)
		{
			throw ex;
		}
		catch (NullPointerException ex)
		{
			throw ex;
		}
	}

	public void enterAttribute(String namespaceURI, String localName, String qName)
	   throws SAXException
	{
		try
		{
			try
			{
				switch (state)
				{
					case 3:
						// Attribute events are acted on only in state 3; in every other state the
						// superclass handles them.
						revertToParentFromEnterAttribute(namespaceURI, localName, qName);
						return;
				}
				super.enterAttribute(namespaceURI, localName, qName);
				return;
			}
			catch (IndexOutOfBoundsException ex)
			{
				throw ex;
			}
		}
		catch (IllegalArgumentException ex)
		{
			throw ex;
		}
		catch (NullPointerException ex)
		{
			throw ex;
		}
	}

	public void leaveAttribute(String namespaceURI, String localName, String qName)
	   throws SAXException
	{
		try
		{
			try
			{
				switch (state)
				{
					case 3:
						revertToParentFromLeaveAttribute(namespaceURI, localName, qName);
						return;
				}
				super.leaveAttribute(namespaceURI, localName, qName);
				return;
			}
			catch (IndexOutOfBoundsException ex)
			{
				throw ex;
			}
		}
		catch (IllegalArgumentException ex)
		{
			throw ex;
		}
		catch (NullPointerException ex)
		{
			throw ex;
		}
	}

	public void handleText(String value)
	   throws SAXException
	{
		try
		{
			try
			{
				try
				{
					switch (state)
					{
						case 3:
							revertToParentFromText(value);
							return;
						// Stores the first text and moves to state 2, so later text before the end
						// tag matches no case and is ignored.
						case 1:
							captureXmlText(value);
							state = 2;
							return;
					}
				}
				catch (RuntimeException e)
				{
					// Failures from storing or from handing text to the parent are reported
					// through handleUnexpectedTextException with the text value.
					handleUnexpectedTextException(value, e);
				}
				return;
			}
			catch (IndexOutOfBoundsException ex)
			{
				throw ex;
			}
		}
		catch (IllegalArgumentException ex)
		{
			throw ex;
		}
		catch (NullPointerException ex)
		{
			throw ex;
		}
	}

	private void captureXmlText(String value)
	   throws SAXException
	{
		try
		{
			try
			{
				// Plain assignment of the received string; any exception, such as one from a null
				// owner, goes to handleGenericException.
				xmlImpl.xmlText = value;
			}
			catch (Exception e)
			{
				handleGenericException(e);
			}
		}
		catch (IllegalArgumentException ex)
		{
			throw ex;
		}
		catch (NullPointerException ex)
		{
			throw ex;
		}
	}
}
