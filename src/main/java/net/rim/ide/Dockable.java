package net.rim.ide;

import java.awt.Dimension;

/**
 * Interface for a component which can be docked.
 */


interface Dockable
{
  //  R E N D E R I N G
  /**
   * Get the size used when docking this component.
   * @return the docking size
   */
  Dimension getDockingSize();
}
