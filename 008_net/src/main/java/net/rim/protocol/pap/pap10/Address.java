/*
 * Declares a read-write string value for an address.
 */
package net.rim.protocol.pap.pap10;

public interface Address {
    String getValue();

    void setValue(String value);
}
