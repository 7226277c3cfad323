/*
 * Declares get and set pairs for three string properties: jid, reason and a plain value.
 */
package net.rim.protocol.jabber;

public interface MucUserdeclineType {
    public String getJid();

    public void setJid(String jid);

    public String getReason();

    public void setReason(String reason);

    public String getValue();

    public void setValue(String value);

}
