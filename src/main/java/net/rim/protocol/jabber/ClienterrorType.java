/*
 * Models an error as a type string, a BigInteger code and a StanzastextType text, plus twenty-two
 * String get/set pairs, one for each named condition. There is no single enumerated condition
 * field. A caller working out which condition an error carries has to call the getters one by one,
 * and a caller building an error sets the one condition property it needs.
 */
package net.rim.protocol.jabber;

import java.math.BigInteger;

public interface ClienterrorType {


    /**
     * Type is a plain String, and nothing in this interface limits which values it may hold.
     */
    String getType();

    void setType( String value );

    /**
     * Each condition from here on is a separate String property rather than a value of one shared
     * field.
     */
    String getNotAuthorized();

    void setNotAuthorized( String value );

    String getJidMalformed();

    void setJidMalformed( String value );

    String getSubscriptionRequired();

    void setSubscriptionRequired( String value );

    String getInternalServerError();

    void setInternalServerError( String value );

    String getRemoteServerNotFound();

    void setRemoteServerNotFound( String value );

    String getServiceUnavailable();

    void setServiceUnavailable( String value );

    /**
     * Text is typed as StanzastextType, unlike every other property here, each of which is a
     * String or a BigInteger.
     */
    StanzastextType getText();

    void setText( StanzastextType value );

    String getGone();

    void setGone( String value );

    String getBadRequest();

    void setBadRequest( String value );

    String getForbidden();

    void setForbidden( String value );

    String getRegistrationRequired();

    void setRegistrationRequired( String value );

    String getFeatureNotImplemented();

    void setFeatureNotImplemented( String value );

    /**
     * Code is a BigInteger with no fixed range, so a caller that narrows it to int must handle
     * values outside the int range.
     */
    BigInteger getCode();

    void setCode( BigInteger value );

    String getResourceConstraint();

    void setResourceConstraint( String value );

    String getPaymentRequired();

    void setPaymentRequired( String value );

    String getRecipientUnavailable();

    void setRecipientUnavailable( String value );

    String getConflict();

    void setConflict( String value );

    String getItemNotFound();

    void setItemNotFound( String value );

    String getUndefinedCondition();

    void setUndefinedCondition( String value );

    String getRedirect();

    void setRedirect( String value );

    String getNotAllowed();

    void setNotAllowed( String value );

    String getUnexpectedRequest();

    void setUnexpectedRequest( String value );

    String getNotAcceptable();

    void setNotAcceptable( String value );

    String getRemoteServerTimeout();

    void setRemoteServerTimeout( String value );
}
