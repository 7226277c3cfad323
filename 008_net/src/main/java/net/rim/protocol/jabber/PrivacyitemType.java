/*
 * Declares get and set pairs for action, value, type, jid, subscription, group and language
 * strings, plus a numeric order.
 */
package net.rim.protocol.jabber;

public interface PrivacyitemType {
    public String getAction();

    public void setAction(String action);

    public String getValue();

    public void setValue(String value);

    public String getType();

    public void setType(String type);

    public String getJid();

    public void setJid(String jid);

    public String getSubscription();

    public void setSubscription(String subscription);

    /**
     * Order is a long, the only non-string property here, so it holds a number directly and can
     * never be null.
     */
    public long getOrder();

    public void setOrder(long order);

    public String getGroup();

    public void setGroup(String group);

    public String getLang();

    public void setLang(String lang);

}
