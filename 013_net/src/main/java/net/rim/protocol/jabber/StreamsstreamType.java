package net.rim.protocol.jabber;

import java.math.BigDecimal;
import java.util.List;

/**
 * version is a BigDecimal, so compare it with compareTo, not equals. new
 * BigDecimal("1.0").equals(new BigDecimal("1.00")) is false because equals also compares scale,
 * while compareTo returns 0. messageOrPresenceOrIq is a getter-only raw List.
 */
public interface StreamsstreamType {

    /**
     * Getter for from.
     * @return java.lang.String
     */
    public java.lang.String getFrom();

    /**
     * Setter for from.
     * @param newValue java.lang.String
     */
    public void setFrom(java.lang.String newValue);

    /**
     * Getter for version.
     * @return java.math.BigDecimal
     */
    public BigDecimal getVersion();

    /**
     * Setter for version.
     * @param newValue java.math.BigDecimal
     */
    public void setVersion(BigDecimal newValue);

    /**
     * Getter for lang.
     * @return java.lang.String
     */
    public java.lang.String getLang();

    /**
     * Setter for lang.
     * @param newValue java.lang.String
     */
    public void setLang(java.lang.String newValue);

    /**
     * Getter for error.
     * @return net.rim.protocol.jabber.StreamserrorType
     */
    public net.rim.protocol.jabber.StreamserrorType getError();

    /**
     * Setter for error.
     * @param newValue net.rim.protocol.jabber.StreamserrorType
     */
    public void setError(net.rim.protocol.jabber.StreamserrorType newValue);

    /**
     * Getter for messageOrPresenceOrIq.
     * @return java.util.List
     */
    public List getMessageOrPresenceOrIq();

    /**
     * Getter for to.
     * @return java.lang.String
     */
    public java.lang.String getTo();

    /**
     * Setter for to.
     * @param newValue java.lang.String
     */
    public void setTo(java.lang.String newValue);

    /**
     * Getter for id.
     * @return java.lang.String
     */
    public java.lang.String getId();

    /**
     * Setter for id.
     * @param newValue java.lang.String
     */
    public void setId(java.lang.String newValue);
}
