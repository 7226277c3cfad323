package net.rim.protocol.pap.pap20;

/**
 *  Encapsulate a client capability query message.
 */

public interface CcqMessage
{

    /**
     *  @return The value of the field.
     */
    java.lang.String getAppId();

    /**
     *  Sets the value of the field.
     */
    void setAppId( java.lang.String appId );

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
    java.lang.String getQueryId();

    /**
     *  Sets the value of the field.
     */
    void setQueryId( java.lang.String queryId );
}
