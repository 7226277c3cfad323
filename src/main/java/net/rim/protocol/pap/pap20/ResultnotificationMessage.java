package net.rim.protocol.pap.pap20;

/**
 *  Submitted by the PPG to the client at the completion of a successful push request or when there is a change in delivery status. In all cases, the client must acknowledge this message by sending a result-notification-response
 */

public interface ResultnotificationMessage
{

    /**
     *  @return The value of the field.
     */
    java.lang.String getPushId();

    /**
     *  Sets the value of the field.
     */
    void setPushId( java.lang.String pushId );

    /**
     *  @return The value of the field.
     */
    java.lang.String getEventTime();

    /**
     *  Sets the value of the field.
     */
    void setEventTime( java.lang.String eventTime );

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getReceivedTime();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setReceivedTime( java.lang.String receivedTime );

    /**
     *  @return The value of the field.
     */
    java.lang.String getSenderAddress();

    /**
     *  Sets the value of the field.
     */
    void setSenderAddress( java.lang.String senderAddress );

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getSenderName();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setSenderName( java.lang.String senderName );

    /**
     *  @return The value of the field.
     */
    Address getAddress();

    /**
     *  Sets the value of the field.
     */
    void setAddress( Address address );

    /**
     *  @return The value of the field.
     */
    java.lang.String getMessageState();

    /**
     *  Sets the value of the field.
     */
    void setMessageState( java.lang.String messageState );

    /**
     *  @return The value of the field.
     */
    java.lang.String getCode();

    /**
     *  Sets the value of the field.
     */
    void setCode( java.lang.String code );

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    QualityOfService getQualityOfService();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setQualityOfService( QualityOfService qualityOfService );

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getDesc();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setDesc( java.lang.String desc );
}
