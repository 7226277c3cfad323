/*
 * Copies get a fresh array starting at offset zero; slices share this view's backing array.
 */
package net.rim.utility.buffer;

import java.util.Arrays;

abstract class AbstractByteView implements ByteView {
  
  @Override
  public ByteView copy() {
    return copyRange(offset(), length());
  }
  
  @Override
  public ByteView copyRange(int offset, int length) {
    return Buffers.viewOf(Arrays.copyOfRange(array(), offset, offset + length), 0, length);
  }
  
  @Override
  public ByteView slice(int offset, int length) {
    // A slice with this view's own offset and length returns this view itself, not a new object.
    return offset == offset() && length == length() ? this : Buffers.viewOf(array(), offset, length);
  }

}
