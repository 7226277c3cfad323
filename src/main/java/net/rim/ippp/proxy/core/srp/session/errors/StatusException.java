/*
 * Signals a failed status lookup, passing its message unchanged to ProtocolException.
 */
package net.rim.ippp.proxy.core.srp.session.errors;

import net.rim.ippp.proxy.core.bridge.errors.ProtocolException;

public class StatusException extends ProtocolException
{
    public StatusException(String msg)
    {
        super(msg);
    }
}
