package net.rim.protocol.iplayer.thread;

/**
 * The connection monitors that the IP layer registry hands its polled or event driven connections
 * to (see IPLayerRegistry.registerConnectionsMonitor2).
 */
public interface Contact {
}
