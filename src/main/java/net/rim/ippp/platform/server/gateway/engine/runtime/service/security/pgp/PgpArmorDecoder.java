/*
 * Turns an armored public key block into binary key bytes. Lines are read through LineReader, and
 * the first line must equal the begin marker. Header lines are skipped up to the first empty one,
 * and body lines are joined until the end marker. The joined text is then Base64-decoded.
 */
package net.rim.ippp.platform.server.gateway.engine.runtime.service.security.pgp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

public class PgpArmorDecoder {
  public static byte[] decode(byte[] s) throws IOException {
    LineReader reader = new LineReader(new ByteArrayInputStream(s));
    if (!Arrays.equals(reader.readLine(), beginMarker)) throw new IOException();
    while (reader.readLine().length != 0);
    byte[] encoded = new byte[0];
    // If there is no end marker, LineReader throws EOFException once the input runs out.
    while (true) {
      byte[] line = reader.readLine();
      if (Arrays.equals(line, endMarker)) break;
      encoded = concat(encoded, line);
    }
    // The last 5 bytes of the joined body are left out of decoding. If the rest is not made of
    // whole 4-character groups, decodeBlock fails and an IOException follows.
    byte[] decoded = new byte[Base64Codec.decodedLength(encoded, 0, encoded.length - 5)];
    if (!Base64Codec.decodeBlock(encoded, 0, encoded.length - 5, decoded, 0)) throw new IOException();
    return decoded;
  }
  
  private static byte[] concat(byte[] x, byte[] y) {
    if (x == null || y == null) throw new IllegalArgumentException();
    byte[] z = new byte[x.length + y.length];
    System.arraycopy(x, 0, z, 0, x.length);
    System.arraycopy(y, 0, z, x.length, y.length);
    return z;
  }
  
  private static final byte[] beginMarker = "-----BEGIN PGP PUBLIC KEY BLOCK-----".getBytes();
  private static final byte[] endMarker = "-----END PGP PUBLIC KEY BLOCK-----".getBytes();
}

/*
  Decodes a PGP public key formatted as an ASCII-armored Base64-encoded block.
  Header lines up to the first empty line are skipped, and the CRC is not verified.
*/
