package net.rim.protocol.jabber;

import java.util.List;

/**
 * Message stanza holder. getAny and getSubjectOrBodyOrThread have no setters, so those two
 * properties cannot be replaced through this interface, only reached through the List objects they
 * return. Both are raw Lists, so nothing here restricts what they hold; check element types with
 * instanceof before casting.
 */
public interface ClientmessageType {

    /**
     * Getter for type.
     * @return java.lang.String
     */
    public java.lang.String getType();

    /**
     * Setter for type.
     * @param newValue java.lang.String
     */
    public void setType(java.lang.String newValue);

    /**
     * Getter for any.
     * @return java.util.List
     */
    public List getAny();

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
     * @return net.rim.protocol.jabber.ClienterrorType
     */
    public net.rim.protocol.jabber.ClienterrorType getError();

    /**
     * Setter for error.
     * @param newValue net.rim.protocol.jabber.ClienterrorType
     */
    public void setError(net.rim.protocol.jabber.ClienterrorType newValue);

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
     * Getter for subjectOrBodyOrThread.
     * @return java.util.List
     */
    public List getSubjectOrBodyOrThread();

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
