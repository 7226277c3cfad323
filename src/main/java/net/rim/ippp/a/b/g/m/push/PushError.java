/*
 * An I/O exception type for push failures that carries only a message.
 */
package net.rim.ippp.a.b.g.m.push;

import net.rim.ippp.lowerlayer.LowerLayerIOException;

public class PushError extends LowerLayerIOException {
  public PushError(String s) {
    super(s);
  }
}
