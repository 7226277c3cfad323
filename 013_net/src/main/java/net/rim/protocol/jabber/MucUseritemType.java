package net.rim.protocol.jabber;

/**
 * continue is a reserved word in Java, so it can appear only inside the accessor names getContinue
 * and setContinue. An implementation cannot use it as a field name and must name its backing field
 * differently. Every property here is a String except actor, which is a MucUseractorType, so code
 * that copies or compares items must handle actor separately.
 */
public interface MucUseritemType {

    /**
     * Getter for continue.
     * @return java.lang.String
     */
    public java.lang.String getContinue();

    /**
     * Setter for continue.
     * @param newValue java.lang.String
     */
    public void setContinue(java.lang.String newValue);

    /**
     * Getter for jid.
     * @return java.lang.String
     */
    public java.lang.String getJid();

    /**
     * Setter for jid.
     * @param newValue java.lang.String
     */
    public void setJid(java.lang.String newValue);

    /**
     * Getter for affiliation.
     * @return java.lang.String
     */
    public java.lang.String getAffiliation();

    /**
     * Setter for affiliation.
     * @param newValue java.lang.String
     */
    public void setAffiliation(java.lang.String newValue);

    /**
     * Getter for nick.
     * @return java.lang.String
     */
    public java.lang.String getNick();

    /**
     * Setter for nick.
     * @param newValue java.lang.String
     */
    public void setNick(java.lang.String newValue);

    /**
     * Getter for role.
     * @return java.lang.String
     */
    public java.lang.String getRole();

    /**
     * Setter for role.
     * @param newValue java.lang.String
     */
    public void setRole(java.lang.String newValue);

    /**
     * Getter for reason.
     * @return java.lang.String
     */
    public java.lang.String getReason();

    /**
     * Setter for reason.
     * @param newValue java.lang.String
     */
    public void setReason(java.lang.String newValue);

    /**
     * Getter for actor.
     * @return net.rim.protocol.jabber.MucUseractorType
     */
    public net.rim.protocol.jabber.MucUseractorType getActor();

    /**
     * Setter for actor.
     * @param newValue net.rim.protocol.jabber.MucUseractorType
     */
    public void setActor(net.rim.protocol.jabber.MucUseractorType newValue);
}
