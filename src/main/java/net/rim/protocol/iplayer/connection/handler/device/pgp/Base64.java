/*
 * Encodes bytes as base64 text and decodes them back. In each direction, the wrapper that returns
 * an array first calls a size helper to allocate the output, then runs the offset-based worker.
 * Encoding emits four output bytes for every three input bytes and pads a short tail with 61.
 * Decoding reverses this four bytes at a time; malformed input makes it return false, which the
 * wrapper turns into null.
 */
package net.rim.protocol.iplayer.connection.handler.device.pgp;

public final class Base64 {

	private static final byte[] dict = { 65, 66, 67, 68, 69, 70, 71, 72, 73,
			74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90,
			97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110,
			111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49,
			50, 51, 52, 53, 54, 55, 56, 57, 43, 47 };

	public static byte[] encode(byte[] data) {
		byte[] encoded = new byte[getEncodedOutputSize(data, 0, data.length)];
		encode(data, 0, data.length, encoded, 0);
		return encoded;
	}

	/**
	 * Rounds up to whole four-byte groups: for n=4, 16/3 gives 5, and adding 4-1 gives 8; for n=2,
	 * the result is 2+2=4.
	 */
	public static int getEncodedOutputSize(byte[] src, int p, int n) {
		if (n % 3 != 0) {
			return n * 4 / 3 + 4 - n % 3;
		} else {
			return n * 4 / 3;
		}	
	}

	public static void encode(byte[] src, int p, int n, byte[] dst, int q) {
		while (n > 0) {
			if (n >= 3) {
				dst[q++] = dict[(src[p] & 0xFC) >>> 2];
				dst[q++] = dict[(src[p] & 0x03) << 4 | (src[p + 1] & 0xF0) >>> 4];
				dst[q++] = dict[(src[p + 1] & 0x0F) << 2 | (src[p + 2] & 0xC0) >>> 6];
				dst[q++] = dict[src[p + 2] & 0x3F];
				n -= 3;
				p += 3;
			} else if (n == 2) {
				dst[q++] = dict[(src[p] & 0xFC) >>> 2];
				dst[q++] = dict[(src[p] & 0x03) << 4 | (src[p + 1] & 0xF0) >>> 4];
				dst[q++] = dict[(src[p + 1] & 0x0F) << 2];
				dst[q++] = 61;
				n -= 2;
			} else if (n == 1) {
				dst[q++] = dict[(src[p] & 0xFC) >>> 2];
				dst[q++] = dict[(src[p] & 0x03) << 4];
				dst[q++] = 61;
				dst[q++] = 61;
				n -= 1; 
			}
		}
	}

	public static byte[] decode(byte[] data) {
		byte[] result = new byte[getDecodedOutputSize(data, 0, data.length)];
		if (decode(data, 0, data.length, result, 0)) {
			return result;
		}
		return null;
	}

	public static int getDecodedOutputSize(byte[] src, int p, int n) {
		// Starts from the unpadded estimate and subtracts one for each trailing pad; a single
		// four-byte group ending in two pads gives 3-2=1.
		int size = n * 3 / 4;
		if (n % 4 != 0) {
			size += n % 4;
		} else if (n > 0) {
			if (src[p + n - 1] == 61) {
				if ((n > 1) && (src[p + n - 2] == 61))
					size -= 2;
				else {
					size--;
				}
			}
		}
		return size;
	}

	/**
	 * Maps a character to its six-bit value from 0 to 63, returns 64 for the pad byte and -1 for
	 * anything else, which decode rejects.
	 */
	private static int base64ToInt(byte c) {
		if ((65 <= c) && (c <= 90))
			return c - 65;
		if ((97 <= c) && (c <= 122))
			return c - 97 + 26;
		if ((48 <= c) && (c <= 57))
			return c - 48 + 52;
		if (c == 43)
			return 62;
		if (c == 47)
			return 63;
		if (c == 61)
			return 64;
		return -1;
	}

	public static boolean decode(byte[] src, int p, int n, byte[] dst, int q) {
		while (n > 0) {    
			if (4 <= n) {
				for (int i = 0; i < 4; i++) {
					if (base64ToInt(src[p + i]) == -1) {
						return false;
					}
				}
				dst[q++] = (byte) ((base64ToInt(src[p]) & 0x3F) << 2 | (base64ToInt(src[(p + 1)]) & 0x30) >>> 4);
				// A pad in the third position is accepted only if the fourth is also a pad;
				// decoding stops at the first padded group, so any bytes after it are ignored.
				if (src[(p + 2)] == 61) {
					if (src[(p + 3)] == 61) {
						break;
					}
					return false;
				}
				dst[q++] = (byte) ((base64ToInt(src[(p + 1)]) & 0x0F) << 4 | (base64ToInt(src[(p + 2)]) & 0x3C) >>> 2);
				if (src[(p + 3)] == 61) {
					break;
				}
				dst[q++] = (byte) ((base64ToInt(src[(p + 2)]) & 0x03) << 6 | base64ToInt(src[(p + 3)]) & 0x3F);
				n -= 4;
				p += 4;
				continue;
			} else {
				// A trailing group shorter than four bytes fails the whole decode.
				return false;
			}
		}
		return true;
	}
}
