/*
 * Contract for objects that expose a byte code and report its validity.
 */
package net.rim.ippp.a.b.g.C.x.errors;

public interface ValidatedCode {
    public boolean isValid();

    public byte getCode();
}
