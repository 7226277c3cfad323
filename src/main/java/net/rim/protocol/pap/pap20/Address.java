package net.rim.protocol.pap.pap20;

/**
 *  Encapsulates a recipient address.  It has a single value, @address-value.
 */

public interface Address
{

    /**
     *  @return The value of the field.
     */
    java.lang.String getAddressValue();

    /**
     *  Sets the value of the field.
     */
    void setAddressValue( java.lang.String address );
}
