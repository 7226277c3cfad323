/*
 * Holds three watch panes as tabs, each given its own suffix so its settings are stored apart, and
 * sends newly added expressions to whichever tab is currently selected.
 */
package net.rim.ide;

import java.awt.Container;

///////////////////////////////////////////////////////////////////////////////
class WatchContents extends TabbedContents
{
  @Override
  public void finalize() throws Throwable {
    super.finalize();
  }

  public WatchContents(Container frame,IDE ide)
  {
    super(frame,ide);
    addTab("WatchWatch1",new WatchContentsPane(frame,ide,""));
    addTab("WatchWatch2",new WatchContentsPane(frame,ide,"2"));
    addTab("WatchWatch3",new WatchContentsPane(frame,ide,"3"));
  }
  void addExpression(String x)
  {
    ((WatchContentsPane)getSelectedContents()).addExpression(x);
  }

}
