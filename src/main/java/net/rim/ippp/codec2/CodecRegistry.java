/*
 * Chooses a payload codec from a name and a four-byte version. A static name table, shared by all
 * callers and keyed by lower-cased name, is filled the first time a name arrives with the
 * compression version. getCodec and removeCodec read and clear that table.
 */
package net.rim.ippp.codec2;

import java.util.Hashtable;

public class CodecRegistry {

  private static Hashtable codecsByName = new Hashtable();

  private static HeaderCodec plainCodec = new HeaderCodec();

  private static CompressionCodec compressionCodec = new CompressionCodec();

  public static PayloadCodec selectCodec(byte[] name, byte[] version) {

    PayloadCodec codec;
    
    if (version[0] != 0 || version[1] != 0)
      return null;
    else if (version[2] == 0 && version[3] == 0)
      codec = plainCodec;
    else if (version[2] == 0 && version[3] == 16) {
      if (codecsByName.get(new String(name).toLowerCase()) == null)
        codecsByName.put(new String(name).toLowerCase(), compressionCodec);
      codec = compressionCodec;
    }
    else
      codec = (PayloadCodec) codecsByName.get(new String(name).toLowerCase());
    return codec;
  }

  public static PayloadCodec getCodec(String name) {

    // Names are not lower-cased here, so a mixed-case name misses the lower-cased keys and gets
    // the plain codec.
    PayloadCodec res = (PayloadCodec) codecsByName.get(name);

    if (res == null)
      return plainCodec;

    return res;
  }

  public static void removeCodec(byte[] name) {

    codecsByName.remove(new String(name).toLowerCase());

  }

}
