/*
 * Shared string constants naming MIDlet descriptor and manifest attributes, plus the jar file
 * extension; as interface fields they are implicitly public, static and final, so implementers and
 * callers read them directly.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

public interface MidletAttributes
{
/* Manifest attribute names */
  public String nameKey = "MIDlet-Name";
  public String versionKey = "MIDlet-Version";
  public String vendorKey = "MIDlet-Vendor";
  public String jarUrlKey = "MIDlet-Jar-URL";
  public String jarSizeKey = "MIDlet-Jar-Size";
  // Common prefix of MIDlet attribute names
  public String prefixKey = "MIDlet-";

  /**
   * These two keys do not start with the MIDlet- prefix, so a test on that prefix alone misses
   * them.
   */
  public String profileKey = "MicroEdition-Profile";
  public String configurationKey = "MicroEdition-Configuration";
  public String descriptionKey = "MIDlet-Description";
  public String iconKey = "MIDlet-Icon";
  public String infoUrlKey = "MIDlet-Info-URL";
  public String dataSizeKey = "MIDlet-Data-Size";
  public String rsaSha1Key = "MIDlet-Jar-RSA-SHA1";

  public String rimHttpFilterKey = "RIM-HTTP-Filter";

  /**
   * Extension text without a leading dot.
   */
  public String jarExtension = "jar";
}
