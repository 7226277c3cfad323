/*
 * Reads one undefined-condition element in the XMPP streams namespace into a
 * StreamsundefinedConditionImpl, driven by SAX-style callbacks. An int state moves from 0 (before
 * the start tag) to 1 (inside, attributes pushed), then 2 (text stored) and 3 (end tag seen).
 * Start tag, text and end tag must come in that order. Once the state is 3, every element,
 * attribute and text callback goes to the base class's handle methods.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StreamsundefinedConditionImpl$Unmarshaller extends
		AbstractUnmarshallingEventHandlerImpl {

	public StreamsundefinedConditionImpl$Unmarshaller(
			StreamsundefinedConditionImpl impl,
			UnmarshallingContext context) {
		super(context, "----");
		this.implementation = impl;
	}

	/**
	 * Chains to the public constructor so the implementation is stored before the given state
	 * replaces the default one.
	 */
	protected StreamsundefinedConditionImpl$Unmarshaller(
			StreamsundefinedConditionImpl impl,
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
			// Names are compared by reference with ==, so a match needs the same string instances
			// the caller passes in, not just equal text.
			if (("undefined-condition" == localName)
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
			// Reaching state 2 needs a text callback first, so an element with no text keeps state
			// 1. Its end tag then falls through to the base class and the attributes pushed on
			// entry are not popped here.
			if (("undefined-condition" != localName)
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

	public void handleText(String text) throws SAXException {
		try {
			switch (this.state) {
			case 1:
				storeConditionText(text);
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

	private void storeConditionText(String text) throws SAXException {
		try {
			this.implementation.conditionText = text;
		} catch (Exception e) {
			reportError(e);
		}
	}

	private final StreamsundefinedConditionImpl implementation;
}
