/*
 * Declares an SmpPacket subtype that adds no fields or behaviour.
 */
package net.rim.protocol.smp.packet;

public class SmpEmptyPacket extends SmpPacket
{
}
