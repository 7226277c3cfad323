/*
 * Declares the string attributes of one roster item, among them jid, name, subscription, ask and
 * aliasFor, each with a getter and setter, plus a group collection.
 */
package net.rim.protocol.jabber;

import java.util.List;

/**
 * Every scalar accessor here takes and returns String, so this interface does no parsing or
 * validation of the values.
 */
public interface RosteritemType {


    /**
     * 	String
     */
    public String getJid();

    /**
     * 	String
     */
    public void setJid(String value);

    /**
     * 	String
     */
    public String getW();

    /**
     * 	String
     */
    public void setW(String value);

    /**
     * 	String
     */
    public String getMc();

    /**
     * 	String
     */
    public void setMc(String value);

    /**
     * 	String
     */
    public String getT();

    /**
     * 	String
     */
    public void setT(String value);

    /**
     * 	String
     */
    public String getEmc();

    /**
     * 	String
     */
    public void setEmc(String value);

    /**
     * 	String
     */
    public String getAliasFor();

    /**
     * 	String
     */
    public void setAliasFor(String value);

    /**
     * 	String
     */
    public String getSubscription();

    /**
     * 	String
     */
    public void setSubscription(String value);

    /**
     * 	String
     */
    public String getName();

    /**
     * 	String
     */
    public void setName(String value);

    /**
     * Raw List with no setter; groups are added or removed through the returned list, and its
     * element type is not enforced by the compiler.
     */
    public List getGroup();

    /**
     * 	String
     */
    public String getAsk();

    /**
     * 	String
     */
    public void setAsk(String value);

}
