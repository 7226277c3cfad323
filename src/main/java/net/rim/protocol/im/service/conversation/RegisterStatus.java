/*
 * Fixed set of named register statuses, each with a numeric code and a description, looked up by
 * name through a static map. Several names can share one code, as EXPIRED and AUTO_OFFLINE both
 * use 107.
 */
package net.rim.protocol.im.service.conversation;

import java.util.HashMap;
import java.util.Map;

public class RegisterStatus
{
    /**
     * Must stay declared above the constants: each constructor puts itself into this map during
     * static initialization, and the map would still be null otherwise.
     */
    private static final Map nameIndex = new HashMap();

    public static final RegisterStatus EXPIRED = new RegisterStatus(
            "Expired", 107, "The user was idle for too long and has been signed out.");

    public static final RegisterStatus AUTO_OFFLINE = new RegisterStatus(
            "AutoOffline", 107, "The user registered with AutoOffline enabled and the auto-offline timeout has expired.");

    public static final RegisterStatus OTHER_SIGNIN = new RegisterStatus(
            "OtherSignin", 104, "The user was logged out because they registered from another client.");

    public static final RegisterStatus SYSTEM_SHUTDOWN = new RegisterStatus(
            "SystemShutdown", 303, "The Messaging service is undergoing maintenance.");

    public static RegisterStatus fromName(String registerStatus)
    {
        RegisterStatus status = (RegisterStatus)nameIndex.get(registerStatus);
        // Unknown names, including null, throw instead of returning null.
        if (status == null)
            throw new IllegalArgumentException("Unrecognized register status: "+registerStatus);
        return status;
    }

    private final int code;
    private final String name;
    private final String description;

    private RegisterStatus(String name, int code, String description)
    {
        this.name = name;
        this.code = code;
        this.description = description;
        nameIndex.put(name, this);
    }

    public int getCode()        { return code; }
    public String getName()     { return name; }
    public String getDescription()  { return description; }
}
