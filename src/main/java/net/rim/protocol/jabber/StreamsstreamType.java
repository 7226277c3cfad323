/*
 * Models a whole stream: the from, to, id and lang strings, a BigDecimal version, typed error and
 * features, and raw lists for stanzas, sasl and tls entries. BigDecimal.equals compares scale too,
 * so 1.0 and 1.00 are unequal under equals; compare versions with compareTo.
 */
package net.rim.protocol.jabber;

import java.math.BigDecimal;
import java.util.List;

public interface StreamsstreamType {


    /**
     * 	String
     */
    public String getFrom();

    /**
     * 	String
     */
    public void setFrom(String value);

    /**
     * Raw List with no setter holding mixed stanza kinds, so readers check each entry's type
     * before casting.
     */
    public List getMessageOrPresenceOrIq();

    /**
     * Raw List with no setter; its entries are untyped at compile time.
     */
    public List getSasl();

    /**
     * 	BigDecimal
     */
    public BigDecimal getVersion();

    /**
     * 	BigDecimal
     */
    public void setVersion(BigDecimal value);

    /**
     * 	String
     */
    public String getLang();

    /**
     * 	String
     */
    public void setLang(String value);

    /**
     * 	net.rim.protocol.jabber.StreamserrorType
     */
    public StreamserrorType getError();

    /**
     * 	net.rim.protocol.jabber.StreamserrorType
     */
    public void setError(StreamserrorType value);

    /**
     * 	String
     */
    public String getTo();

    /**
     * 	String
     */
    public void setTo(String value);

    /**
     * Raw List with no setter, read and changed only through the returned object.
     */
    public List getTls();

    /**
     * 	String
     */
    public String getId();

    /**
     * 	String
     */
    public void setId(String value);

    /**
     * 	net.rim.protocol.jabber.FeaturesType
     */
    public FeaturesType getFeatures();

    /**
     * 	net.rim.protocol.jabber.FeaturesType
     */
    public void setFeatures(FeaturesType value);

}
