package net.rim.ippp.a.b.g.z.envelope;

/**
 * Base type of the messages handed to a packet's process method.
 */
public class Message {
}
