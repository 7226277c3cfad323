/*
 * Holds a three-part message of header, body and trailer byte arrays and writes the three parts in
 * that order to a stream, each preceded by its length.
 */
package net.rim.ippp.transport;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Frame {

   private byte[] header;
   private byte[] body;
   private byte[] trailer;

   public byte[] getBody() {
      return body;
   }

   public byte[] getTrailer() {
      return trailer;
   }

   public byte[] getHeader() {
      return header;
   }

   public void clear() {
      header = null;
      body = null;
      trailer = null;
   }

   public void setBody(byte[] body) {
      this.body = body;
   }

   public void setTrailer(byte[] trailer) {
      this.trailer = trailer;
   }

   public void setHeader(byte[] header) {
      this.header = header;
   }

   public void writeTo(OutputStream outputStream)
      throws IOException {

      // DataOutputStream adds no buffering and is not closed here, so the bytes reach the caller's
      // stream at once and that stream stays open.
      DataOutputStream out = new DataOutputStream(outputStream);

      // writeInt emits 4 big-endian bytes, so a 3-byte header goes out as 00 00 00 03 followed by
      // its 3 bytes; a null part throws NullPointerException.
      out.writeInt(getHeader().length);
      out.write(getHeader());

      out.writeInt(getBody().length);
      out.write(getBody());

      out.writeInt(getTrailer().length);
      out.write(getTrailer());

   }
}
