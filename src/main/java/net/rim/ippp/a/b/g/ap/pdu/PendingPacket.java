package net.rim.ippp.a.b.g.ap.pdu;

/** A pending packet which has been transmitted, but not yet acked. */
public class PendingPacket extends SmppPacket{
}
