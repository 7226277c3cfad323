/*
 * Declares get/set pairs for one privacy item: string values for iq, type, value, presenceIn,
 * action, presenceOut and message, plus a numeric order.
 */
package net.rim.protocol.jabber;

/**
 * Order is a primitive long, so this interface cannot report an absent order: callers see zero, or
 * whatever the implementation holds, and cannot tell that apart from an order that was never set.
 */
public interface PrivacyitemType {


    /**
     * 	String
     */
    public String getIq();

    /**
     * 	String
     */
    public void setIq(String value);

    /**
     * 	String
     */
    public String getType();

    /**
     * 	String
     */
    public void setType(String value);

    /**
     * 	String
     */
    public String getValue();

    /**
     * 	String
     */
    public void setValue(String value);

    /**
     * 	String
     */
    public String getPresenceIn();

    /**
     * 	String
     */
    public void setPresenceIn(String value);

    /**
     * 	String
     */
    public String getAction();

    /**
     * 	String
     */
    public void setAction(String value);

    /**
     * 	long
     */
    public long getOrder();

    /**
     * 	long
     */
    public void setOrder(long value);

    /**
     * 	String
     */
    public String getPresenceOut();

    /**
     * 	String
     */
    public void setPresenceOut(String value);

    /**
     * 	String
     */
    public String getMessage();

    /**
     * 	String
     */
    public void setMessage(String value);

}
