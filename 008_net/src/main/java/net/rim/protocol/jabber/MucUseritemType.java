/*
 * Declares get and set pairs for affiliation, jid, nick, role, reason and value strings, plus an
 * actor object.
 */
package net.rim.protocol.jabber;

public interface MucUseritemType {
    public String getAffiliation();

    public void setAffiliation(String affiliation);

    public String getJid();

    public void setJid(String jid);

    public String getNick();

    public void setNick(String nick);

    public String getRole();

    public void setRole(String role);

    public String getReason();

    public void setReason(String reason);

    public String getValue();

    public void setValue(String value);

    /**
     * Actor is a nested MucUseractorType holding its own jid and nick, not a plain string.
     */
    public MucUseractorType getActor();

    public void setActor(MucUseractorType actor);

}
