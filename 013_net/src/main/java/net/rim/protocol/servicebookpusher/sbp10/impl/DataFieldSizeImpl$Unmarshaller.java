package net.rim.protocol.servicebookpusher.sbp10.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// States: 0 = before element, 1 = inside element, 2 = text read, 3 = element closed.
public class DataFieldSizeImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {
	private final DataFieldSizeImpl dataFieldSize;

	/**
	 * Used when the handler starts at the opening tag; the owning DataFieldSizeImpl is the object
	 * filled in.
	 */
	public DataFieldSizeImpl$Unmarshaller(DataFieldSizeImpl dataFieldSize, UnmarshallingContext unmarshallingContext) {
		super(unmarshallingContext, "----");
		this.dataFieldSize = dataFieldSize;
	}

	/**
	 * Lets a handler start part-way through the element, at a given state rather than the base
	 * class's starting state.
	 */
	protected DataFieldSizeImpl$Unmarshaller(DataFieldSizeImpl dataFieldSize, UnmarshallingContext unmarshallingContext, int state) {
		this(dataFieldSize, unmarshallingContext);
		this.state = state;
	}

	@Override
	public Object owner() {
		return this.dataFieldSize;
	}

	@Override
	public void enterElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		switch (this.state) {
			case 0: {
				// Names are compared with !=, so a match needs the parser to pass the same
				// interned String instances as these literals.
				if (!(localName != "DataFieldSize" || uri != "http://www.blackberry.net")) {
					this.context.pushAttributes(attributes, true);
					this.state = 1;
					return;
				}
				break;
			}
			case 3: {
				// After the closing tag, any further event belongs to the enclosing content and is
				// handed back to the parent handler.
				this.revertToParentFromEnterElement(uri, localName, qName, attributes);
				return;
			}
		}
		super.enterElement(uri, localName, qName, attributes);
	}

	@Override
	public void leaveElement(String uri, String localName, String qName) throws SAXException {
		switch (this.state) {
			case 2: {
				// Reached only after text was read. An empty element stays in state 1, so its end
				// tag falls through to the base class.
				if (!(localName != "DataFieldSize" || uri != "http://www.blackberry.net")) {
					this.context.popAttributes();
					this.state = 3;
					return;
				}
				break;
			}
			case 3: {
				this.revertToParentFromLeaveElement(uri, localName, qName);
				return;
			}
		}
		super.leaveElement(uri, localName, qName);
	}

	@Override
	public void enterAttribute(String uri, String localName, String qName) throws SAXException {
		if (this.state == 3) {
			this.revertToParentFromEnterAttribute(uri, localName, qName);
			return;
		}
		super.enterAttribute(uri, localName, qName);
	}

	@Override
	public void leaveAttribute(String uri, String localName, String qName) throws SAXException {
		if (this.state == 3) {
			this.revertToParentFromLeaveAttribute(uri, localName, qName);
			return;
		}
		super.leaveAttribute(uri, localName, qName);
	}

	@Override
	public void handleText(String text) throws SAXException {
		try {
			switch (this.state) {
				// Only the first text event is stored. Text arriving in state 0 or 2 is dropped
				// without error.
				case 1: {
					this.storeText(text);
					this.state = 2;
					return;
				}
				case 3: {
					this.revertToParentFromText(text);
					return;
				}
			}
		}
		catch (RuntimeException runtimeException) {
			// A runtime failure while storing or reverting is routed through
			// handleUnexpectedTextException instead of escaping the SAX callback.
			this.handleUnexpectedTextException(text, runtimeException);
		}
		return;
	}

	private void storeText(String text) throws SAXException {
		try {
			// The text is kept exactly as received, with no trimming or conversion.
			this.dataFieldSize.value = text;
		}
		catch (Exception exception) {
			this.handleGenericException(exception);
		}
	}
}
