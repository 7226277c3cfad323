package net.rim.protocol.pap.pap20;

/**
 *  Quality of service
 */

public interface QualityOfService
{

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getBearer();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setBearer( java.lang.String bearer );

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getNetwork();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setNetwork( java.lang.String network );

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getBearerRequired();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setBearerRequired( java.lang.String bearerRequired );

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getDeliveryMethod();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setDeliveryMethod( java.lang.String deliveryMethod );

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getPriority();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setPriority( java.lang.String priority );

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getNetworkRequired();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setNetworkRequired( java.lang.String networkRequired );
}
