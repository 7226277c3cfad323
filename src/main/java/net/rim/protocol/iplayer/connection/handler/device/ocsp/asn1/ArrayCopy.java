/*
 * Copies byte arrays into new arrays, either whole or as a prefix of a requested size.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1;

class ArrayCopy {
    ArrayCopy() {
    }

    public static final byte[] copy(byte[] a) {
        int size = a.length;
        byte[] a2 = new byte[size];
        for (int i = 0; i < size; i++) {
            a2[i] = a[i];
        }
        return a2;
    }

    public static final byte[] copyPrefix(byte[] a, int size) {
        byte[] a2 = new byte[size];
        // The result keeps the requested size, so a shorter source leaves trailing zeros: 3 bytes
        // copied with size 5 give the 3 bytes then 0, 0.
        if (size > a.length) {
            size = a.length;
        }
        for (int i = 0; i < size; i++) {
            a2[i] = a[i];
        }
        return a2;
    }
}
