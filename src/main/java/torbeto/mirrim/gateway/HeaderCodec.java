/*
 * Encodes header name and value pairs. A name found in the table is written as one byte, 0x80 ^
 * index, followed by the value in that entry's codec. Any other name is written literally through
 * LiteralCodec, followed by the value. decode reads the first byte to tell these two forms apart.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class HeaderCodec
{
  
  // Two parallel arrays containing header names and codecs.
  private String names[];
  private TextCodec codecs[];
  /**
   * Maps each lowercased name to its array position. If two names lowercase the same, the later
   * index wins.
   */
  private Map indexMap;

  protected HeaderCodec(String[] names, TextCodec[] codecs)
  {
    this.names = names;
    this.codecs = codecs;
    indexMap = new HashMap();
    for (int i = 0; i < this.names.length; ++i) indexMap.put(this.names[i].toLowerCase(), new Integer(i));
  }

  public void encode(String name, String value, OutputStream output) throws IOException
  {
    // Lowercased so lookups match the keys built in the constructor, which makes matching
    // case-insensitive.
    name = name.toLowerCase();
    Integer index = (Integer)indexMap.get(name);
    if (index != null)
    {
      int bits = index.intValue();
      TextCodec codec = codecs[bits];
      // Sets the high bit on the table index, so index 3 is written as 0x83.
      output.write(0x80 ^ bits);
      codec.encode(value, output);
    }
    else
    {
      TextCodec codec = LiteralCodec.create();
      codec.encode(name, output);   // The field name is written literally before the value
      codec.encode(value, output);
    }
  }

  public void decode(InputStream input, StringBuffer name, StringBuffer value) throws IOException
  {
    // Values 0x80 and above select a table entry. Values 1 to 0x7F go to decodeLength as the
    // literal form. A 0 byte or end of stream (-1) appends nothing to either buffer.
    int code = input.read();
    if (code >= 0x80)
    {
      int index = code ^ 0x80;
      TextCodec codec = codecs[index];
      // The name comes back in its table case, not the lowercased form that encode looked up.
      name.append(names[index]);
      codec.decode(input, value);
    }
    else if (code > 0)
    {
      LiteralCodec codec = LiteralCodec.create();
      codec.decodeLength(input, code, name);
      codec.decode(input, value);
    }
  }
}
