/*
 * Immutable StAX Location holding a snapshot of identifiers, line, column and character offset;
 * each getter returns the value given to the constructor.
 */
package net.rim.utility.xml.location;

import javax.xml.stream.Location;

final class LocationImpl implements Location
{
  final String systemId;
  final String publicId;
  final int lineNumber;
  final int columnNumber;
  final int characterOffset;

  /**
   * Argument order is system identifier, then public identifier; swapping them would mislabel both
   * without any error.
   */
  LocationImpl(String systemId, String publicId,
               int lineNumber, int columnNumber, int characterOffset)
  {
    this.systemId = systemId;
    this.publicId = publicId;
    this.lineNumber = lineNumber;
    this.columnNumber = columnNumber;
    this.characterOffset = characterOffset;
  }

  @Override
  public String getSystemId()
  {
    return systemId;
  }

  @Override
  public String getPublicId()
  {
    return publicId;
  }

  @Override
  public int getLineNumber()
  {
    return lineNumber;
  }

  @Override
  public int getColumnNumber()
  {
    return columnNumber;
  }

  @Override
  public int getCharacterOffset()
  {
    return characterOffset;
  }
}
