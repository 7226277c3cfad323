/*
 * Builds a fixed sample message as bytes: opcode 1 and CMIME_VERSION, then header fields each
 * written as a code, a length and a value (importance, sender, recipient, subject, date in
 * seconds, a fixed reference id and message type), a RESERVED byte, and one text/plain body part.
 * The writer starts on a fresh EncodingBuffer and its bytes are returned.
 */
package net.rim.protocol.cmimelayer.parser;

import java.io.IOException;

public class CmimeTestMessage implements CmimeConstants {

  public CmimeTestMessage() {

  }

  public byte[] encodeTestMessage() {
    String address = "tester@mail.example";
    String subject = "testing";
    long timestamp;
    String body = "This is a TEST.";

    CmimeWriter writer = new CmimeWriter(this, new EncodingBuffer(this));

    try {
      writer.writeByte(1); // opcode
      writer.writeByte(CMIME_VERSION); // version code

      writer.writeByte(CMIME_IMPORTANCE);
      writer.writeLength(1);
      writer.writeByte(CMIME_IMPORTANCE_NORMAL);

      writer.writeByte(CMIME_FROM);
      writer.writeLength(address.length());
      writer.writeBytes(address);

      writer.writeByte(CMIME_TO);
      writer.writeLength(address.length());
      writer.writeBytes(address);

      writer.writeByte(CMIME_SUBJECT);
      writer.writeLength(subject.length());
      writer.writeBytes(subject);

      writer.writeByte(CMIME_DATE);
      writer.writeLength(4);
      // Dividing by 1000 turns milliseconds into seconds, and the int cast keeps the low 32 bits
      // for the four-byte value.
      timestamp = System.currentTimeMillis() / 1000; // 1000 converts to secs
                                                     // from ms
      writer.writeInt((int) timestamp);

      writer.writeByte(RIM_MESSAGE_REFERENCE_ID);
      writer.writeLength(4);
      writer.writeByte(0x11);
      writer.writeByte(0x22);
      writer.writeByte(0x33);
      writer.writeByte(0x44);

      writer.writeByte(RIM_MESSAGE_TYPE);
      writer.writeLength(1);
      writer.writeByte(RIM_MESSAGE_TYPE_NEW);

      writer.writeByte(RESERVED);

      // body part
      writer.writeByte(1);
      writer.writeLength(2);
      writer.writeByte(TEXT_PLAIN);
      writer.writeByte(1);

      writer.writeByte(0);
      writer.writeLength(body.length());
      writer.writeBytes(body);

    } catch (IOException IOEx) {
      // this should never really happen
    }

    // If an IOException stopped writing early, this returns whatever bytes were written before it.
    return writer.toByteArray();
  }

}
