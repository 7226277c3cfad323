package net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Object identifier class for helping deal with OIDs.<br>
 *
 *
 */
public final class ObjectIdentifier {
    /**
     * Holds only the content octets of the OID, with no tag or length bytes.
     */
    private byte[] bytes;
    private int hash;

    /**
     * Takes an ASN.1 encoded OID octet sequence.
     *
     * @param oidOctetSequence
     *          The OID octet sequence
     *
     */
    public ObjectIdentifier(byte[] oidOctetSequence) {
        if (oidOctetSequence == null) {
            throw new IllegalArgumentException();
        }
        bytes = oidOctetSequence;
        computeHash();
    }

    /**
     * Take a string formatted OID that looks like '2.5.30'
     *
     * @param oid
     *          the dotted decimal OID
     */
    public ObjectIdentifier(String oid) {
        if (oid == null || oid.length() == 0) {
            throw new IllegalArgumentException();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(16);
        int b = 0;
        int oc = 0;
        int tempValue = 0;
        int len = oid.length();
        for (int i = 0; i < len; i++) {
            char c = oid.charAt(i);
            if (c != '.') {
                // Accumulates the decimal value of the current arc; it is reset after each arc is
                // emitted.
                tempValue = tempValue * 10 + (c - '0');
            }
            // The last character also closes the final arc, because the string has no trailing
            // dot.
            if (c == '.' || i == len - 1) {
                b += 1;
                if (b == 1) {
                    oc = tempValue;
                } else if (b == 2) {
                    // The first two arcs share one byte: "2.5" gives 2*40+5 = 85.
                    baos.write(oc * 40 + tempValue);
                } else {
                    // Later arcs are written base-128 from bit 28 down, with 0x80 on every byte
                    // but the last, and leading zero groups are dropped. For example, 840 becomes
                    // 0x86 0x48.
                    for (int j = 28; j >= 0; j -= 7) {
                        int k = tempValue >>> j;
                        if (k != 0 || j == 0) {
                            baos.write((k & 0x7f) | (j == 0 ? 0 : 0x80));
                        }
                    }
                }
                tempValue = 0;
            }
        }

        bytes = baos.toByteArray();
        computeHash();
    }

    /**
     * Get the ASN.1 octet sequence. <br>
     *
     * NOTE: This is a clone of the original array to prevent modification.
     *
     * @return a cloned array containing the bytes identifying this OID.
     */
    public byte[] toByteArray() {
        byte[] copy = new byte[bytes.length];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = bytes[i];
        }
        return copy;
    }

    // Javadoc inherited from the super class
    public String toString() {
        StringBuilder oid = new StringBuilder();
        // The first byte splits back into the first two arcs, so 85 becomes "2.5".
        oid.append(bytes[0] / 40);
        oid.append(".");
        oid.append(bytes[0] % 40);

        for (int i = 1; i < bytes.length; i++) {
            oid.append(".");
            int temp = 0;
            while (i < bytes.length) {
                // Collects 7-bit groups until a byte without 0x80 closes the arc.
                temp = (temp << 7) | (bytes[i] & 0x7f);
                if ((bytes[i] & 0x80) == 0)
                    break;
                i += 1;
            }
            oid.append(temp);
        }
        return oid.toString();
    }

    //Javadoc inherited from super class
    public boolean equals(Object object) {
        if (object instanceof ObjectIdentifier) {
            ObjectIdentifier oid = (ObjectIdentifier) object;
            // The cached hashes are compared first as a cheap reject before the full byte
            // comparison.
            return this.hash == oid.hash && Arrays.equals(this.bytes, oid.bytes);
        }
        return false;
    }

    // calculate a hash value for this object, based on the bytes array
    private void computeHash() {
        hash = HashUtil.hash(bytes);
    }

    //Javadoc inherited from super class
    public int hashCode() {
        return hash;
    }
}
