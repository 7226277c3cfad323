/*
 * Declares get and set accessors for a single int status code.
 */
package net.rim.protocol.jabber;

public interface MucUserstatusType {
    public int getCode();

    public void setCode(int code);

}
