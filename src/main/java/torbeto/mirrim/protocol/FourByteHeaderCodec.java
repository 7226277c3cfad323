/*
 * Prepends or strips a fixed four-byte prefix on byte arrays; neither method reads its address
 * argument.
 */
package torbeto.mirrim.protocol;

public class FourByteHeaderCodec implements HeaderCodec {

	public byte[] removeHeader(final byte[] notused, final byte[] body) {

		byte arr[];

		// A 10-byte body yields 6 bytes; a body under four bytes gives a negative length and
		// throws NegativeArraySizeException.
		arr = new byte[body.length - 4];
		System.arraycopy(body, 4, arr, 0, arr.length);

		return arr;
	}

	public byte[] addHeader(final byte[] header, final byte[] body) {
		byte arr[];

		// The four prefix bytes stay zero, since new Java arrays are zero-filled.
		arr = new byte[body.length + 4];
		System.arraycopy(body, 0, arr, 4, body.length);

		return arr;
	}

	public String getLocalAddress() {
		return "0.0.0.0";
	}
}
