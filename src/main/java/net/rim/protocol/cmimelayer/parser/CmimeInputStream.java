/*
 * Byte-array reader that exposes its protected read position and end index; remaining bytes equal
 * getCount() minus getPosition().
 */
package net.rim.protocol.cmimelayer.parser;

import java.io.ByteArrayInputStream;

public class CmimeInputStream extends ByteArrayInputStream implements CmimeConstants {

  public CmimeInputStream(byte[] buffer) {
    super(buffer);

  }

  public int getPosition() {
    return this.pos;
  }

  public int getCount() {
    return this.count;
  }

}
