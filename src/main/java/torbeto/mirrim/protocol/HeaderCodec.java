/*
 * Contract for adding and removing a header on a byte body, plus reporting a local address.
 */
package torbeto.mirrim.protocol;

public interface HeaderCodec {

	public byte[] removeHeader(byte[] address, byte[] body);

	public byte[] addHeader(byte[] address, byte[] body);

	public String getLocalAddress();
}
