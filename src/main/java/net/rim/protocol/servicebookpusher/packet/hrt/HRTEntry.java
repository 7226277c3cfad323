/*
 * Defines the common framing for routing-table entries: each subclass supplies a payload, a type
 * byte and a provider code, and writeToStream emits the type, the provider code unless it is 0x30,
 * the payload length through MoreEncoding, then the payload. Two helpers turn comma-separated
 * number strings into arrays for subclass constructors.
 */
package net.rim.protocol.servicebookpusher.packet.hrt;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import net.rim.utility.formatting.MoreEncoding;

public abstract class HRTEntry {
    protected abstract byte[] getDataAsBytes();
    protected abstract Byte getNetworkProviderCode();
    protected abstract Integer getTypeByte();
    public abstract String getName();
    protected abstract void setNetworkProviderCode(Byte networkProviderCode);

    /**
     * Each token goes through Integer.decode and keeps its low eight bits; StringTokenizer drops
     * empty tokens, so "1,,2" gives two values, while a token with spaces throws
     * NumberFormatException.
     */
    protected byte[] toByteArray(String commaSeparatedList) throws NumberFormatException {
        StringTokenizer stringTokenizer = new StringTokenizer(commaSeparatedList, ",");
        byte[] values = new byte[stringTokenizer.countTokens()];
        int index = 0;
        while (stringTokenizer.hasMoreTokens()) {
            String element = stringTokenizer.nextToken();
            try {
                values[index++] = Integer.decode(element).byteValue();
            } catch (NumberFormatException nfe) {
                nfe.fillInStackTrace();
                throw nfe;
            }
        }
        return values;
    }

    /**
     * Same parsing as toByteArray but keeps full int values, e.g. "5,0x100" gives {5, 256}.
     */
    protected int[] toIntegerArray(String commaSeparatedList) throws NumberFormatException {
        StringTokenizer stringTokenizer = new StringTokenizer(commaSeparatedList, ",");
        int[] values = new int[stringTokenizer.countTokens()];
        int index = 0;
        while (stringTokenizer.hasMoreTokens()) {
            String element = stringTokenizer.nextToken();
            try {
                values[index++] = Integer.decode(element).intValue();
            } catch (NumberFormatException nfe) {
                nfe.fillInStackTrace();
                throw nfe;
            }
        }
        return values;
    }
    
    public void writeToStream(OutputStream s) throws IOException {
        try {
            DataOutputStream dos = new DataOutputStream(s);
            byte[] data = getDataAsBytes();
            // A null payload, left by string constructors given null or empty input, skips the
            // entry entirely; the provider code must have been set, since a null code throws and
            // is rethrown as IOException.
            if (data != null) {
                dos.writeByte(getTypeByte().intValue());
                int code = getNetworkProviderCode().intValue();
                if (code != 0x30) {
                    dos.writeByte(code);
                }
                MoreEncoding.writeMoreEncodedNumber(dos, data.length);
                dos.write(data);
            }
        } catch (Throwable t) {
            throw new IOException(t.getMessage());
        }
    }
}
