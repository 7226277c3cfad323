/*
 * Shared protocol constants: the version byte written into RECEIVE acknowledgements, a port number
 * and the integer tags; StatusStateRequestCommand takes its command tag from
 * TAG_STATUS_STATE_REQUEST.
 */
package net.rim.protocol.srp;

public class ProtocolConstants2 {
    public final static byte PROTOCOL_VERSION = 1;

    public final static int PORT = 3101;

    public final static int TAG_ONE = 1;
    public final static int TAG_TWO = 2;
    public final static int TAG_STATUS = 32;
    public final static int TAG_STATE = 33;
    public final static int TAG_RESERVED = 34;
    public final static int TAG_STATUS_STATE_REQUEST = 35;
    public final static int TAG_SEND = 36;
    
    public static final int TAG_RECEIVE = 6;
}
