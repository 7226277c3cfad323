/*
 * Maps StAX event-type constants to readable names.
 */
package net.rim.utility.xml.location;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;

public class EventTypeNames
{
  /**
   * Filled once by the static block below and only read afterwards; keys are autoboxed
   * XMLStreamConstants values.
   */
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

  public static final String getEventTypeString(int eventType)
  {
    String name = (String)NAMES.get(eventType);
    // Types without an entry, such as NOTATION_DECLARATION or ENTITY_DECLARATION, and any other
    // number yield UNKNOWN_EVENT_TYPE; for example XMLStreamConstants.CDATA gives "CDATA".
    return name != null ? name : "UNKNOWN_EVENT_TYPE";
  }
}
