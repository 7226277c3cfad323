/*
 * Kinds of push request, PUSH or CANCEL, with int codes 0 and 1 that are sent as a message
 * property.
 */
package net.rim.server.service.push.model;

public enum PushRequestType
{
    PUSH(0), CANCEL(1);

    public static PushRequestType fromName(String name)
    {
        return PushRequestType.valueOf(PushRequestType.class, name);
    }

    private int value;

    private PushRequestType(int value)
    {
        this.value = value;
    }

    public int intValue()
    {
        return this.value;
    }
}
