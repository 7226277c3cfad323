package net.rim.utility.buffer;

/**
 * Interface for an object which can return a {@link ByteView}.
 */
public interface ByteViewSupplier {
  
  /**
   * Return a {@link ByteView} of the bytes in this object.
   * @param copy Whether the {@link ByteView} needs to be copied in memory, or shared with the original source
   */
  public ByteView asView(boolean copy);

}
