package net.rim.protocol.pap.pap20;

/**
 *  Encapsulates the client's response to specifying that the client received a bad PAP request message.
 */

public interface BadmessageResponse
{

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

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getBadMessageFragment();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setBadMessageFragment( java.lang.String badMessageFragment );
}
