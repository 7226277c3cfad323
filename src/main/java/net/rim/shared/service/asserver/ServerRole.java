/*
 * Selects the primary or secondary pool; findServer searches primary first.
 */
package net.rim.shared.service.asserver;

enum ServerRole {

    PRIMARY, SECONDARY;

    public static ServerRole fromName(String name) {
        return Enum.valueOf(ServerRole.class, name);
    }
}
