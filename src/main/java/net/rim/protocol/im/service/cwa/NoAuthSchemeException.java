/*
 * Signals an unsupported authentication challenge as a ProxyException, and always carries the
 * fixed message below.
 */
package net.rim.protocol.im.service.cwa;

import net.rim.protocol.im.service.ocwa.ProxyException;

/**
 * A server or proxy asked for authentication in none of the schemes the gateway knows.
 */
public class NoAuthSchemeException extends ProxyException {

    public NoAuthSchemeException() {
        super("No supported authentication scheme");
    }
}
