package net.rim.ide;

/**
 * Interface for all DockablePaneListeners.
 */


public interface DockablePaneListener
{
  /**
   * Fired when the pane is being closed.
   */
  public void dockablePaneClosing(DockablePaneEvent evt);
}
