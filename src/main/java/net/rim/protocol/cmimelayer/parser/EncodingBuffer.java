/*
 * Growable byte buffer that also keeps a reference to the message that created it.
 */
package net.rim.protocol.cmimelayer.parser;

import java.io.ByteArrayOutputStream;

class EncodingBuffer extends ByteArrayOutputStream {

  final CmimeTestMessage owner;

  public EncodingBuffer(CmimeTestMessage owner) {
    super();

    this.owner = owner;
  }

}
