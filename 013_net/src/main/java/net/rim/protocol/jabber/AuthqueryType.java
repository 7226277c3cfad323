package net.rim.protocol.jabber;

/**
 * Property holder for the jabber:iq:auth query. All four fields are Strings. The interface sets no
 * rule on which must be present, and none on null.
 */
public interface AuthqueryType {

    /**
     * Getter for resource.
     * @return java.lang.String
     */
    public java.lang.String getResource();

    /**
     * Setter for resource.
     * @param newValue java.lang.String
     */
    public void setResource(java.lang.String newValue);

    /**
     * Getter for password.
     * @return java.lang.String
     */
    public java.lang.String getPassword();

    /**
     * Setter for password.
     * @param newValue java.lang.String
     */
    public void setPassword(java.lang.String newValue);

    /**
     * Getter for digest.
     * @return java.lang.String
     */
    public java.lang.String getDigest();

    /**
     * Setter for digest.
     * @param newValue java.lang.String
     */
    public void setDigest(java.lang.String newValue);

    /**
     * Getter for username.
     * @return java.lang.String
     */
    public java.lang.String getUsername();

    /**
     * Setter for username.
     * @param newValue java.lang.String
     */
    public void setUsername(java.lang.String newValue);
}
