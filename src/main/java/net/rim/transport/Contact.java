package net.rim.transport;

import java.net.InetAddress;

/**
 * Access filter of a server acceptor: a connection from a blocked address is closed as soon as it
 * is accepted.
 */
public interface Contact
{
    boolean isBlocked(InetAddress address);
}
