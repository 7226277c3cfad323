/*
 * Pairs a header byte array and a body byte array for one message. The setters store the given
 * arrays without copying, and clear drops both references so the object can be refilled. Each
 * getter returns null until its setter has run or after clear.
 */
package net.rim.protocol.fslayer;

public class MessageBuffers
{
   private byte[] header;
   private byte[] body;

   public byte[] getBody() throws IllegalArgumentException
   {
      return body;
   }

   public byte[] getHeader() throws IllegalArgumentException
   {
      return header;
   }

   public void clear() throws NullPointerException, IndexOutOfBoundsException
   {
      header = null;
      body = null;
   }

   public void setBody(byte[] body)
      throws NullPointerException, IndexOutOfBoundsException
   {
      this.body = body;
   }

   public void setHeader(byte[] header)
      throws NullPointerException, IndexOutOfBoundsException
   {
      this.header = header;
   }
}
