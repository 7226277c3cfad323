/*
 * Encodes an SMP service book's application data: an optional IM UID string under tag 61, then an
 * optional integer priority under tag 62, via the inherited TLE writers.
 */
package net.rim.protocol.servicebookpusher.runnable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
* Service Book Application Data for SMP: an IM UID and a priority.
*/
public class SMPAppData extends AppDataConfigProperty {
    /**
     * appName carries the IM UID and protocolName the priority text; with both null an empty array
     * is returned, which the transport packet builder skips.
     */
    public static byte[] getEncodedData(String appName, String protocolName) throws IOException {

        final ByteArrayOutputStream abyteBuffer       = new ByteArrayOutputStream();
        final DataOutputStream      adataoutputstream = new DataOutputStream(abyteBuffer);

        final boolean fAppName = appName != null;
        final boolean fProtocolName = protocolName != null;


        if (fAppName) {
            writeTLEString(adataoutputstream, 61, appName);
        }

        if (fProtocolName) {
            // Non-numeric priority text throws NumberFormatException to the caller.
            final int priorityValue = Integer.parseInt(protocolName);
            writeTLEInt(adataoutputstream, 62, priorityValue);
        }

        final byte a_byteEncodedData[] = abyteBuffer.toByteArray();

        // Output of 1024 bytes or more is rejected rather than returned.
        if (a_byteEncodedData.length > 1023) {
            throw new IOException("Encoded Browser ServiceBook data (" + a_byteEncodedData.length
                                                                                                + " bytes) exceeds 1023 bytes");
        }
        return a_byteEncodedData;
    }
}
