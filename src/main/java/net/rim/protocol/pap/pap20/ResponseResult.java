package net.rim.protocol.pap.pap20;

/**
 *  Encapsulates the PPG's checkable response status code to a pushed message.
 */

public interface ResponseResult
{

    /**
     *  @return The value of the field.
     */
    java.lang.String getCode();

    /**
     *  Sets the value of the field.
     */
    void setCode( java.lang.String responseResultCode );

    /**
     *  @return The value of the field.
     */
    java.lang.String getDesc();

    /**
     *  Sets the value of the field.
     */
    void setDesc( java.lang.String responseResultDesc );
}
