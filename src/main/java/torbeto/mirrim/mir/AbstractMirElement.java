/*
 * Holds an element's type, high-bit and flag settings, payload and version; writeTo serializes
 * only the type byte, with bit 7 taken from the high-bit setting.
 */
package torbeto.mirrim.mir;

import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractMirElement extends MirElementBase implements MirWritable {
  /**
   * With no setter, getVersion returns 1 unless a subclass overrides it.
   */
  private int version = 1;
  
  private MirPayload payload;
  private byte type;
  private boolean highBitSet;
  private boolean flagged;
  
  @Override
  public int getVersion() {
    return version;
  }
  
  
  public MirPayload getPayload() {
    return payload;
  }
  
  
  public byte getType() {
    return type;
  }
  
  
  public boolean isFlagged() {
    return flagged;
  }
  
  
  public boolean isHighBitSet() {
    return highBitSet;
  }
  
  
  public void setFlagged(boolean flagged) {
    this.flagged = flagged;
  }
  
  
  public void setPayload(MirPayload payload) {
    this.payload = payload;
  }
  
  
  public void setHighBitSet(boolean highBitSet) {
    this.highBitSet = highBitSet;
  }
  
  
  
  public void setType(byte type) {
    this.type= type;
  }
  
  
  
  /**
   * Writes the type byte, with the high bit set or cleared according to isHighBitSet().
   */
  @Override
  public void writeTo(OutputStream stream) throws IOException {
    // Masking with 0xFF drops sign extension, so (byte)0x90 becomes 144, not -112.
    int value = this.getType() & 0xFF;
    if (this.isHighBitSet())
    {
      value |= 0x80;
    }
    else
    {
      // Clearing bit 7 turns 0x90 into 0x10; setting it turns 0x05 into 0x85.
      value&=0x7F;
    }
    stream.write(value);
  }
}
