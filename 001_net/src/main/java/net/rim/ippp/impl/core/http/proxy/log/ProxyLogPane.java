package net.rim.ippp.impl.core.http.proxy.log;

import net.rim.ippp.impl.core.translation.keys.AttributeKeys;

public class ProxyLogPane extends AttributeKeys {

  /**
   * Sanitized once when the class loads, and every log call reuses the result.
   */
  public static final String paneName = ProxyLog.sanitize("HTTPPROXY");
}
