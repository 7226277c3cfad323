/*
 * Tags a push error as coming from the application or the transport, each with a fixed int code.
 */
package net.rim.server.service.push.model;

public enum PushErrorSource
{
    APPLICATION(1), TRANSPORT(0);

    public static PushErrorSource fromName(String name)
    {
        return PushErrorSource.valueOf(PushErrorSource.class, name);
    }

    int value;

    PushErrorSource(int value)
    {
        this.value = value;
    }

    public int intValue()
    {
        return value;
    }
}
