/*
 * Declares get and set accessors for two string properties, resource and jid.
 */
package net.rim.protocol.jabber;

public interface BindType {
    public String getResource();

    public void setResource(String resource);

    public String getJid();

    public void setJid(String jid);

}
