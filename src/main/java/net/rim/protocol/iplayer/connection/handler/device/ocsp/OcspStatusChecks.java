/*
 * Static helpers that decide whether a status state passes under a mode; the private constructor
 * keeps the class from being instantiated.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

public class OcspStatusChecks
{
  private OcspStatusChecks()
  {
  }

  // Mode 0 accepts only state 1, mode 1 accepts nothing, mode 2 accepts states 0 and 1, any other mode accepts all.
  public static boolean checkState(int state, int mode)
  {
    switch (mode) {
    case 0:
      return state == 1;
    case 1:
      return false;
    case 2:
      return state == 0 || state == 1;
    }
    return true;
  }

  public static boolean checkStateOrder(int state, int mode, int order, int otherOrder)
  {
    // Adds a second way to pass: state equal to mode with order below otherOrder. For example,
    // state 1, mode 1, order 2 and otherOrder 5 pass here even though checkState rejects them.
    return (checkState(state, mode)) || ((state == mode) && (order < otherOrder));
  }
}
