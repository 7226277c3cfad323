/*
 * Callbacks a flow-control window uses to report resizes and pause or resume writing.
 */
package net.rim.protocol.im.service.a.b.a.window;

public interface WindowListener
{
  public void onWindowResize(int windowSize);

  public void suspendWrite();

  public void resumeWrite();
}
