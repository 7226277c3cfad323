/*
 * Turns the parse events of one XMPP stream error element, invalid-namespace, into a filled
 * StreamsinvalidNamespaceImpl, driven by the inherited state field. State 0 waits for the opening
 * tag and pushes its attributes, state 1 stores the first text event in the owner, state 2 waits
 * for the matching end tag and pops the attributes, and state 3 means the element is done. In
 * state 3 every event is handed back to the parent handler, and events a state does not match go
 * to the superclass.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsinvalidNamespaceImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
	/**
	 * The object being filled; its namespaceText field is written directly by
	 * captureNamespaceText.
	 */
	private final StreamsinvalidNamespaceImpl namespaceImpl;

	public StreamsinvalidNamespaceImpl$Unmarshaller(StreamsinvalidNamespaceImpl impl, UnmarshallingContext context)
	{
		super(context, "----");
		namespaceImpl = impl;
	}

	/**
	 * Starts the handler in a given state, for example 3 to pass every event straight to the
	 * parent; the field is set after this(...) so the given value is the one kept.
	 */
	protected StreamsinvalidNamespaceImpl$Unmarshaller(StreamsinvalidNamespaceImpl impl, UnmarshallingContext context, int state)
	{
		this(impl, context);
		this.state = state;
	}

	public Object owner()
	{
		try
		{
			return namespaceImpl;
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
						// Only this local name in the XMPP streams namespace opens the element;
						// any other tag in state 0 falls through to super.enterElement.
						if ("invalid-namespace" == localName && "urn:ietf:params:xml:ns:xmpp-streams" == namespaceURI)
						{
							// Pushed here and popped in leaveElement at state 2, so the two calls
							// stay paired for each element.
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
						// An element with no text never reaches state 2, so its end tag arriving
						// in state 1 goes to super.leaveElement instead.
						if ("invalid-namespace" == localName && "urn:ietf:params:xml:ns:xmpp-streams" == namespaceURI)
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
						// Only the first text event is stored; in states 0 and 2 text matches no
						// case and is dropped without reaching the superclass.
						case 1:
							captureNamespaceText(value);
							state = 2;
							return;
					}
				}
				catch (RuntimeException e)
				{
					// Any RuntimeException from the switch, including one raised while reverting
					// to the parent, goes with the text to handleUnexpectedTextException.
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

	private void captureNamespaceText(String value)
	   throws SAXException
	{
		try
		{
			try
			{
				// The text is kept exactly as received, with no trimming or conversion; an
				// exception here, such as a null owner, goes to handleGenericException.
				namespaceImpl.namespaceText = value;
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
