/*
 * Holds one push message as a type byte, an address, a content type and a protocol-element
 * payload, and converts it to and from binary form. readFrom and writeTo use the same field order,
 * so a written envelope can be read back through either input constructor.
 */
package net.rim.ippp.a.b.g.m.push.wire;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.ippp.transport2.ProtocolElement;
import net.rim.ippp.transport2.ProtocolRegistry;

public class PushEnvelope {

  private byte type;

  private String address;

  private String contentType;

  private ProtocolElement payload;

  public PushEnvelope() {}

  public PushEnvelope(byte[] data) throws IOException {
    readFrom(new DataInputStream(new ByteArrayInputStream(data)));
  }

  public PushEnvelope(DataInputStream dataInputStream) throws IOException {
    readFrom(dataInputStream);
  }

  public String getAddress() {
    return address;
  }

  public String getContentType() {
    return contentType;
  }

  public ProtocolElement getPayload() {
    return payload;
  }

  public byte getType() {
    return type;
  }

  /**
   * A stream that ends before the strings are complete throws EOFException from the
   * DataInputStream reads.
   */
  public void readFrom(DataInputStream dataInputStream) throws IOException {
    type = dataInputStream.readByte();
    address = dataInputStream.readUTF();
    contentType = dataInputStream.readUTF();

    payload = ProtocolRegistry.readElement(dataInputStream);
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public void setPayload(ProtocolElement payload) {
    this.payload = payload;
  }

  public void setType(byte type) {
    this.type = type;
  }

  /**
   * All fields must be set first, because a null address, content type or payload throws. writeUTF
   * also fails for a string whose modified UTF-8 form is longer than 65535 bytes.
   */
  public void writeTo(DataOutputStream dataOutputStream) throws IOException {
    dataOutputStream.writeByte(type);
    dataOutputStream.writeUTF(address);
    dataOutputStream.writeUTF(contentType);

    payload.writeTo(dataOutputStream);

  }

}
