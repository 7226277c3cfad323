package net.rim.utility.transport.ssl.io;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A null result means the buffer does not yet hold a complete value. The caller should read more
 * bytes and call again. Errors are thrown, not returned.
 */
public interface ProtocolDecoder 
{
  /**
   * Decodes the contents of a ByteBuffer. It is up to the implementer to 
   * determine what if any error handling is employed. In general if the buffer
   * will allow for additional bytes to be read before being decoded, return
   * null and let the consumer handle the read/process sequence (i.e., keep
   * reading until the buffer passes back a decoded value). If an error occurs,
   * throw the exception.
   * 
   * @param buffer a byte buffer.
   *
   * @return Object the decoded content.
   * 
   * @throws IOException
   *          on error during the decoding process.
   */
  Object decode(ByteBuffer buffer) throws IOException;
}
