/*
 * Packet kinds identified by a three-bit code in the top bits of the flag byte, created through a
 * static registry that maps each code to a class. readPacket asks forType for a fresh instance and
 * then reads its payload; writing emits the shared header with the code shifted into bits 5-7,
 * then the payload.
 */
package net.rim.protocol.gpaklayer.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.protocol.gpaklayer.logging.ProtocolLogger;
import net.rim.protocol.gpaklayer.raw.RawPayload;

public abstract class TypedPacket extends Packet {
   private RawPayload payload;

   /**
    * Filled in the static initializer before any lookup can run; holds Byte keys and Class values,
    * with code 7 as the only entry.
    */
   private static Hashtable typeRegistry;

   static {
      TypedPacket.registerTypes();
   }

   //******************************************************************
   // Construction
   //******************************************************************

   public TypedPacket() {
      super();
      this.payload = new RawPayload();
   }

   public static TypedPacket forType(byte type) {
      // The code is boxed to a Byte to match the registry keys.
      Class target = (Class) TypedPacket.typeRegistry.get(new Byte(
            type));
      try {
         if (target == null) {
            return null;
         }
         // Needs an accessible no-argument constructor; any failure is logged and turns into null,
         // which readPacket reports as an unknown type.
         return (TypedPacket) target.newInstance();

      } catch (Throwable x) {
         ProtocolLogger.logStackTraceOfThrowable(x);
         return null;
      }
   }

   //******************************************************************
   // Public Methods
   //******************************************************************

   /**
    * @see Packet#getPayload()
    */
   @Override
   public RawPayload getPayload() {
      return (this.payload);
   }

   //******************************************************************
   // Protected Methods
   //******************************************************************

   protected abstract byte getTypeCode();

   @Override
   protected byte getType() throws IOException {
      // Codes 1 to 7 fit the three bits; code 0 would leave them clear, and readPacket would then
      // decode bits 3-4 instead. For code 7 with no other flags this gives 0xE0.
      return (byte) (super.getType() | (getTypeCode() << 5));
   }

   //******************************************************************
   // Private Methods
   //******************************************************************

   private static void registerTypes() {
      TypedPacket.typeRegistry = new Hashtable();
      // A new subclass needs an entry here keyed by its getTypeCode value, or readPacket cannot
      // build it.
      TypedPacket.typeRegistry.put(new Byte(
            (byte) 7), new ErrorPacket().getClass());
   }

   //******************************************************************
   // Construction
   //******************************************************************

   public TypedPacket(DataInputStream input) throws IOException {
      // Reads only the payload; the header fields come from setters.
      this();
      readFromStream(input);
   }

   //******************************************************************
   // Reading & Writing
   //******************************************************************

   /**
    * @see Packet#readFromStream(DataInputStream)
    */
   @Override
   public void readFromStream(DataInputStream inStream)
         throws IOException {
      if (this.payload == null) {
         this.payload = new RawPayload();
      }
      this.payload.readFromStream(inStream);
   }

   /**
    * @see Packet#writeToStream(DataOutputStream)
    */
   @Override
   public void writeToStream(DataOutputStream outStream)
         throws IOException {
      outStream.write(getVersion());
      outStream.write(getType());

      getSource().writeToStream(outStream);
      getDestination().writeToStream(outStream);
      if (hasExtra()) {
         getExtra().writeToStream(outStream);
      }

      this.payload.writeToStream(outStream);
   }

}
