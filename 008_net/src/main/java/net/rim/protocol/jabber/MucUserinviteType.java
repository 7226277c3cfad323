/*
 * Declares get and set pairs for three string properties: jid, from and reason.
 */
package net.rim.protocol.jabber;

public interface MucUserinviteType {
    public String getJid();

    public void setJid(String jid);

    public String getFrom();

    public void setFrom(String from);

    public String getReason();

    public void setReason(String reason);

}
