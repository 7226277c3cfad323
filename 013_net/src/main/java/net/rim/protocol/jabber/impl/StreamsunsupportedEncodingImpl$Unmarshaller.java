package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsunsupportedEncodingImpl$Unmarshaller extends
		AbstractUnmarshallingEventHandlerImpl {

	public StreamsunsupportedEncodingImpl$Unmarshaller(
			StreamsunsupportedEncodingImpl impl,
			UnmarshallingContext context) {
		super(context, "----");
		this.implementation = impl;
	}

	protected StreamsunsupportedEncodingImpl$Unmarshaller(
			StreamsunsupportedEncodingImpl impl,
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
			// Only state 0 accepts the start tag. In any other state except 3, this call falls
			// through to the base class.
			if (("unsupported-encoding" == localName)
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
			// The end tag is only handled here after text has set state 2, and the local name and
			// namespace must both match by reference.
			if (("unsupported-encoding" != localName)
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
	 * Only the first text callback in state 1 is kept. Text in states 0 and 2 is dropped, and a
	 * RuntimeException from storing goes to handleTextError with the text.
	 */
	public void handleText(String text) throws SAXException {
		try {
			switch (this.state) {
			case 1:
				storeEncodingText(text);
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

	/**
	 * Errors from the field write go to reportError instead of propagating directly.
	 */
	private void storeEncodingText(String text) throws SAXException {
		try {
			this.implementation.encoding = text;
		} catch (Exception e) {
			reportError(e);
		}
	}

	private final StreamsunsupportedEncodingImpl implementation;
}
