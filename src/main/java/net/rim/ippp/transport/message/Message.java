package net.rim.ippp.transport.message;

/**
 * Base type of the messages a packet is dispatched with.
 */
public class Message {
}
