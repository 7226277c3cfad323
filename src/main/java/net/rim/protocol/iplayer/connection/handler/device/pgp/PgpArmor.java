/*
 * Converts an ASCII-armored PGP public key block into its binary form. decode reads the input line
 * by line and requires the begin marker first. It then skips header lines up to the first blank
 * line and joins every following line until the end marker. The joined text, minus its trailing
 * checksum characters, is decoded with Base642. concat grows the buffer one line at a time.
 */
package net.rim.protocol.iplayer.connection.handler.device.pgp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

public class PgpArmor
{
    private static final byte[] BEGIN_MARKER = "-----BEGIN PGP PUBLIC KEY BLOCK-----".getBytes();
    private static final byte[] END_MARKER   = "-----END PGP PUBLIC KEY BLOCK-----".getBytes();

    /**
     * Decode ASCII-armored PGP data.
     *
     * @param data key bytes to be decoded.
     * @return 8-bit binary key.
     * @throws IOException if decoding fails or if the data is corrupted.
     */
    public static byte[] decode(byte[] data) throws IOException
    {
        // Split the key into armored and encoded segments.
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        BufferedLineReader reader = new BufferedLineReader(bais);

        // Check if this is a PGP key.
        byte[] line = reader.readLine();
        // The first line must match the marker byte for byte; anything else, including a leading
        // blank line, is rejected.
        if (!Arrays.equals(line, BEGIN_MARKER))
            throw new IOException();

        // Skip armored data.
        while ((line = reader.readLine()).length != 0);

        // Read encoded data.
        byte[] encoded = new byte[0];
        while (!Arrays.equals(line = reader.readLine(), END_MARKER))
        {
            encoded = concat(encoded, line);
        }

        // Decode the payload.
        int length = encoded.length - 5;    // Exclude CRC.
        // For example, 105 joined characters decode only the first 100; a false result from
        // decodeInto becomes an IOException.
        byte[] output = new byte[Base642.decodedLength(encoded, 0, length)];
        if (Base642.decodeInto(encoded, 0, length, output, 0))
            return output;
        else
            throw new IOException();
    }

    private static byte[] concat(byte[] a, byte[] b)
    {
        if (a == null || b == null)
        {
            throw new IllegalArgumentException();
        }

        int lengthA = a.length;
        int lengthB = b.length;

        byte[] output = new byte[lengthA + lengthB];
        System.arraycopy(a, 0, output, 0, lengthA);
        System.arraycopy(b, 0, output, lengthA, lengthB);

        return output;
    }
}
