package torbeto.mirrim.mir;

import net.rim.service.ServiceToServiceFilterOutputStream;

import torbeto.mirrim.protocol.PushMarker;

/**
 * The output stream holder keeps a single output stream.
 * 
 */
public class OutputStreamHolder extends PushMarker {
  /* The held output stream. */
  private ServiceToServiceFilterOutputStream outputStream;

  /**
   * 
   * Gets the output stream from the holder.
   * 
   * @return ServiceToServiceFilterOutputStream
   */
  public ServiceToServiceFilterOutputStream getOutputStream() {
    // Returns null until setOutputStream has been called.
    return outputStream;
  }

  /**
   * 
   * Sets the output stream of the holder.
   * 
   * @param outputStream
   */
  public void setOutputStream(ServiceToServiceFilterOutputStream outputStream) {
    // Replaces any earlier stream; this method does not close the stream it replaces.
    this.outputStream = outputStream;
  }
}
