/*
 * Builds one byte array through a PacketWriter backed by a LoggingByteStream. It writes a fixed
 * series of bytes, lengths and length-prefixed strings, ending with a text body. Only the
 * timestamp field differs between calls.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;

public class TestPacketBuilder implements MailConstants
{

  // Builds a fixed test mail packet.
  public byte[] buildTestPacket()
  {
    // The writer writes into a LoggingByteStream, and toByteArray reads the result back out of it.
    PacketWriter dos = new PacketWriter(this, new LoggingByteStream(this));

    try
    {
      dos.writeByte(0x01);
      dos.writeByte(0x10);
      dos.writeByte(0x0b);
      dos.writeLength(0x01);
      dos.writeByte(1);
      dos.writeByte(1);

      String id="tester@mail.example";
      // The length is the string's character count. It matches the byte count only if writeBytes
      // writes one byte per character.
      dos.writeLength( id.length() );
      dos.writeBytes( id );

      dos.writeByte(4);
      dos.writeLength( id.length() );
      dos.writeBytes( id );

      String type="testing";
      dos.writeByte(8);
      dos.writeLength( type.length() );
      dos.writeBytes( type );

      dos.writeByte(7);
      dos.writeLength(4);
      // Seconds since the epoch, cast to int: 12345678 ms is written as 12345.
      dos.writeInt((int)(System.currentTimeMillis() / 1000));
      
      dos.writeByte(-15);
      dos.writeLength(4);
      dos.writeByte(0x11);
      dos.writeByte(0x22);
      dos.writeByte(0x33);
      dos.writeByte(0x44);

      dos.writeByte(-10);
      dos.writeLength(1);
      dos.writeByte(1);
      dos.writeByte(0);

      dos.writeByte(1);
      dos.writeLength(2);
      dos.writeByte(2);
      dos.writeByte(1);
      dos.writeByte(0);

      String testData="This is a TEST.";
      dos.writeLength(testData.length());
      dos.writeBytes(testData);

    }
    catch (IOException e)
    {
    }

    // Any IOException above is swallowed, so this returns whatever bytes were written before the
    // failure.
    return dos.toByteArray();
  }
}
