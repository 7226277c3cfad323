/*
 * Hashes a byte range by seeding with a multiple of its length, then adding each signed byte
 * shifted by an amount derived from its absolute offset. Equal bytes at different offsets
 * therefore contribute differently.
 */
package net.rim.ippp.asn.stream;

public class HashUtil {

	private HashUtil() {
	}

	public static int hash(byte[] bytes) {
		return hashRange(bytes, 0, bytes == null ? 0 : bytes.length);
	}

	public static int hashRange(byte[] bytes, int offset, int length) {
		int result = 1013904242 * length;
		int end = offset + length;

		while (offset < end) {
			result += bytes[offset] << ((offset << 3) % 23);
			++offset;
		}

		return result;
	}

}
