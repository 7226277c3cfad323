package net.rim.ippp.session2.error;

import net.rim.ippp.proxy.core.bridge.errors.ProtocolException;

/**
 * A ProtocolException that carries only its message pattern.
 */
public class ProxyError extends ProtocolException {
  public ProxyError(String pattern) {
    super(pattern);
  }
}
