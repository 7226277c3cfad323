/*
 * Holds a packet payload as a raw byte array and moves it unchanged between data streams and
 * callers.
 */
package net.rim.protocol.gpaklayer.packet.element.payload;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GpakLayerPayLoad {
  private byte[] payload;

  public GpakLayerPayLoad() {
    super();
    // Starting from an empty array means a default payload writes zero bytes.
    setPayLoad(new byte[0]);
  }

  public GpakLayerPayLoad(final byte[] byteArray) {
    super();
    setPayLoad(byteArray);
  }

  public byte[] getPayLoad() {
    return payload;
  }

  public void setPayLoad(final byte[] payload) {
    this.payload = payload;
  }

  public byte[] toByteArray() {
    // The stored array itself is returned, so changes made to it alter this payload.
    return payload;
  }

  /** <b>Description:</b><br><br>
   * Reads every byte currently available on the stream as the payload.
   * @param stream
   * @throws IOException
   */
  public void readFromStream(final DataInputStream stream) throws IOException {
    // The array is sized by available(), so only bytes already readable at call time become the
    // payload; with 5 available, exactly 5 are read.
    payload = new byte[stream.available()];
    stream.readFully(payload);
  }

  public void writeToStream(final DataOutputStream stream) throws IOException {
    stream.write(getPayLoad());
  }
}
