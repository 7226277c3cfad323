/*
 * Session states; fromName throws IllegalArgumentException for unknown names.
 */
package net.rim.protocol.srp;

public enum SessionState2
{
    STANDBY, ACTIVE;

    public static SessionState2 fromName(String name) {
        return Enum.valueOf(SessionState2.class, name);
    }
}
