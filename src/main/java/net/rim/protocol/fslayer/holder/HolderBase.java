package net.rim.protocol.fslayer.holder;

import net.rim.protocol.fslayer.connection.Connection;

/**
 * Base of the holders that packets are sent to.
 */
public abstract class HolderBase implements Connection {
}
