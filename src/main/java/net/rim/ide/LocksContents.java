/*
 * Lists the monitor locks reported by the debugger as reference rows, one per lock, refreshed only
 * while the debugged program is paused.
 */
package net.rim.ide;

import java.awt.Container;

//===========================================
//
// This class displays contents of the Locks window
//===========================================

class LocksContents extends VarContents implements VMConst {

  /**
   * Replaced on each paused update; left unchanged while the program runs.
   */
  int[] _monitors;

  //===========================================
  public void finalize() throws Throwable {
    super.finalize();
  }

  //===========================================
  // CONSTRUCTOR
  //===========================================

  public LocksContents(Container frame, IDE ide) {
    super(frame, ide);
  }

  //===========================================

  String getVarName() {
    return _ide.getResource("LocksVarName");
  }

  //===========================================

  void updateContents() throws IDEError {
    if (!_ide.getDebugAPI().isPaused()) {
      return;
    }
    startUpdate();
    _monitors = _ide.getDebugAPI().getLocks();
    for (int i = 0; i < _monitors.length; i++) {
      int monitor = _monitors[i];
      // Each row shows the monitor's hex reference and is keyed by its position in the array.
      addRefExpression(true, 0, i, Util.hexRef(monitor), monitor, null);
    }
    // The title shows how many locks were found.
    setTitle("TitleLocksUpdate", "" + _monitors.length);
    endUpdate();
  }
}
