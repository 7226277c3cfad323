package net.rim.ide;

import java.io.IOException;

/**
 * 
 * This abstract class provides operations which are common among all device connection-transport facilities.  It 
 * escapes bytes written to the device and sends the interrupt sequence.
 */
abstract class TransportDeviceBase extends TransportBase {
  /** Interrupt and escape sequences sent to the device. */
  private static final byte[] INT_SEQ = { -91, 2 };
  /**
   * Both sequences begin with the byte that writeByte escapes, so that byte is never sent alone as
   * data.
   */
  private static final byte[] ESC_SEQ = { -91, 1 };
  
  /** Abstract methods to write a single byte, or an array of bytes, to the output stream. */
  abstract void writeByteImpl(int i) throws IOException;
  abstract void writeByteImpl(byte[] b) throws IOException;
  
  /** Tell the VM to interrupt. */
  public void interrupt() {
    try {
      writeByteImpl(INT_SEQ);
      flush();
    } catch (Throwable t) {}
  }

  /** Write a single byte to the stream, escaping the escape byte. Also invoke DebugLog. */
  public void writeByte(int i) throws IOException {
    // Only the low 8 bits are compared, so -91 and 165 both count as the escape byte.
    if (((i & 255) == 165)) {
      if (DebugLog.want_comm()) {
        DebugLog.log(">> ESC");
      }
      // The escape sequence stands in for the byte, which is not written separately.
      writeByteImpl(ESC_SEQ);
    } else {
      if (DebugLog.want_comm()) {
        DebugLog.log(">>" + Util.hex(i, 2));
      }
      writeByteImpl(i);
    }
  }
}
