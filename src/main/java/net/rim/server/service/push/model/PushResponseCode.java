/*
 * Response codes for push requests, each bound to a fixed four-digit int returned by intValue();
 * fromName looks a constant up by its exact name.
 */
package net.rim.server.service.push.model;

public enum PushResponseCode
{

    OK ( 1000 ),
	
    BAD_REQUEST ( 2000 ),
    PINS_MISSING ( 2002 ),
    DUPLICATE_PUSHID ( 2007 ),
    
    DELIVERY_METHOD_NOT_POSSIBLE ( 3007 ),

    SERVICE_FAILURE ( 4000 ),
	
    MESSAGE_EXPIRED ( 4500 ),
    MESSAGE_FAILED ( 4501 ),
    MESSAGE_PORT_CLOSED( 4502 );

    public static PushResponseCode fromName(String name)
    {
        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException for null.
        return PushResponseCode.valueOf(PushResponseCode.class, name);
    }

    private int value;

    private PushResponseCode(int value)
    {
        this.value = value;
    }

    public int intValue()
    {
        return this.value;
    }
}
