package net.rim.protocol.iplayer.push.wire;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.protocol.iplayer.packet.tcp.ProtocolFactory;

/**
 * A push header.
 */
public class PushHeader {
   private byte version;
   private String address;
   private String tag;
   /**
    * Wire order is version byte, address, tag, then payload. readFromStream and writeToStream must
    * keep the same order to stay compatible.
    */
   private PacketProtocol payload;
   
   /**
    * Creates a PushHeader without initializing any of the members.
    */
   public PushHeader() {
   }
   
   /**
    * Creates a PushHeader by reading the data from a byte array.
    * 
    * @param data The byte array to read.
    * @throws IOException If an invalid header can not be read.
    */
   public PushHeader(final byte[] data) throws IOException {
      super();
      // Throws EOFException if the data ends before every field has been read.
      readFromStream(new DataInputStream(new ByteArrayInputStream(data)));
   }
   
   /**
    * Creates a new pushheader initializing the data with the given input stream.
    * 
    * @param ids The data to use to initialize the push header. Must be nonempty.
    * @throws IOException if any error occurs while reading the input stream.
    */
   public PushHeader(final DataInputStream ids) throws IOException {
      super();
      readFromStream(ids);
   }
   
   /**
    * @return The address. May be an empty string or null.
    */
   public String getAddress() {
      return address;
   }

   /**
    * @return The send or receive tag. May be an empty string or null.
    */   
   public String getTag() {
      return tag;
   }

   /**
    * @return The payload. May be null.
    */
   public PacketProtocol getPayload() {
      return payload;
   }

   /**
    * @return The version number.
    */
   public byte getVersion() {
      return version;
   }

   /**
    * Reads the header from the given input stream.
    * 
    * @param ids The byte stream to read. Must be nonempty.
    * @throws IOException if there was an error reading the stream.
    */   
   public void readFromStream(final DataInputStream ids) throws IOException {
      this.version = ids.readByte();
      // readUTF reads a two-byte length followed by modified UTF-8, so a read address or tag is
      // never null, though it may be empty.
      this.address = ids.readUTF();
      this.tag = ids.readUTF();
      this.payload = ProtocolFactory.read(ids); // Reads the payload.
   }

   /**
    * Sets the address.
    * 
    * @param address The address. May be null or an empty string.
    */
   public void setAddress(final String address) {
      this.address = address;
   }

   /**
    * Sets the send or receive tag.
    * 
    * @param tag The send or receive tag. May be null or an empty string.
    */
   public void setTag(final String tag) {
      this.tag = tag;
   }
   
   /**
    * Sets the payload.
    * 
    * @param packet The packet.
    */
   public void setPayload(final PacketProtocol packet) {
      this.payload = packet;
   }
   
   /**
    * Sets the version number.
    * 
    * @param version The version number
    */
   public void setVersion(final byte version) {
      this.version = version;
   }
   
   /**
    * Writes the header to the given output stream.
    * 
    * @param ods The output stream. Must be nonempty.
    * @throws IOException If there was an error writing to the stream.
    */
   public void writeToStream(final DataOutputStream ods) throws IOException {
      ods.writeByte(version);
      // writeUTF throws NullPointerException on null and UTFDataFormatException above 65535
      // encoded bytes, so address and tag must be set and short before writing.
      ods.writeUTF(address);
      ods.writeUTF(tag);
      // The payload must be set before writing.
      payload.writeToStream(ods); // Writes the payload.
   }
}
