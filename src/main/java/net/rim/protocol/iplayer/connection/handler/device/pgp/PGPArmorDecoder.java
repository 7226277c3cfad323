/*
 * Extracts the binary key from an ASCII-armored PGP public key block. The first line must equal
 * BEGIN exactly, and header lines are skipped up to the first empty line. Body lines are then
 * joined until the END line, and the joined text minus its checksum is base64-decoded. A missing
 * line or malformed base64 throws IOException.
 */
package net.rim.protocol.iplayer.connection.handler.device.pgp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

public class PGPArmorDecoder {
	
	private static final byte[] BEGIN = "-----BEGIN PGP PUBLIC KEY BLOCK-----".getBytes();
	private static final byte[] END = "-----END PGP PUBLIC KEY BLOCK-----".getBytes();

	public static byte[] decode(byte[] retrieved) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(retrieved);
		BufferedLineReader r = new BufferedLineReader(in);

		if (!Arrays.equals(r.readLine(), BEGIN)) {
			throw new IOException();
		}
		// skip the armor headers up to the blank line
		for (;;) {
			byte[] header = r.readLine();
			if (header == null) {
				throw new IOException();
			}
			if (header.length == 0) {
				break;
			}
		}

		byte[] encoded = new byte[0];
		for (;;) {
			byte[] line = r.readLine();
			if (line == null) {
				throw new IOException();
			}
			if (Arrays.equals(line, END)) {
				// the last 5 bytes are the armor checksum ("=" and four characters)
				if (encoded.length < 5) throw new IOException();
				// With 65 body bytes, the first 60 are decoded into 45 bytes, or fewer if they end
				// in padding.
				byte[] decoded = new byte[Base64.getDecodedOutputSize(encoded, 0, encoded.length - 5)];
				if (!Base64.decode(encoded, 0, encoded.length - 5, decoded, 0)) throw new IOException();
				return decoded;
			} 
			encoded = append(encoded, line);
		}
	}

	/**
	 * Returns a new array holding first followed by second; it is called once per body line, so
	 * each call copies everything gathered so far.
	 */
	private static byte[] append(byte[] first, byte[] second) {
		if ((first == null) || (second == null)) throw new IllegalArgumentException();
		int firstLength = first.length;
		int secondLength = second.length;
		byte[] joined = new byte[firstLength + secondLength];
		System.arraycopy(first, 0, joined, 0, firstLength);
		System.arraycopy(second, 0, joined, firstLength, secondLength);
		return joined;
	}
}
