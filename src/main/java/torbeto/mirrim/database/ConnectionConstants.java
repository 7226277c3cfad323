/*
 * Shared millisecond timing values and integer codes for the stages of a connection.
 */
package torbeto.mirrim.database;

public class ConnectionConstants {
    //
    // Class Implementation
    //

    public static int shortDelayMs = 1900;

    /**
     * The delay and timeout fields are not final, so any code can change them at run time for
     * every reader of this class.
     */
    public static int mediumDelayMs = 2000;

    public static int longTimeoutMs = 120000;

    //
    // Data Members
    //

    public static final int stateIdle = 0;
    public static final int stateOpening = 1;
    public static final int stateConnected = 2;
    public static final int stateClosing = 3;
    public static final int stateError = 4;
    public static final int stateDone = 5;
}
