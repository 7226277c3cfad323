package net.rim.protocol.jabber;

/**
 * Invitation holder with three String properties. The interface places no rule on which of from,
 * to and reason may be null.
 */
public interface MucUserinviteType {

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
     * Getter for reason.
     * @return java.lang.String
     */
    public java.lang.String getReason();

    /**
     * Setter for reason.
     * @param newValue java.lang.String
     */
    public void setReason(java.lang.String newValue);
}
