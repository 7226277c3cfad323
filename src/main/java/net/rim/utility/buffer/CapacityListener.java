package net.rim.utility.buffer;

/**
 * Listener which is notified of a new size.
 */
public interface CapacityListener {
  
  /**
   * Called with the new {@code size}.
   * @param size The new buffer size
   */
  public void resize(int size);

}
