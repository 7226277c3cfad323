/*
 * Base of the attribute types: each subclass supplies a value, a type code and a name. writeTo
 * serializes these as one type byte, a MoreEncoding length and then the raw bytes.
 */
package net.rim.ippp.protocol.attribute;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import net.rim.utility.formatting.MoreEncoding;

public abstract class Attribute2 {

  /**
   * converts the given string number to a byte array value
   * 
   * @param string
   *            a comma separated list of bytes (e.g. "23, 11, 24")
   * @throws Throwable
   */
  public byte[] parseBytes(String string) throws Throwable {

    System.out.println(getTypeCode());


    StringTokenizer token = new StringTokenizer(string, ",");

    byte[] tempVal = new byte[token.countTokens()];
    int i = 0;
    while (token.hasMoreTokens()) {
      // Integer.decode accepts decimal, 0x hex or leading-zero octal, and byteValue keeps only the
      // low 8 bits, so "255" becomes -1. "23, 11, 24" yields {23, 11, 24}.
      tempVal[i] = Integer.decode(token.nextToken().trim()).byteValue();
      i++;
    }
    return tempVal;
  }

  public abstract byte[] getValue();

  public abstract Integer getTypeCode();

  public abstract String getAttributeName();

  public void writeTo(OutputStream out) throws IOException {
    try {
      DataOutputStream stream = new DataOutputStream(out);

      byte[] value = getValue();

      // A null value writes nothing, not even the type byte, which is how an attribute built from
      // a null or empty string is dropped.
      if (value != null) {
        stream.writeByte(getTypeCode().intValue());
        MoreEncoding.writeMoreEncodedNumber(stream, value.length);
        stream.write(value);
        stream.flush();
      }
    } catch (Throwable e) {
      // Any failure, including a runtime exception, is rethrown as an IOException that carries
      // only the original message.
      throw new IOException(e.getMessage());
    }
  }

}
