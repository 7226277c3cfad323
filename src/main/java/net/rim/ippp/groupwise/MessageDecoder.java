/*
 * Decodes a byte stream into reply objects piece by piece, keeping partial state in fields between
 * decode calls so that data may arrive in fragments. The first four bytes decide the format. The
 * bytes HTTP start a text header ended by CR LF CR LF, followed by a binary attribute list that
 * ProtocolAttribute.readAttributes parses; the result is returned as a NamedList. Any other four
 * bytes are read as a code whose fields a list of FieldReader objects reads, returned as a
 * CountedList. decode returns null when the buffer runs out before a reply is complete, and each
 * completed reply resets the state for the next one.
 */
package net.rim.ippp.groupwise;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

import net.rim.ippp.a.b.v.V.W.nio.Decoder;

public class MessageDecoder
  implements Decoder
{
  /**
   * Holds the first four bytes of the current reply; headerPos counts how many are filled.
   */
  private byte[] header;
  private int headerPos;
  private ByteArrayOutputStream textBuffer;
  private ByteArrayOutputStream bodyBuffer;
  /**
   * Progress through CR LF CR LF: 0 none, 1 after CR, 2 after CR LF, 3 after CR LF CR, 4 once the
   * text header is complete.
   */
  private int crlfState;
  /**
   * Readers for the fields of a coded reply, in wire order; null between replies.
   */
  private Vector fieldReaders;

  public MessageDecoder()
  {
    this.header = new byte[4];
    this.headerPos = 0;

    this.textBuffer = null;
    this.bodyBuffer = null;

    this.crlfState = 0;

    this.fieldReaders = null;
  }

  public Object decode(ByteBuffer srcBuffer)
    throws IOException
  {
    // Each pass consumes one byte, except in the attribute body state, which takes all remaining
    // bytes at once.
    while (srcBuffer.hasRemaining())
      if (this.headerPos < 4)
      {
        this.header[this.headerPos] = srcBuffer.get();
        this.headerPos += 1;
      }
      // A reply starting with "HTTP" is a text header followed by encoded attributes
      else if ((this.header[0] == 72) && (this.header[1] == 84) && (this.header[2] == 84) && (this.header[3] == 80)) {
        if (this.textBuffer == null) {
          this.textBuffer = new ByteArrayOutputStream();
          // The four header bytes are written first, so the returned text starts with HTTP.
          this.textBuffer.write(this.header);
        }

        // crlfState counts the CR LF CR LF sequence that ends the text header
        if (this.crlfState != 4) {
          byte cur = srcBuffer.get();

          switch (cur) {
          case 13:
            // A CR advances the state only at 0 or 2, and an LF only at 1 or 3; for example, CR LF
            // CR LF moves it 1, 2, 3, 4, while any other byte resets it to 0.
            if ((this.crlfState == 0) || (this.crlfState == 2))
              this.crlfState += 1;
            else {
              this.crlfState = 0;
            }

            this.textBuffer.write(cur);
            break;
          case 10:
            if ((this.crlfState == 1) || (this.crlfState == 3))
              this.crlfState += 1;
            else {
              this.crlfState = 0;
            }

            this.textBuffer.write(cur);
            break;
          default:
            this.crlfState = 0;
            this.textBuffer.write(cur);
            break;
          }
        }
        else {
          if (this.bodyBuffer == null) {
            this.bodyBuffer = new ByteArrayOutputStream();
          }

          // New bytes are appended to the body buffered by earlier calls, and the whole body is
          // parsed again from its start each time.
          byte[] tempArray = new byte[srcBuffer.remaining()];
          srcBuffer.get(tempArray);
          this.bodyBuffer.write(tempArray);

          DataInputStream dis = new DataInputStream(new ByteArrayInputStream(this.bodyBuffer.toByteArray()));

          Vector tempAttributes = null;

          boolean messageComplete = true;
          try {
            // A count of -1 reads until a zero type byte. Any IOException, whether from data
            // ending early or from NMERR_PROTOCOL, is treated as incomplete, and the parse is
            // retried on the next call.
            tempAttributes = ProtocolAttribute.readAttributes(dis, -1);
          } catch (IOException e) {
            messageComplete = false;
          }

          if (messageComplete) {
            // Bytes left after the attribute list belong to the next reply and are handed back by
            // moving the position; for example, with 8 unread bytes the position moves back 8, so
            // the next call starts there.
            srcBuffer.position(srcBuffer.position() - dis.available());
            // The header text is decoded as UTF-8 and keeps the leading HTTP and the closing CR LF
            // CR LF.
            NamedList returnVals = new NamedList(this.textBuffer.toString("UTF-8"), tempAttributes);
            this.textBuffer = null;
            this.headerPos = 0;
            this.bodyBuffer = null;
            this.crlfState = 0;

            return returnVals;
          }
        }
      }
      else
      {
        // Otherwise the header is a little-endian reply code followed by typed fields
        int cur = this.header[3] << 24 | this.header[2] << 16 | this.header[1] << 8 | this.header[0];

        // Only the byte sequence c, 0, 0, 0 with c from 101 to 121 passes, for example 0x67 0 0 0
        // giving 103. Any other bytes, including negative ones that sign-extend, fall outside the
        // range and raise NMERR_PROTOCOL.
        if ((cur < 101) || (cur > 121)) {
          throw new IOException("NMERR_PROTOCOL");
        }
        if (this.fieldReaders == null) {
          this.fieldReaders = new Vector(4);
        }

        // On the first field byte the reader list is built from the code: every reply starts with
        // a string field, and some codes add short, int or further string fields; for example, 103
        // reads string, short, string.
        if (this.fieldReaders.size() == 0) {
          this.fieldReaders.add(new StringFieldReader(null));
          switch (cur) {
          case 101:
            break;
          case 102:
            break;
          case 103:
            this.fieldReaders.add(new ShortFieldReader(null));
            this.fieldReaders.add(new StringFieldReader(null));
            break;
          case 104:
            break;
          case 119:
            this.fieldReaders.add(new StringFieldReader(null));
            break;
          case 118:
            this.fieldReaders.add(new StringFieldReader(null));
            break;
          case 105:
            this.fieldReaders.add(new StringFieldReader(null));
            break;
          case 106:
            this.fieldReaders.add(new StringFieldReader(null));
            this.fieldReaders.add(new IntFieldReader(null));
            break;
          case 107:
            this.fieldReaders.add(new StringFieldReader(null));
            this.fieldReaders.add(new IntFieldReader(null));
            break;
          case 108:
            this.fieldReaders.add(new StringFieldReader(null));
            this.fieldReaders.add(new IntFieldReader(null));
            this.fieldReaders.add(new StringFieldReader(null));
            break;
          case 109:
            break;
          case 110:
            break;
          case 111:
            break;
          case 112:
            this.fieldReaders.add(new StringFieldReader(null));
            break;
          case 113:
            this.fieldReaders.add(new StringFieldReader(null));
            break;
          case 114:
            break;
          case 115:
            break;
          case 116:
            break;
          case 117:
            this.fieldReaders.add(new StringFieldReader(null));
            this.fieldReaders.add(new StringFieldReader(null));
            break;
          case 120:
            break;
          case 121:
            this.fieldReaders.add(new StringFieldReader(null));
            this.fieldReaders.add(new IntFieldReader(null));
            this.fieldReaders.add(new StringFieldReader(null));
          case 122:
            break;
          }

          ((FieldReader)this.fieldReaders.elementAt(0)).addByte(srcBuffer.get());
          if ((this.fieldReaders.size() == 1) && (((FieldReader)this.fieldReaders.elementAt(0)).isComplete())) {
            CountedList returnVals = new CountedList(cur, this.fieldReaders);
            this.fieldReaders = null;
            this.headerPos = 0;
            return returnVals;
          }
        } else {
          // Feeds the byte to the first unfinished reader and stops, so fields fill strictly in
          // order, and the reply completes when the last reader finishes.
          for (int x = 0; x < this.fieldReaders.size(); x++) {
            FieldReader tempReader = (FieldReader)this.fieldReaders.elementAt(x);
            if (tempReader.isComplete()) {
              continue;
            }
            tempReader.addByte(srcBuffer.get());
            if ((tempReader.isComplete()) && (x == this.fieldReaders.size() - 1)) {
              CountedList returnVals = new CountedList(cur, this.fieldReaders);
              this.fieldReaders = null;
              this.headerPos = 0;
              return returnVals;
            }
            break;
          }
        }
      }
    return null;
  }
}
