package net.rim.utility.buffer;

/**
 * A simple interface which allows access to the bytes in an array with a particular offset and length.
 */
public interface ByteView {

  /**
   * The array may be longer than the view; only offset() through offset()+length()-1 belongs to
   * it.
   */
  public byte[] array();
  
  /**
   * This is the index in array() of the view's first byte.
   */
  public int offset();
  
  public int length();
  
  /**
   * Returns a view of a sub-array which shares the same byte array.
   * Modifying the contents of the sub-array will change the original,
   * and vice-versa.
   * @param offset
   * @param length
   */
  public ByteView slice(int offset, int length);
  
  /**
   * Returns a view with a copy of the section of bytes specified from {@code offset} and {@code length}.
   * @see #copy()
   */
  public ByteView copyRange(int offset, int length);
  
  /**
   * Returns a new {@link ByteView} with a copy of the bytes starting at {@link #offset()}
   * and spanning {@link #length()} bytes.
   * @see #copyRange(int, int)
   */
  public ByteView copy();
  
  

}
