/*
 * Wraps a 32-bit integer as a five-byte wire element: the type code followed by the value in
 * big-endian order. setValue and getInteger convert between int and the four-byte array, and
 * setData accepts only exactly four bytes, so isValid stays true. readPayload fills the existing
 * array in place, because Element2.readElement has already read the type byte.
 */
package net.rim.ippp.srp.element;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.ippp.a.b.g.M.log.Log;

public class IntegerElement extends Element2 {
  private byte[] data = new byte[4];

  public IntegerElement() {
  }

  public IntegerElement(int data) {
    this();
    setValue(data);
  }

  public IntegerElement(byte[] data) {
    this();
    setData(data);
  }

  @Override
  public byte[] encode() {
    return new byte[] { getTypeCode(), data[0], data[1], data[2], data[3] };
  }

  public Integer getInteger() {
    Integer integer = null;
    byte[] data = getData();
    if (data != null) {
      int variable = 0;
      // Example: bytes 0x00, 0x00, 0x01, 0x02 give 258; masking each byte with 0xFF stops sign
      // extension from setting the high bits.
      variable |= data[3] & 0xFF;
      variable |= (data[2] & 0xFF) << 8;
      variable |= (data[1] & 0xFF) << 16;
      variable |= (data[0] & 0xFF) << 24;
      integer = new Integer(variable);
    }
    return integer;
  }

  @Override
  public byte[] getData() {
    return data;
  }

  @Override
  public String getTypeName() {
    return "Integer";
  }

  @Override
  public byte getTypeCode() {
    return 73;
  }

  private boolean isSized(byte[] data) {
    return (data != null) && (data.length == 4);
  }

  @Override
  public boolean isValid() {
    return isSized(getData());
  }

  @Override
  public int getSize() {
    return getData().length + 1;
  }

  @Override
  public void setData(byte[] data) {
    if (isSized(data)) {
      // Keeps the caller's array itself, so later changes to that array change this element.
      this.data = data;
    } else {
      throw new IllegalArgumentException(" "
          + Log.getResource("NEWDATA_CANNOT_FIT"));
    }
  }

  // stores the value big-endian
  public void setValue(int data) {
    this.data[3] = (byte) (data & 0xFF);
    this.data[2] = (byte) (data >> 8 & 0xFF);
    this.data[1] = (byte) (data >> 16 & 0xFF);
    this.data[0] = (byte) (data >> 24 & 0xFF);
  }

  @Override
  public void readPayload(DataInputStream in) throws IOException {
    // readFully blocks until all four bytes arrive, or throws EOFException if the stream ends
    // first.
    in.readFully(data);
  }

  @Override
  public void readFrom(DataInputStream in) throws IOException {
    readPayload(in);
  }

  @Override
  public void writeTo(DataOutputStream out) throws IOException {
    out.write(encode());
  }
}
