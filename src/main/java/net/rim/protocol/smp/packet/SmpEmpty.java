package net.rim.protocol.smp.packet;

/**
 * This is used as a place holder!
 */
public class SmpEmpty extends SmpPacket {

}
