package net.rim.protocol.jabber;

import java.util.List;

/**
 * group is a getter-only raw List, so it cannot be replaced through this interface. subscription
 * and ask are free Strings; this interface checks no allowed values for them.
 */
public interface RosteritemType {

    /**
     * Getter for subscription.
     * @return java.lang.String
     */
    public java.lang.String getSubscription();

    /**
     * Setter for subscription.
     * @param newValue java.lang.String
     */
    public void setSubscription(java.lang.String newValue);

    /**
     * Getter for ask.
     * @return java.lang.String
     */
    public java.lang.String getAsk();

    /**
     * Setter for ask.
     * @param newValue java.lang.String
     */
    public void setAsk(java.lang.String newValue);

    /**
     * Getter for group.
     * @return java.util.List
     */
    public List getGroup();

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
     * Getter for name.
     * @return java.lang.String
     */
    public java.lang.String getName();

    /**
     * Setter for name.
     * @param newValue java.lang.String
     */
    public void setName(java.lang.String newValue);
}
