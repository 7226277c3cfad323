/*
 * Holds an ASN.1 object identifier as its DER content octets, built from given bytes or from
 * dotted decimal text, and turns them back into dotted text. The hash is computed once from the
 * encoding at construction and is reused by equals and hashCode, so the encoding must stay
 * unchanged; getEncoded therefore hands out copies.
 */
package net.rim.ippp.asn.stream;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public final class ObjectIdentifier
{
    private byte[] encoded;
    private int hash;

    /**
     * Keeps the caller's array itself, not a copy.
     */
    public ObjectIdentifier(byte[] encoded)
    {
        if (encoded == null) { throw new IllegalArgumentException(); }

        this.encoded = encoded;
        computeHash();
    }

    public ObjectIdentifier(String oid)
    {
        if ((oid != null) && (oid.length() != 0))
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(16);
            int count = 0;
            int first = 0;
            int code = 0;
            char ch;
            int length = oid.length();

            for (int i = 0; i < length; i++)
            {
                ch = oid.charAt(i);

                // Accumulates the decimal digits of the current component, so "1.2.840" yields 1,
                // 2 and 840.
                if (ch != '.') { code = code * 10 + ch - '0'; }

                if ((ch == '.') || (i == length - 1))
                {
                    count++;

                    if (count == 1)
                    {
                        first = code;
                    }
                    else
                    if (count == 2)
                    {
                        // The first two components share one byte, first * 40 + second, so 1.2
                        // gives 42.
                        baos.write(first * 40 + code);
                    }
                    else    // count >= 3
                    {
                        // Later components are written in base 128, highest group first, with the
                        // top bit set on every byte but the last and leading zero groups skipped,
                        // so 840 gives 86 48.
                        for (int s = 28; s >= 0; s = s - 7)
                        {
                            int b = code >>> s;
                            if ((b != 0) || (s == 0)) { baos.write((b & 0x7f) | (s == 0 ? 0x00 : 0x80)); }
                        }
                    }

                    code = 0;
                }
            }

            encoded = baos.toByteArray();
            computeHash(); 
        }
        else { throw new IllegalArgumentException(); }
    }

    public byte[] getEncoded()
    {
        int length = encoded.length;
        byte[] copy = new byte[length];

        for (int i = 0; i < length; i++)
        {
            copy[i] = encoded[i];
        }

        return (copy);
    }

    public String toString()
    {
        StringBuffer oid = new StringBuffer();
        // Undoes the first-byte packing by dividing by 40, then rebuilds each later component from
        // 7-bit groups up to a byte whose top bit is clear.
        oid.append(encoded[0] / 40);
        oid.append(".");
        int mod = encoded[0] % 40;
        oid.append(mod);
        int val = 0;

        for (int i = 1; i < encoded.length; i++)
        {
            oid.append(".");
            val = 0;

            for (; i < encoded.length; i++)
            {
                val = (val << 7) | (encoded[i] & 0x7f);

                if ((encoded[i] & 0x80) == 0) { break; }
            }

            oid.append(val);
        }

        return (oid.toString());
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof ObjectIdentifier)
        {
            ObjectIdentifier oid = (ObjectIdentifier)obj;
            // Compares the cached hashes before the full byte comparison.
            return ((this.hash == oid.hash) && (Arrays.equals(this.encoded, oid.encoded)));
        }
        else { return (false); }
    }

    private void computeHash()
    {
        hash = HashUtil.hash(encoded);
    }

    public int hashCode()
    {
        return (hash);
    }
}
