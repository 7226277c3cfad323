/*
 * Packs six integers into a byte array through the inherited writeField, and rejects any result
 * longer than 1023 bytes.
 */
package torbeto.mirrim.database;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ServiceBookEncoder extends XmlSupportBase
{
    /**
     * Each value goes through writeField together with its index, 1 to 6, and a trailing argument
     * of 2, 4, 1, 1, 1 or 1. The call order fixes where each value lands in the output.
     */
    public static byte[] encodeServiceBook(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) throws IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        writeField(dataOutputStream, 1, n, 2);
        writeField(dataOutputStream, 2, n2, 4);
        writeField(dataOutputStream, 3, n3, 1);
        writeField(dataOutputStream, 4, n4, 1);
        writeField(dataOutputStream, 5, n5, 1);
        writeField(dataOutputStream, 6, n6, 1);
        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        // The check runs after encoding: a 1024-byte result throws an IOException that names its
        // size, while a result of exactly 1023 bytes is returned.
        if (byteArray.length > 1023) {
            throw new IOException(new StringBuffer().append("Encoded Browser ServiceBook data (").append(byteArray.length).append(" bytes) exceeds 1023 bytes").toString());
        }
        return byteArray;
    }
}
