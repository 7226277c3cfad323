/*
 * Reads the XMPP stream error element not-authorized into a StreamsnotAuthorizedImpl, one parse
 * event at a time. The inherited state field moves 0 to 1 on the opening tag, pushing its
 * attributes, 1 to 2 on the first text, which is stored in notAuthorizedText, and 2 to 3 on the
 * matching end tag, popping the attributes. From state 3 every event is handed to the parent
 * handler, and any event a state does not match is left to the superclass.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsnotAuthorizedImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{
	/**
	 * The instance being filled; the same reference is returned by owner() and written by
	 * captureNotAuthorizedText.
	 */
	private final StreamsnotAuthorizedImpl notAuthorizedImpl;

	public StreamsnotAuthorizedImpl$Unmarshaller(StreamsnotAuthorizedImpl impl, UnmarshallingContext context)
	{
		super(context, "----");
		notAuthorizedImpl = impl;
	}

	/**
	 * Begins in the supplied state instead of 0; the assignment follows this(...) so the supplied
	 * value stands.
	 */
	protected StreamsnotAuthorizedImpl$Unmarshaller(StreamsnotAuthorizedImpl impl, UnmarshallingContext context, int state)
	{
		this(impl, context);
		this.state = state;
	}

	public Object owner()
	{
		try
		{
			return notAuthorizedImpl;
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
						// Local name and namespace must both match for the element to start;
						// otherwise super.enterElement receives the event.
						if ("not-authorized" == localName && "urn:ietf:params:xml:ns:xmpp-streams" == namespaceURI)
						{
							// Each push here pairs with the popAttributes at state 2, keeping the
							// context's attribute stack balanced.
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
						// If no text arrived the state is still 1, so this end tag is not matched
						// here and super.leaveElement receives it.
						if ("not-authorized" == localName && "urn:ietf:params:xml:ns:xmpp-streams" == namespaceURI)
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
					// In states 0 to 2 attribute ends are left to the superclass; only state 3
					// hands them to the parent.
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
						// The first text inside the element is kept and the state advances, so any
						// further text before the end tag matches no case and is dropped.
						case 1:
							captureNotAuthorizedText(value);
							state = 2;
							return;
					}
				}
				catch (RuntimeException e)
				{
					// A RuntimeException from either branch above is passed with its text to
					// handleUnexpectedTextException.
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

	private void captureNotAuthorizedText(String value)
	   throws SAXException
	{
		try
		{
			try
			{
				// The string is stored unchanged; an exception during the assignment, such as from
				// a null owner, goes to handleGenericException.
				notAuthorizedImpl.notAuthorizedText = value;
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
