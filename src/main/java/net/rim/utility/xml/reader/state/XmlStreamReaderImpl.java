/*
 * Implements XMLStreamReader as a push-fed holder of one event at a time: parse states call
 * beginEvent, the set methods and completeEvent to build an event, and the consumer then calls
 * hasNext and next to take it before reading it through the accessors. Three flags gate the calls:
 * building while an event is filled, eventReady once it is complete but not yet taken, and closed.
 * Accessors work only when none is set, and typed accessors are further checked against the
 * operations XmlEventType allows for the current event. Attributes and namespace scopes persist
 * across events and are cleared or popped by beginEvent.
 */
package net.rim.utility.xml.reader.state;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import net.rim.utility.text.scan.Locatable;
import net.rim.utility.text.scan.TextSlice;
import net.rim.utility.xml.event.AttributeList;
import net.rim.utility.xml.event.QualifiedName;
import net.rim.utility.xml.event.ScopedNamespaceContext;

public class XmlStreamReaderImpl implements XMLStreamReader {

	/**
	 * Starts with no current event, so getEventType and the is-tests need an event begun first;
	 * the StreamLocation holds this reader and reads its live position.
	 */
	public XmlStreamReaderImpl() {
		properties = new HashMap();
		building = false;
		eventReady = false;
		closed = false;
		_location = new StreamLocation(this);
		attributes = new AttributeList();
		namespaces = new ScopedNamespaceContext();
	}


	@Override
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		attributes.clear();
		namespaces.clear();
	}

	/**
	 * The attribute accessors all delegate to the shared AttributeList, which beginEvent clears
	 * when a START_ELEMENT begins and again when the next event replaces it, so they read the
	 * current start tag's attributes.
	 */
	@Override
	public int getAttributeCount() {
		checkOperation(StreamOperation.GET_ATTRIBUTE_XXX);
		return attributes.getAttributeCount();
	}

	@Override
	public String getAttributeLocalName(final int index) {
		checkOperation(StreamOperation.GET_ATTRIBUTE_XXX);
		return attributes.getAttributeLocalName(index);
	}

	@Override
	public QName getAttributeName(final int index) {
		checkOperation(StreamOperation.GET_ATTRIBUTE_XXX);
		return attributes.getAttributeName(index);
	}

	@Override
	public String getAttributeNamespace(final int index) {
		checkOperation(StreamOperation.GET_ATTRIBUTE_XXX);
		return attributes.getAttributeNamespace(index);
	}

	@Override
	public String getAttributePrefix(final int index) {
		checkOperation(StreamOperation.GET_ATTRIBUTE_XXX);
		return attributes.getAttributePrefix(index);
	}

	@Override
	public String getAttributeType(final int index) {
		checkOperation(StreamOperation.GET_ATTRIBUTE_XXX);
		return attributes.getAttributeType(index);
	}

	@Override
	public String getAttributeValue(final String namespace, final String localName) {
		checkOperation(StreamOperation.GET_ATTRIBUTE_XXX);
		return attributes.getAttributeValue(namespace, localName);
	}

	@Override
	public String getAttributeValue(final int index) {
		checkOperation(StreamOperation.GET_ATTRIBUTE_XXX);
		return attributes.getAttributeValue(index);
	}

	@Override
	public boolean isAttributeSpecified(final int index) {
		checkOperation(StreamOperation.IS_ATTRIBUTE_SPECIFIED);
		return attributes.isAttributeSpecified(index);
	}

	/**
	 * Only readability is checked here, not the event type, so the context can be fetched during
	 * any event, END_DOCUMENT included.
	 */
	@Override
	public NamespaceContext getNamespaceContext() {
		checkReadable();
		return namespaces;
	}

	@Override
	public String getNamespaceURI(final String prefix) {
		checkOperation(StreamOperation.GET_NAMESPACE_XXX);
		return namespaces.getNamespaceURI(prefix);
	}

	/**
	 * During an END_ELEMENT the element's scope is still on the stack, because beginEvent pops it
	 * only when the following event starts, so the closing tag reports the same declarations as
	 * its start tag.
	 */
	@Override
	public int getNamespaceCount() {
		checkOperation(StreamOperation.GET_NAMESPACE_XXX);
		return namespaces.getDeclarationCount();
	}

	@Override
	public String getNamespacePrefix(final int index) {
		checkOperation(StreamOperation.GET_NAMESPACE_XXX);
		return namespaces.getPrefixAt(index);
	}

	@Override
	public String getNamespaceURI(final int index) {
		checkOperation(StreamOperation.GET_NAMESPACE_XXX);
		return namespaces.getUriAt(index);
	}

	@Override
	public String getElementText() {
		checkOperation(StreamOperation.GET_ELEMENT_TEXT);
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the standard XMLStreamConstants code of the current event, for example 1 for
	 * START_ELEMENT.
	 */
	@Override
	public int getEventType() {
		checkReadable();
		return currentEvent.code;
	}

	@Override
	public Location getLocation() {
		checkReadable();
		return _location;
	}

	/**
	 * True only if setName ran while the current event was built, since beginEvent clears the
	 * property map; the event type is not consulted.
	 */
	@Override
	public boolean hasName() {
		checkReadable();
		return properties.containsKey(XmlProperty.NAME);
	}

	/**
	 * The NAME property holds a QualifiedName; if none was set, this and the other name accessors
	 * return null.
	 */
	@Override
	public QName getName() {
		checkOperation(StreamOperation.GET_NAME);
		final QualifiedName qName = (QualifiedName)properties.get(XmlProperty.NAME);
		return qName != null ? qName.toQName() : null;
	}

	@Override
	public String getLocalName() {
		checkOperation(StreamOperation.GET_LOCAL_NAME);
		final QualifiedName qName = (QualifiedName)properties.get(XmlProperty.NAME);
		return qName != null ? qName.getLocalPart() : null;
	}

	@Override
	public String getPrefix() {
		checkOperation(StreamOperation.GET_PREFIX);
		final QualifiedName qName = (QualifiedName)properties.get(XmlProperty.NAME);
		return qName != null ? qName.getPrefix() : null;
	}

	@Override
	public String getNamespaceURI() {
		checkOperation(StreamOperation.GET_NAMESPACE_XXX);
		final QualifiedName qName = (QualifiedName)properties.get(XmlProperty.NAME);
		return qName != null ? qName.getNamespaceURI() : null;
	}

	@Override
	public String getPIData() {
		checkOperation(StreamOperation.GET_PI_DATA);
		throw new UnsupportedOperationException();
	}

	@Override
	public String getPITarget() {
		checkOperation(StreamOperation.GET_PI_TARGET);
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getProperty(final String name) {
		checkReadable();
		throw new UnsupportedOperationException();
	}

	/**
	 * Text resets to TextSlice.EMPTY at each beginEvent and setText maps null to EMPTY, so the
	 * text accessors never see a null slice.
	 */
	@Override
	public String getText() {
		checkOperation(StreamOperation.GET_TEXT_XXX);
		return text.toString();
	}

	/**
	 * Per the XMLStreamReader contract, the returned array is read together with getTextStart and
	 * getTextLength, which here come from the same slice's offset and length.
	 */
	@Override
	public char[] getTextCharacters() {
		checkOperation(StreamOperation.GET_TEXT_XXX);
		return text.array();
	}

	@Override
	public int getTextCharacters(final int sourceStart, final char[] target, final int targetStart,
			final int length) {
		checkOperation(StreamOperation.GET_TEXT_XXX);
		return text.getChars(sourceStart, target, targetStart, length);
	}

	@Override
	public int getTextLength() {
		checkOperation(StreamOperation.GET_TEXT_XXX);
		return text.length();
	}

	@Override
	public int getTextStart() {
		checkOperation(StreamOperation.GET_TEXT_XXX);
		return text.offset();
	}

	/**
	 * True for exactly five event types: CHARACTERS, DTD, ENTITY_REFERENCE, COMMENT and SPACE.
	 */
	@Override
	public boolean hasText() {
		checkReadable();
		return currentEvent == XmlEventType.CHARACTERS ||
			   currentEvent == XmlEventType.DTD ||
			   currentEvent == XmlEventType.ENTITY_REFERENCE ||
			   currentEvent == XmlEventType.COMMENT ||
			   currentEvent == XmlEventType.SPACE
			   ;
	}

	/**
	 * These three tests skip checkReadable and read currentEvent directly, so they answer even
	 * while an event is being built or waits unconsumed, but need some event to have begun.
	 */
	@Override
	public boolean isCharacters() {
		return currentEvent.code == XMLStreamConstants.CHARACTERS;
	}

	@Override
	public boolean isStartElement() {
		return currentEvent.code == XMLStreamConstants.START_ELEMENT;
	}

	@Override
	public boolean isEndElement() {
		return currentEvent.code == XMLStreamConstants.END_ELEMENT;
	}

	@Override
	public boolean isWhiteSpace() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Reports whether a completed event waits to be taken; a recorded error is thrown instead, and
	 * since this class never resets pendingError, every later call throws it too.
	 */
	@Override
	public boolean hasNext() throws XMLStreamException {
		if (closed) {
			throw new IllegalStateException("Closed");
		}
		if (pendingError != null) {
			throw pendingError;
		}
		return eventReady;
	}

	/**
	 * Checks run in order: closed or building gives IllegalStateException, no ready event gives
	 * NoSuchElementException, then a pending error is thrown with the event still marked ready.
	 * Clearing eventReady makes the accessors readable and lets the next beginEvent run; for
	 * example, after completeEvent on a START_ELEMENT, next returns 1 and getName then works.
	 */
	@Override
	public int next() throws XMLStreamException {
		if (closed || building) {
			throw new IllegalStateException(closed ? "Closed" : "Invalidated");
		}
		if (!eventReady) {
			throw new NoSuchElementException();
		}
		if (pendingError != null) {
			throw pendingError;
		}
		eventReady = false;
		return currentEvent.code;
	}

	@Override
	public int nextTag() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void require(final int type, final String namespace, final String localName) {
		checkReadable();
	}

	/**
	 * True whenever setEncodingFlag was called for this event, whatever the value; isStandalone
	 * reports the value itself and gives false when unset.
	 */
	@Override
	public boolean standaloneSet() {
		checkOperation(StreamOperation.STANDALONE_SET);
		return properties.get(XmlProperty.IS_STANDALONE) != null;
	}

	@Override
	public boolean isStandalone() {
		checkOperation(StreamOperation.IS_STANDALONE);
		Boolean b = (Boolean)properties.get(XmlProperty.IS_STANDALONE);
		return b != null && b.booleanValue();
	}

	/**
	 * The version and both encoding getters convert the stored CharSequence to a String, or return
	 * null when it was not set for this event.
	 */
	@Override
	public String getVersion() {
		checkOperation(StreamOperation.GET_VERSION);
		return getStringValue(XmlProperty.VERSION);
	}

	@Override
	public String getCharacterEncodingScheme() {
		checkOperation(StreamOperation.GET_CHARACTER_ENCODING);
		return getStringValue(XmlProperty.CHAR_ENCODING_SCHEME);
	}

	@Override
	public String getEncoding() {
		checkOperation(StreamOperation.GET_ENCODING);
		return getStringValue(XmlProperty.ENCODING);
	}

	/**
	 * Starts building an event of the given XMLStreamConstants code, and needs the previous one
	 * taken by next and completed. Cleanup depends on the previous event: after an END_ELEMENT its
	 * namespace scope is popped here, and after a START_ELEMENT its attributes are dropped.
	 * fromCode throws IllegalArgumentException for codes outside 1 to 15; by then the flags and
	 * properties are already reset and building stays true.
	 */
	public void beginEvent(final int type, final Locatable location) {
		if (closed) {
			throw new IllegalStateException("Closed");
		}
		if (eventReady) {
			throw new IllegalStateException("Previous event was not yet consumed");
		}
		if (building) {
			throw new IllegalStateException("Previous event was not completed");
		}
		building = true;
		eventReady = false;
		text = TextSlice.EMPTY;
		properties.clear();
		if (currentEvent == XmlEventType.END_ELEMENT) {
			namespaces.popScope();
		} else if (currentEvent == XmlEventType.START_ELEMENT) {
			attributes.clear();
		}
		currentEvent = XmlEventType.fromCode(type);
		// A null location becomes Locatable.NULL_LOCATABLE, so StreamLocation has a non-null
		// position to read once an event has begun.
		position = location != null ? location : Locatable.NULL_LOCATABLE;
		// A new START_ELEMENT opens a namespace scope for its declarations, and its attributes are
		// cleared so it starts with none.
		if (currentEvent == XmlEventType.START_ELEMENT) {
			namespaces.pushScope();
			attributes.clear();
		} else if (currentEvent == XmlEventType.START_DOCUMENT) {
			sawStartDocument = true;
		}
	}

	/**
	 * Marks the built event ready for hasNext and next and tracks nesting: for <a><b/></a> the
	 * depth goes 1, 2, 1, 0, and reaching 0 on an END_ELEMENT sets finishedRoot, which stays true
	 * from then on.
	 */
	public void completeEvent() {
		checkBuilding();
		building = false;
		eventReady = true;
		if (currentEvent == XmlEventType.START_ELEMENT) {
			++depth;
		} else if (currentEvent == XmlEventType.END_ELEMENT) {
			--depth;
			finishedRoot = finishedRoot || depth == 0;
		}
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Each setter needs an event under construction, and these values go into the map that
	 * beginEvent clears, so they belong to this event only.
	 */
	public void setVersion(final CharSequence version) {
		checkBuilding();
		properties.put(XmlProperty.VERSION, version);
	}

	public void setEncoding(final CharSequence encoding) {
		checkBuilding();
		properties.put(XmlProperty.ENCODING, encoding);
	}

	public void setCharacterEncodingScheme(final CharSequence scheme) {
		checkBuilding();
		properties.put(XmlProperty.CHAR_ENCODING_SCHEME, scheme);
	}

	/**
	 * Stored under IS_STANDALONE, where standaloneSet and isStandalone read it.
	 */
	public void setEncodingFlag(final boolean flag) {
		checkBuilding();
		properties.put(XmlProperty.IS_STANDALONE, flag);
	}

	/**
	 * Unlike properties, the ids live in fields that beginEvent does not reset, so they persist
	 * into later events and feed StreamLocation.
	 */
	public void setSystemId(final String systemId) {
		checkBuilding();
		this._systemId = systemId;
	}

	public void setPublicId(final String publicId) {
		checkBuilding();
		this.publicId = publicId;
	}

	public void setName(final QualifiedName name) {
		checkBuilding();
		properties.put(XmlProperty.NAME, name);
	}

	public void setText(final TextSlice text) {
		checkBuilding();
		this.text = text != null ? text : TextSlice.EMPTY;
	}

	/**
	 * Both getters hand the live shared objects to parse states to fill while building; no flag is
	 * checked here.
	 */
	public ScopedNamespaceContext getNamespaces() {
		return namespaces;
	}

	public AttributeList getAttributes() {
		return attributes;
	}

	/**
	 * Keeps only the first error and returns true for it; later errors are dropped and return
	 * false.
	 */
	public boolean recordError(final XMLStreamException e) {
		if (pendingError == null) {
			pendingError = e;
			return true;
		}
		return false;
	}

	public XMLStreamException getPendingError() {
		return pendingError;
	}

	/**
	 * Set when a START_DOCUMENT event begins and never reset in this class.
	 */
	public boolean hasStartDocument() {
		return sawStartDocument;
	}

	public boolean isRootFinished() {
		return finishedRoot;
	}

	private String getStringValue(final XmlProperty property) {
		final CharSequence value = (CharSequence)properties.get(property);
		return value != null ? value.toString() : null;
	}

	/**
	 * Readability is checked before permission; for example, getText during a START_ELEMENT throws
	 * IllegalStateException with describe() as its message, because START_ELEMENT lacks
	 * GET_TEXT_XXX.
	 */
	private final void checkOperation(final StreamOperation operation) {
		checkReadable();
		if (!currentEvent.supports(operation)) {
			throw new IllegalStateException(currentEvent.describe());
		}
	}

	/**
	 * Package-private so StreamLocation can use it; an event that is complete but not yet taken by
	 * next counts as unreadable.
	 */
	final void checkReadable() {
		if (closed) {
			throw new IllegalStateException("Closed");
		}
		if (building) {
			throw new IllegalStateException("State not ready");
		}
		if (eventReady) {
			throw new IllegalStateException("This event is no longer valid");
		}
	}

	/**
	 * Guards the set methods and completeEvent, which are valid only between beginEvent and
	 * completeEvent.
	 */
	private final void checkBuilding() {
		if (closed) {
			throw new IllegalStateException("Closed");
		}
		if (!building) {
			throw new IllegalStateException("State ready");
		}
	}

	/**
	 * Null until the first beginEvent.
	 */
	private XmlEventType currentEvent;
	private boolean closed;
	private boolean building;
	private boolean eventReady;
	private final AttributeList attributes;
	private final ScopedNamespaceContext namespaces;
	/**
	 * Package-private so StreamLocation can read the current event's tracker.
	 */
	Locatable position;
	private final Location _location;
	/**
	 * Raw map keyed by XmlProperty: NAME holds a QualifiedName, IS_STANDALONE a Boolean, and the
	 * other keys CharSequence values.
	 */
	private final Map properties;
	private TextSlice text = TextSlice.EMPTY;
	String _systemId;
	String publicId;
	private XMLStreamException pendingError;
	/**
	 * Count of START_ELEMENTs completed minus END_ELEMENTs completed.
	 */
	private int depth;
	private boolean sawStartDocument;
	private boolean finishedRoot;

	/**
	 * Filled by XmlEventType's constructors when that enum initializes, indexed by
	 * XMLStreamConstants code; the 16 slots cover codes 0 to 15, and slot 0 stays null because no
	 * constant uses code 0.
	 */
	static XmlEventType[] eventsByCode = new XmlEventType[16];
}
