package net.rim.ide;

import java.awt.Component;
import java.util.EventObject;

/**
 * Events for window closer for the DockablePane class.
 */


public class DockablePaneEvent extends EventObject
{
  private Component _source;
  
  public DockablePaneEvent(DockablePane source)
  {
    // The pane is available through getSource().
    super(source);
  }
}
