/*
 * Declares get and set accessors for two string properties, jid and reason.
 */
package net.rim.protocol.jabber;

public interface MucUserdestroyType {
    public String getJid();

    public void setJid(String jid);

    public String getReason();

    public void setReason(String reason);

}
