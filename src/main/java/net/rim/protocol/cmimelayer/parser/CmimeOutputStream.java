package net.rim.protocol.cmimelayer.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CmimeOutputStream extends ByteArrayOutputStream implements
    CmimeConstants {

  /**
   * Writes a compact-int byte count, then the value big-endian with leading zero bytes dropped.
   * 0x1234 gives 02 12 34, 0 gives a lone 00, and a negative value always takes 8 bytes.
   */
  public void writeCompactLong(long value) {
    int bytesWritten = 0;

    int srcByte;

    ByteArrayOutputStream orderedByteStream = new ByteArrayOutputStream();

    for (int byteCount = 0; byteCount < 8; byteCount++) {

      // need to shift down prior to performing AND with 0xFF
      srcByte = (int) ((value >>> (8 * (7 - byteCount))) & 0xFF);

      // Once a nonzero byte is seen, later zero bytes are kept, so 0x0100 stays 01 00.
      if (srcByte != 0 || bytesWritten > 0) {
        // this value isn't empty (or previous values were not empty)
        // should be written
        bytesWritten++;

        orderedByteStream.write((byte) srcByte);
      }
    }

    try {
      // write out the length based on the ordered byte stream len
      writeCompactInt(orderedByteStream.size());

      // write out the encoded value
      write(orderedByteStream.toByteArray());
    } catch (IOException ioEx) {
      // cannot handle this
    }

  }

  /**
   * Big-endian, so writeInt(-2) gives FF FF FF FE.
   */
  public void writeInt(int value) throws IOException {

    write((value >> 24) & 0xff);
    write((value >> 16) & 0xff);
    write((value >> 8) & 0xff);
    write((value) & 0xff);
  }

  /**
   * Only the low 16 bits are written, high byte first.
   */
  public void writeShort(int value) throws IOException {

    write((value >> 8) & 0xff);
    write((value) & 0xff);
  }

  /**
   * Encodes 32 bits in up to five bytes: the top 4 bits, three 7-bit groups with 0x80 set, then
   * the last 7 bits with 0x80 clear. Leading empty bytes are dropped, so 5 gives 05, 300 gives 82
   * 2C, and any negative value takes five bytes.
   */
  public void writeCompactInt(int value) throws IOException {
    boolean writtenHigherOrderBits = false;
    int lengthByteCommand = 0;

    for (int i = 0; i < 5; i++) {
      // the first byte carries the top four bits of the value
      boolean lengthByte = i == 0 ? true : false;

      if (i > 0 & i < 4) {
        // middle bytes carry seven bits each, with 0x80 marking that more
        // bytes follow
        lengthByteCommand = (byte) ((value >>> (28 - 7 * i)) | 0x80);
      } else if (lengthByte) {
        lengthByteCommand = (byte) (((value >>> 28) & 0xF) | 0x80);
      } else {
        // This last byte never has 0x80 set, so it is always written, and 0 encodes as a single
        // 00.
        lengthByteCommand = (byte) (value & 0x7F);
      }

      // leading bytes that hold no bits are skipped
      if (lengthByteCommand != (byte) 0x80 || writtenHigherOrderBits) {
        // After the first written byte every later one is written, even if empty, so 16384 gives
        // 81 80 00.
        writtenHigherOrderBits = true;
        write(lengthByteCommand);
      }
    }

  }

  /**
   * Splits on commas only. Spaces around addresses are kept, and an empty string or a trailing
   * comma still writes one empty address.
   */
  public void writeAddressList(String addressList, byte addressType)
      throws IOException {
    int startPos = 0;
    int endPos;
    ByteArrayOutputStream listStream;

    listStream = new ByteArrayOutputStream();

    endPos = addressList.indexOf(",");
    while (endPos != -1) {
      writeAddress(addressList.substring(startPos, endPos), addressType);
      startPos = endPos + 1;
      endPos = addressList.indexOf(",", startPos);
    }

    // write the final address in the list
    writeAddress(addressList.substring(startPos), addressType);
  }

  public void writeAddress(String recipient, byte initialByte)
      throws IOException {
    int endPos;

    ByteArrayOutputStream recipientStream = new ByteArrayOutputStream();
    endPos = recipient.indexOf("<");

    write(initialByte);// write the opcode to the stream

    if (endPos == -1) {
      // there is no opening <
      // so just append the whole name
      writeCompactInt(recipient.getBytes().length);
      write(recipient.getBytes());
    } else {
      // found an RFC 822 address

      recipientStream.write(((recipient.substring(endPos + 1, recipient
          .length() - 1)).getBytes()));
      recipientStream.write(0); // append null

      // check to see if there was a display-name
      if (endPos != 0) {
        recipientStream.write((recipient.substring(0, endPos - 1)).getBytes());
      }

      writeCompactInt(recipientStream.size());
      write(recipientStream.toByteArray());
    }
  }

  public void writeDisplayName(String name, int maxLength) throws IOException {

    write(RECIPIENT_TYPE_TO);// write the 0x01 which says this list should belong
                             // to "To"

    writeCompactInt(2);// write length of the body part

    // bodypart
    write(2); // bodypartopcode

    {
      write(1); // message type

      write(RIM_MESSAGE_REFERENCE_ID); // 0xf1 here

      writeCompactInt(4); // 'len'

      // Four bytes FF FF FF FE, matching the length 4 written just before.
      writeInt(-2);

      write((byte) 0xf0);

      writeCompactInt(2);

      writeShort(name.getBytes().length);

      write(RESERVED);

      if (name.length() > maxLength) {
        // shorten if too long
        name = name.substring(0, maxLength - 1);
      }

      writeCompactInt(name.getBytes().length);
      write(name.getBytes());
    }

    return;
  }

}
