package torbeto.mirrim.mirrimhtml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract interface ElementHandler
{
  /**
   * Receives element start and end events with a leading int; both may throw SAXException.
   */
  public abstract void startElement(int paramInt, String paramString1, String paramString2, String paramString3, Attributes paramAttributes)
    throws SAXException;
  
  public abstract void endElement(int paramInt, String paramString1, String paramString2, String paramString3)
    throws SAXException;
}
