package net.rim.protocol.pap.pap20;

/**
 *  Encapsulates a client capability query response.
 */

public interface CcqResponse
{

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
