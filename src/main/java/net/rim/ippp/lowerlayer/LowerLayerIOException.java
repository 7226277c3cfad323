/*
 * An IOException subtype that only passes its reason message on to IOException.
 */
package net.rim.ippp.lowerlayer;

import java.io.IOException;

public class LowerLayerIOException extends IOException {
  public LowerLayerIOException(String reason) {
    super(reason);
  }
}
