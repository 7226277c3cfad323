/*
 * Encodes six integer location and connection settings as records with tags 1 to 6 and fixed
 * widths, with no leading byte, and rejects output over 1023 bytes.
 */
package net.rim.protocol.servicebookpusher.runnable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IPPPAppData extends AppDataConfigProperty {

	public static byte[] getEncodedData(
			int connectionType,
			int horizontalAccuracy,
			int verticalAccuracy,
			int coarseLocationAqcTimeout,
			int integratedGPSAcqTimeout,
			int assistedProposedAcqTimeout) throws IOException {
		
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(buffer);
		
		// Widths are fixed per tag: tag 1 takes two bytes, tag 2 four, the rest one, so each call
		// yields 5 + 7 + 4 * 4 = 28 bytes and wider values are cut to their low bits.
		writeInt(dos, 1, connectionType, 2);
		writeInt(dos, 2, horizontalAccuracy, 4);
		writeInt(dos, 3, verticalAccuracy, 1);
		writeInt(dos, 4, coarseLocationAqcTimeout, 1);
		writeInt(dos, 5, integratedGPSAcqTimeout, 1);
		writeInt(dos, 6, assistedProposedAcqTimeout, 1);

		byte[] result = buffer.toByteArray();
		if (result.length > 1023)
			throw new IOException("Encoded Browser ServiceBook data ("
					+ result.length + " bytes) exceeds 1023 bytes");
		return result;
	}
	
}
