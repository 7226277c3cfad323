package torbeto.mirrim.mir;

import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * 
 * This class holds two output streams, a primary and a secondary one.
 *
 */
public class DualStreamHolder extends StreamSupport {
  /**
   * Both streams start null and are set independently. Either may be left null, and both may hold
   * the same stream.
   */
  private ServiceToServiceFilterOutputStream primaryStream;
  private ServiceToServiceFilterOutputStream secondaryStream;

  /**
   * 
   * Returns the primary stream.
   * 
   * @return ServiceToServiceFilterOutputStream
   */
  public ServiceToServiceFilterOutputStream getPrimaryStream() {
    // Returns null until setPrimaryStream has been called.
    return primaryStream;
  }

  /**
   * 
   * Returns the secondary stream held by this dual stream container.
   * 
   * @return ServiceToServiceFilterOutputStream
   */
  public ServiceToServiceFilterOutputStream getSecondaryStream() {
    return secondaryStream;
  }

  /**
   * 
   * Sets the primary stream for the holder.
   * 
   * @param primaryStream
   */
  public void setPrimaryStream(ServiceToServiceFilterOutputStream primaryStream) {
    this.primaryStream = primaryStream;
  }

  /**
   * 
   * Sets the secondary stream for the holder.
   * 
   * @param secondaryStream
   */
  public void setSecondaryStream(ServiceToServiceFilterOutputStream secondaryStream) {
    this.secondaryStream = secondaryStream;
  }
}
