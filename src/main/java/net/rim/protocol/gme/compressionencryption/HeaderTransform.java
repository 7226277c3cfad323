/*
 * Keyed wrapping and unwrapping of byte payloads with a header, plus a version label.
 */
package net.rim.protocol.gme.compressionencryption;

public interface HeaderTransform {
   byte[] removeHeader(byte[] key, byte[] data);

   byte[] addHeader(byte[] key, byte[] data);

   String getVersion();
}
