package net.rim.http;

/**
 * This represents the current state of our server.
 */
enum ServerState {
    /**
     * The server is stopped.
     */
    STOPPED,

    /**
     * The server is starting.
     */
    STARTING,

    /**
     * We're good to service existing requests with this.
     */
    RUNNING,

    /**
     * The server is stopping.
     */
    STOPPING;

    /**
     * Gets a server state by parsing a string back to form.
     *
     * @param serializedState the state
     * @return the server state
     */
    public static ServerState parse(String serializedState) {
        // Enum.valueOf is case-sensitive. It throws IllegalArgumentException for an unknown name
        // and NullPointerException for null.
        return Enum.valueOf(ServerState.class, serializedState);
    }
}
