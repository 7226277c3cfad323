package net.rim.utility.xml.event;

import javax.xml.namespace.QName;
import javax.xml.stream.Location;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Base implementation of XML events.
 * 
 */
public abstract class XmlEventBase implements XMLEvent
{

    /**
     * Shared fallback for events built with a null location. The field is not final, so
     * reassigning it affects only events created afterwards.
     */
    protected static Location DEFAULT_LOCATION = new DefaultLocation();

    private final int _eventType;

    private final Location _location;

    /**
     * eventType is one of the XMLStreamConstants codes that the is* methods compare against. A
     * null location is replaced with DEFAULT_LOCATION, so getLocation never returns null.
     */
    protected XmlEventBase( int eventType, Location location )
    {
        _eventType = eventType;
        _location = location != null ? location : DEFAULT_LOCATION;
    }

    /**
     * Return the <code>Location</code> of this event, or a default location
     * if none was supplied at construction time.
     * 
     * @return the <code>Location</code> of this event
     */
    public Location getLocation()
    {
        return _location;
    }

    /**
     * Returns an integer code for this event. This is a convenience if you wish
     * to switch on event types, however using instanceof will also work
     * 
     * @return this XMLEvent specific numeric value
     */
    public int getEventType()
    {
        return _eventType;
    }

    /**
     * Returns true if this is a STAX START_ELEMENT event.
     */
    public boolean isStartElement()
    {
        // START_ELEMENT and the other codes are inherited through XMLEvent from
        // XMLStreamConstants.
        return _eventType == START_ELEMENT;
    }

    /**
     * Returns true if this is a STAX ATTRIBUTE event.
     */
    public boolean isAttribute()
    {
        return _eventType == ATTRIBUTE;
    }

    /**
     * Returns true if this is a STAX NAMESPACE event.
     */
    public boolean isNamespace()
    {
        return _eventType == NAMESPACE;
    }

    /**
     * Returns true if this is a STAX END_ELEMENT event.
     */
    public boolean isEndElement()
    {
        return _eventType == END_ELEMENT;
    }

    /**
     * Returns true if this is a STAX ENTITY_REFERENCE event.
     */
    public boolean isEntityReference()
    {
        return _eventType == ENTITY_REFERENCE;
    }

    /**
     * Returns true if this is a STAX PROCESSING_INSTRUCTION event.
     */
    public boolean isProcessingInstruction()
    {
        return _eventType == PROCESSING_INSTRUCTION;
    }

    /**
     * Returns true if this is a STAX CHARACTERS event.
     */
    public boolean isCharacters()
    {
        return _eventType == CHARACTERS;
    }

    /**
     * Returns true if this is a STAX START_DOCUMENT event.
     */
    public boolean isStartDocument()
    {
        return _eventType == START_DOCUMENT;
    }

    /**
     * Returns true if this is a STAX END_DOCUMENT event.
     */
    public boolean isEndDocument()
    {
        return _eventType == END_DOCUMENT;
    }

    /**
     * No schema type information is available for this event.
     *
     * @return null
     */
    public QName getSchemaType()
    {
        return null;
    }

    /**
     * Returns this event as a Start Element event, may result in a class cast
     * exception if this event is not a start element. It is recommended that
     * {@link #isStartElement()} is used to determine the actual event type.
     * 
     * @return this event as a StartElement
     * @throws java.lang.ClassCastException
     *             if this is not a START_ELEMENT
     */
    public StartElement asStartElement()
    {
        // The cast depends on the concrete class, not on the event type. A subclass that reports
        // START_ELEMENT but does not implement StartElement still fails here.
        return (StartElement)this;
    }

    /**
     * Returns this event as an End Element event, may result in a class cast
     * exception if this event is not an end element. It is recommended that
     * {@link #isEndElement()} is used to determine the actual event type.
     * 
     * @return this event as an EndElement
     * @throws java.lang.ClassCastException
     *             if this is not a END_ELEMENT
     */
    public EndElement asEndElement()
    {
        // The same holds here: success depends on the subclass implementing EndElement.
        return (EndElement)this;
    }

    /**
     * Returns this event as a Characters event, may result in a class cast
     * exception if this event is not a characters event.
     *
     * @return this event as Characters
     * @throws java.lang.ClassCastException
     *             if this is not a characters event
     */
    public Characters asCharacters()
    {
        // The cast succeeds for any subclass implementing Characters, whatever the event type it
        // reports.
        return (Characters)this;
    }

}
