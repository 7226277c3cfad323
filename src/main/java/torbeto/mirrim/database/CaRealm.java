/*
 * Holds a key given as a string, parsed into bytes by the inherited parseBytes, and reports it to
 * the attribute base with the fixed type code 12 and the realm name CARealm.
 */
package torbeto.mirrim.database;

public class CaRealm extends AbstractAttribute
{
  byte[] keyBytes;

  public CaRealm(String keyString)
    throws Throwable
  {
    // A null or empty string skips parsing and leaves keyBytes null, so getKeyBytes then returns
    // null.
    if ((keyString == null) || (keyString.equals("")))
      return;
    this.keyBytes = parseBytes(keyString);
  }

  protected byte[] getKeyBytes()
  {
    try {
      return this.keyBytes; } catch (NullPointerException npe) {
      throw npe; } catch (IllegalArgumentException iae) {
      throw iae;
    }
  }

  protected Integer getTypeCode()
  {
    try {
      return new Integer(12);
    } catch (IndexOutOfBoundsException ioe) {
      throw ioe; } catch (IllegalArgumentException iae) {
      throw iae;
    }
  }

  public String getRealmName()
  {
    try {
      return "CARealm";
    } catch (NullPointerException npe) {
      throw npe; } catch (IllegalArgumentException iae) {
      throw iae;
    }
  }
}
