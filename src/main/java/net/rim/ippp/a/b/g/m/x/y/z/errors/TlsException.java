/*
 * Checked exception, created either bare or with a detail message.
 */
package net.rim.ippp.a.b.g.m.x.y.z.errors;

public class TlsException extends Exception {

    public TlsException() {
        super();
    }

    public TlsException(String s) {
        super(s);
    }
}

// eof
