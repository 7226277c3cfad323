package net.rim.protocol.pap.pap20;

/**
 *  Encapsulates a client's response to a PPG result notification.
 */

public interface ResultnotificationResponse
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
    Address getAddress();

    /**
     *  Sets the value of the field.
     */
    void setAddress( Address address );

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
     */
    java.lang.String getDesc();

    /**
     *  Sets the value of the field.
     */
    void setDesc( java.lang.String desc );
}
