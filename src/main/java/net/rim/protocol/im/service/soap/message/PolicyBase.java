/*
 * Root of the policy classes: each subclass must supply its own log text.
 */
package net.rim.protocol.im.service.soap.message;

import java.io.Serializable;

/**
 * A security policy the gateway keeps: serializable, and printable for the log.
 */
abstract class PolicyBase implements Serializable
{
    public abstract String toLogString();
}
