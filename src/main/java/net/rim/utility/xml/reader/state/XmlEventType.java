/*
 * Maps each StAX event code to the reader operations allowed while that event is current. Each
 * constant stores its XMLStreamConstants code and a BitSet of StreamOperation indexes, and
 * registers itself in XmlStreamReaderImpl.eventsByCode as it is constructed, so fromCode can find
 * events by code. XmlStreamReaderImpl calls supports through checkOperation before each typed
 * accessor and uses describe for the resulting error message.
 */
package net.rim.utility.xml.reader.state;

import java.util.BitSet;

import javax.xml.stream.XMLStreamConstants;

import net.rim.utility.xml.location.LocationFactory;

enum XmlEventType {
	START_ELEMENT(XMLStreamConstants.START_ELEMENT,
	StreamOperation.NEXT,
	StreamOperation.NEXT_TAG,
	StreamOperation.GET_NAME,
	StreamOperation.GET_LOCAL_NAME,
	StreamOperation.GET_PREFIX,
	StreamOperation.GET_ATTRIBUTE_XXX,
	StreamOperation.IS_ATTRIBUTE_SPECIFIED,
	StreamOperation.GET_NAMESPACE_XXX,
	StreamOperation.GET_ELEMENT_TEXT),

	END_ELEMENT(XMLStreamConstants.END_ELEMENT,
	StreamOperation.NEXT,
	StreamOperation.NEXT_TAG,
	StreamOperation.GET_NAMESPACE_XXX,
	StreamOperation.GET_NAME,
	StreamOperation.GET_LOCAL_NAME,
	StreamOperation.GET_PREFIX),

	ATTRIBUTE(XMLStreamConstants.ATTRIBUTE,
	StreamOperation.NEXT,
	StreamOperation.NEXT_TAG,
	StreamOperation.GET_ATTRIBUTE_XXX,
	StreamOperation.IS_ATTRIBUTE_SPECIFIED),

	NAMESPACE(XMLStreamConstants.NAMESPACE,
	StreamOperation.NEXT,
	StreamOperation.NEXT_TAG,
	StreamOperation.GET_NAMESPACE_XXX),

	CHARACTERS(XMLStreamConstants.CHARACTERS,
	StreamOperation.NEXT,
	StreamOperation.NEXT_TAG,
	StreamOperation.GET_TEXT_XXX),

	CDATA(XMLStreamConstants.CDATA,
	StreamOperation.NEXT,
	StreamOperation.NEXT_TAG,
	StreamOperation.GET_TEXT_XXX),

	COMMENT(XMLStreamConstants.COMMENT,
	StreamOperation.NEXT,
	StreamOperation.NEXT_TAG,
	StreamOperation.GET_TEXT_XXX),

	SPACE(XMLStreamConstants.SPACE,
	StreamOperation.NEXT,
	StreamOperation.NEXT_TAG,
	StreamOperation.GET_TEXT_XXX),

	START_DOCUMENT(XMLStreamConstants.START_DOCUMENT,
	StreamOperation.NEXT,
	StreamOperation.NEXT_TAG,
	StreamOperation.GET_ENCODING,
	StreamOperation.GET_VERSION,
	StreamOperation.IS_STANDALONE,
	StreamOperation.STANDALONE_SET,
	StreamOperation.GET_CHARACTER_ENCODING),

	/**
	 * With no operations listed, every operation check fails for this event; the same holds for
	 * the two declaration events below.
	 */
	END_DOCUMENT(XMLStreamConstants.END_DOCUMENT),

	PROCESSING_INSTRUCTION(XMLStreamConstants.PROCESSING_INSTRUCTION,
	StreamOperation.NEXT,
	StreamOperation.NEXT_TAG,
	StreamOperation.GET_PI_TARGET,
	StreamOperation.GET_PI_DATA),

	ENTITY_REFERENCE(XMLStreamConstants.ENTITY_REFERENCE,
	StreamOperation.NEXT,
	StreamOperation.NEXT_TAG,
	StreamOperation.GET_LOCAL_NAME,
	StreamOperation.GET_TEXT_XXX),

	ENTITY_DECLARATION(XMLStreamConstants.ENTITY_DECLARATION),
	NOTATION_DECLARATION(XMLStreamConstants.NOTATION_DECLARATION),

	DTD(XMLStreamConstants.DTD,
	StreamOperation.NEXT,
	StreamOperation.NEXT_TAG,
	StreamOperation.GET_TEXT_XXX),
	;

	public static XmlEventType byName(final String name) {
		return XmlEventType.valueOf(XmlEventType.class, name);
	}

	final int code;
	/**
	 * Calling this static method initializes the enum first, so the array is filled before it is
	 * read. The range is checked before the empty-slot test: fromCode(16) throws "Unknown event
	 * type", fromCode(0) throws "Unsupported event type", and fromCode(4) returns CHARACTERS.
	 */
	static XmlEventType fromCode(final int type) {
		if (type < 0 || type >= XmlStreamReaderImpl.eventsByCode.length) {
			throw new IllegalArgumentException("Unknown event type: " + type);
		}
		final XmlEventType result = XmlStreamReaderImpl.eventsByCode[type];
		if (result == null) {
			throw new IllegalArgumentException("Unsupported event type: " + type);
		}
		return result;
	}

	String describe() {
		return LocationFactory.getEventTypeName(code);
	}

	/**
	 * Tests the operation's index bit; for example, CHARACTERS allows GET_TEXT_XXX (bit 3) but not
	 * GET_NAME (bit 7).
	 */
	boolean supports(final StreamOperation operation) {
		return allowedOperations.get(operation.index);
	}

	private final BitSet allowedOperations;

	/**
	 * A varargs call with no operations passes an empty array, which leaves the set empty; the
	 * null check matters only for an explicit null.
	 */
	XmlEventType(final int code, final StreamOperation... operations) {
		allowedOperations = new BitSet();
		this.code = code;
		if (operations != null) {
			for (int i=0; i<operations.length; ++i) {
				allowedOperations.set(operations[i].index);
			}
		}
		// A code outside the array's 16 slots is kept on the constant but not registered, so
		// fromCode would reject it.
		if (code >= 0 && code < XmlStreamReaderImpl.eventsByCode.length) {
			XmlStreamReaderImpl.eventsByCode[code] = this;
		}
	}
}
