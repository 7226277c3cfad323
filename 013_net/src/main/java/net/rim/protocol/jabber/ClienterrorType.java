package net.rim.protocol.jabber;

/**
 * Property holder for a client error. Each condition is its own String property with its own
 * getter and setter. So this interface does not stop several conditions being set at once, or none
 * at all; any such rule has to be kept by the implementation or the caller. The text property is a
 * StanzastextType, not a String, so it is set and read as an object. The code property is a signed
 * Java byte, range -128 to 127. Casting a larger int to it wraps: (byte) 200 is -56, and (byte)
 * 300 is 44. A caller reading it as unsigned needs code & 0xFF, which turns -56 back into 200.
 * Nothing above 255 can be recovered this way, because the high bits are already gone after the
 * cast.
 */
public interface ClienterrorType {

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
     * Getter for recipientUnavailable.
     * @return java.lang.String
     */
    public java.lang.String getRecipientUnavailable();

    /**
     * Setter for recipientUnavailable.
     * @param newValue java.lang.String
     */
    public void setRecipientUnavailable(java.lang.String newValue);

    /**
     * Getter for subscriptionRequired.
     * @return java.lang.String
     */
    public java.lang.String getSubscriptionRequired();

    /**
     * Setter for subscriptionRequired.
     * @param newValue java.lang.String
     */
    public void setSubscriptionRequired(java.lang.String newValue);

    /**
     * Getter for jidMalformed.
     * @return java.lang.String
     */
    public java.lang.String getJidMalformed();

    /**
     * Setter for jidMalformed.
     * @param newValue java.lang.String
     */
    public void setJidMalformed(java.lang.String newValue);

    /**
     * Getter for conflict.
     * @return java.lang.String
     */
    public java.lang.String getConflict();

    /**
     * Setter for conflict.
     * @param newValue java.lang.String
     */
    public void setConflict(java.lang.String newValue);

    /**
     * Getter for internalServerError.
     * @return java.lang.String
     */
    public java.lang.String getInternalServerError();

    /**
     * Setter for internalServerError.
     * @param newValue java.lang.String
     */
    public void setInternalServerError(java.lang.String newValue);

    /**
     * Getter for remoteServerNotFound.
     * @return java.lang.String
     */
    public java.lang.String getRemoteServerNotFound();

    /**
     * Setter for remoteServerNotFound.
     * @param newValue java.lang.String
     */
    public void setRemoteServerNotFound(java.lang.String newValue);

    /**
     * Getter for text.
     * @return net.rim.protocol.jabber.StanzastextType
     */
    public net.rim.protocol.jabber.StanzastextType getText();

    /**
     * Setter for text.
     * @param newValue net.rim.protocol.jabber.StanzastextType
     */
    public void setText(net.rim.protocol.jabber.StanzastextType newValue);

    /**
     * Getter for serviceUnavailable.
     * @return java.lang.String
     */
    public java.lang.String getServiceUnavailable();

    /**
     * Setter for serviceUnavailable.
     * @param newValue java.lang.String
     */
    public void setServiceUnavailable(java.lang.String newValue);

    /**
     * Getter for gone.
     * @return java.lang.String
     */
    public java.lang.String getGone();

    /**
     * Setter for gone.
     * @param newValue java.lang.String
     */
    public void setGone(java.lang.String newValue);

    /**
     * Getter for itemNotFound.
     * @return java.lang.String
     */
    public java.lang.String getItemNotFound();

    /**
     * Setter for itemNotFound.
     * @param newValue java.lang.String
     */
    public void setItemNotFound(java.lang.String newValue);

    /**
     * Getter for badRequest.
     * @return java.lang.String
     */
    public java.lang.String getBadRequest();

    /**
     * Setter for badRequest.
     * @param newValue java.lang.String
     */
    public void setBadRequest(java.lang.String newValue);

    /**
     * Getter for registrationRequired.
     * @return java.lang.String
     */
    public java.lang.String getRegistrationRequired();

    /**
     * Setter for registrationRequired.
     * @param newValue java.lang.String
     */
    public void setRegistrationRequired(java.lang.String newValue);

    /**
     * Getter for forbidden.
     * @return java.lang.String
     */
    public java.lang.String getForbidden();

    /**
     * Setter for forbidden.
     * @param newValue java.lang.String
     */
    public void setForbidden(java.lang.String newValue);

    /**
     * Getter for undefinedCondition.
     * @return java.lang.String
     */
    public java.lang.String getUndefinedCondition();

    /**
     * Setter for undefinedCondition.
     * @param newValue java.lang.String
     */
    public void setUndefinedCondition(java.lang.String newValue);

    /**
     * Getter for resourceConstraint.
     * @return java.lang.String
     */
    public java.lang.String getResourceConstraint();

    /**
     * Setter for resourceConstraint.
     * @param newValue java.lang.String
     */
    public void setResourceConstraint(java.lang.String newValue);

    /**
     * Getter for code.
     * @return short
     */
    public short getCode();

    /**
     * Setter for code.
     * @param newValue short
     */
    public void setCode(short newValue);

    /**
     * Getter for featureNotImplemented.
     * @return java.lang.String
     */
    public java.lang.String getFeatureNotImplemented();

    /**
     * Setter for featureNotImplemented.
     * @param newValue java.lang.String
     */
    public void setFeatureNotImplemented(java.lang.String newValue);

    /**
     * Getter for redirect.
     * @return java.lang.String
     */
    public java.lang.String getRedirect();

    /**
     * Setter for redirect.
     * @param newValue java.lang.String
     */
    public void setRedirect(java.lang.String newValue);

    /**
     * Getter for notAllowed.
     * @return java.lang.String
     */
    public java.lang.String getNotAllowed();

    /**
     * Setter for notAllowed.
     * @param newValue java.lang.String
     */
    public void setNotAllowed(java.lang.String newValue);

    /**
     * Getter for unexpectedRequest.
     * @return java.lang.String
     */
    public java.lang.String getUnexpectedRequest();

    /**
     * Setter for unexpectedRequest.
     * @param newValue java.lang.String
     */
    public void setUnexpectedRequest(java.lang.String newValue);

    /**
     * Getter for paymentRequired.
     * @return java.lang.String
     */
    public java.lang.String getPaymentRequired();

    /**
     * Setter for paymentRequired.
     * @param newValue java.lang.String
     */
    public void setPaymentRequired(java.lang.String newValue);

    /**
     * Getter for remoteServerTimeout.
     * @return java.lang.String
     */
    public java.lang.String getRemoteServerTimeout();

    /**
     * Setter for remoteServerTimeout.
     * @param newValue java.lang.String
     */
    public void setRemoteServerTimeout(java.lang.String newValue);

    /**
     * Getter for notAcceptable.
     * @return java.lang.String
     */
    public java.lang.String getNotAcceptable();

    /**
     * Setter for notAcceptable.
     * @param newValue java.lang.String
     */
    public void setNotAcceptable(java.lang.String newValue);
}
