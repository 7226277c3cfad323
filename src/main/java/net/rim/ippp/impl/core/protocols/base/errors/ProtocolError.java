/*
 * Protocol failure that passes its description to ProtocolException and adds no state.
 */
package net.rim.ippp.impl.core.protocols.base.errors;

import net.rim.ippp.proxy.core.bridge.errors.ProtocolException;

public class ProtocolError extends ProtocolException {
    public ProtocolError(final String description) {
        super(description);
    }
}
