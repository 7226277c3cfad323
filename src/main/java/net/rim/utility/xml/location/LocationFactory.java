/*
 * Builds fixed StAX Location values from a scanner position, and also names event types with the
 * same table as EventTypeNames.
 */
package net.rim.utility.xml.location;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamConstants;

import net.rim.utility.text.scan.Locatable;
import net.rim.utility.text.scan.Position;

public class LocationFactory
{
  private static final Map NAMES = new HashMap();

  static
  {
    NAMES.put(XMLStreamConstants.START_ELEMENT,"START_ELEMENT");
    NAMES.put(XMLStreamConstants.END_ELEMENT,"END_ELEMENT");
    NAMES.put(XMLStreamConstants.PROCESSING_INSTRUCTION,"PROCESSING_INSTRUCTION");
    NAMES.put(XMLStreamConstants.CHARACTERS, "CHARACTERS");
    NAMES.put(XMLStreamConstants.SPACE, "SPACE");
    NAMES.put(XMLStreamConstants.COMMENT,"COMMENT");
    NAMES.put(XMLStreamConstants.START_DOCUMENT,"START_DOCUMENT");
    NAMES.put(XMLStreamConstants.END_DOCUMENT,"END_DOCUMENT");
    NAMES.put(XMLStreamConstants.ENTITY_REFERENCE,"ENTITY_REFERENCE");
    NAMES.put(XMLStreamConstants.ATTRIBUTE,"ATTRIBUTE");
    NAMES.put(XMLStreamConstants.DTD,"DTD");
    NAMES.put(XMLStreamConstants.CDATA,"CDATA");
    NAMES.put(XMLStreamConstants.NAMESPACE,"NAMESPACE");
  }

  public static final String getEventTypeName(int eventType)
  {
    String name = (String)NAMES.get(eventType);
    return name != null ? name : "UNKNOWN_EVENT_TYPE";
  }

  public static Location atReader(Locatable locatable)
  {
    // Uses the locatable's current tracker position and leaves the public and system identifiers
    // null.
    return create(locatable.getTracker(), null, null);
  }

  public static Location atSource(Position source)
  {
    return create(source, null, null);
  }

  /**
   * Line, column and character offset are read once here, so the returned Location does not move
   * when the position advances later.
   */
  public static Location create(Position position, String publicId, String systemId)
  {
    int lineNumber = position.getLineNumber();
    int columnNumber = position.getColumnNumber();
    int characterOffset = position.getCharacterOffset();

    // LocationImpl takes the system identifier first, the reverse of this method's parameter
    // order.
    return new LocationImpl(systemId, publicId,
                            lineNumber, columnNumber, characterOffset);
  }
}
