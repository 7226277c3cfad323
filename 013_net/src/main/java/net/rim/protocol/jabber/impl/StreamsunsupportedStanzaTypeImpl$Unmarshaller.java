package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsunsupportedStanzaTypeImpl$Unmarshaller extends
		AbstractUnmarshallingEventHandlerImpl {

	public StreamsunsupportedStanzaTypeImpl$Unmarshaller(
			StreamsunsupportedStanzaTypeImpl impl,
			UnmarshallingContext context) {
		super(context, "----");
		this.implementation = impl;
	}

	/**
	 * Lets a caller resume parsing at a given state. For example, passing 3 sends every callback
	 * to the base handlers straight away.
	 */
	protected StreamsunsupportedStanzaTypeImpl$Unmarshaller(
			StreamsunsupportedStanzaTypeImpl impl,
			UnmarshallingContext context,
			int state) {
		this(impl, context);
		this.state = state;
	}

	public Object owner() {
		return this.implementation;
	}

	public void enterElement(String uri, String localName,
			String qName, Attributes attributes)
			throws SAXException {
		switch (this.state) {
		case 0:
			// The match uses reference equality on both strings, so an equal but separately built
			// name is not recognised.
			if (("unsupported-stanza-type" == localName)
					&& ("urn:ietf:params:xml:ns:xmpp-streams" == uri)) {
				this.context.pushAttributes(attributes, true);
				this.state = 1;
				return;
			}
			break;
		case 3:
			handleEnterElement(uri, localName, qName,
					attributes);
			return;
		}
		super.enterElement(uri, localName, qName,
				attributes);
	}

	public void leaveElement(String uri, String localName,
			String qName) throws SAXException {
		switch (this.state) {
		case 2:
			// If either the name or the namespace differs, the break sends the event to the base
			// class and the state stays at 2.
			if (("unsupported-stanza-type" != localName)
					|| ("urn:ietf:params:xml:ns:xmpp-streams" != uri)) {
				break;
			}
			this.context.popAttributes();
			this.state = 3;
			return;
		case 3:
			handleLeaveElement(uri, localName, qName);
			return;
		}
		super.leaveElement(uri, localName, qName);
	}

	public void enterAttribute(String uri, String localName,
			String qName) throws SAXException {
		switch (this.state) {
		case 3:
			handleEnterAttribute(uri, localName, qName);
			return;
		}
		super.enterAttribute(uri, localName, qName);
	}

	public void leaveAttribute(String uri, String localName,
			String qName) throws SAXException {
		switch (this.state) {
		case 3:
			handleLeaveAttribute(uri, localName, qName);
			return;
		}
		super.leaveAttribute(uri, localName, qName);
	}

	/**
	 * After the stanza type is stored, further text in state 2 is ignored, so only the first text
	 * callback is kept.
	 */
	public void handleText(String text) throws SAXException {
		try {
			switch (this.state) {
			case 1:
				storeStanzaType(text);
				this.state = 2;
				break;
			case 3:
				handleTextDefault(text);
				break;
			default:
				break;
			}
		} catch (RuntimeException e) {
			handleTextError(text, e);
		}
	}

	private void storeStanzaType(String text) throws SAXException {
		try {
			this.implementation.stanzaType = text;
		} catch (Exception e) {
			reportError(e);
		}
	}

	/**
	 * Kept as the object that owner returns and that the stanza type text is written into.
	 */
	private final StreamsunsupportedStanzaTypeImpl implementation;
}
