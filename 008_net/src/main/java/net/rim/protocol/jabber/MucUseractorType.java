/*
 * Declares get and set accessors for two string properties, jid and nick.
 */
package net.rim.protocol.jabber;

public interface MucUseractorType {
    public String getJid();

    public void setJid(String jid);

    public String getNick();

    public void setNick(String nick);

}
