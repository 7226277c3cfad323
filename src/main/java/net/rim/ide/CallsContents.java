/*
 * Shows the call stack as a table, one row per frame, with the method name and a line number.
 * updateContents selects each frame in turn with setFrame to read its method and line, then
 * selects the original frame again. This way filling the table leaves the debugger's chosen frame
 * unchanged. A double click makes the clicked frame current and updates the IDE.
 */
package net.rim.ide;

import java.awt.Container;

import javax.swing.JPopupMenu;

import net.rim.tools.compiler.debug.DebugClassType;
import net.rim.tools.compiler.debug.DebugMethod;

class CallsContents extends TableContents {
  // The call stack contents
  String[] _methods;
  /**
   * Runs in parallel with _methods: both arrays are numFrames long and indexed by row.
   */
  String[] _lines;

  // Table constants
  private static final int COL_METHOD = 0;
  private static final int COL_LINE = 1;
  private static final int NUM_COLUMNS = 2;

  public void finalize() throws Throwable {
    super.finalize();
  }

  public CallsContents(Container frame, IDE ide) {
    super(frame, ide, false);
  }

  JPopupMenu popupMenu(int row, int col) throws IDEError {
    _ide.getDebugger().mustBePaused();

    return (defaultPopup("Calls", "ShowSource", row, col));
  }

  int getColumnCount() {
    return (NUM_COLUMNS);
  }

  int getRowCount() {
    return (_methods == null ? 0 : _methods.length);
  }

  String getColumnName(int col) {
    switch (col) {
      case COL_METHOD:
        return (_ide.getResource("CallsMethod"));
      case COL_LINE:
        return (_ide.getResource("CallsLine"));
      default:
        return ("");
    }
  }

  Object getValueAt(int row, int col) {
    switch (col) {
      case COL_METHOD:
        return (_methods[row]);
      case COL_LINE:
        return (_lines[row]);
      default:
        return ("");
    }
  }

  void doubleClick(int index) throws IDEError {
    _ide.getDebugger().mustBePaused();

    // A negative index means no row, so the click is ignored.
    if (index < 0) {
      return;
    }

    if (index > _ide.getDebugAPI().getNumFrames()) {
      return;
    }

    // Makes the clicked frame current and then refreshes the whole IDE for that frame.
    _ide.getDebugAPI().setFrame(index);
    _ide.update();
  }

  void clear() throws IDEError {
    _methods = null;
    _lines = null;

    super.updateContents();
  }

  void updateContents() throws IDEError {
    DebugAPI _debugAPI = _ide.getDebugAPI();

    if (!_debugAPI.isPaused()) {
      return;
    }

    int frame = _debugAPI.getFrame();

    int numFrames = _debugAPI.getNumFrames();

    _methods = new String[numFrames];
    _lines = new String[numFrames];

    // A frame with no method shows its raw address and an empty line.
    for (int i = 0; i < numFrames; i++) {
      _debugAPI.setFrame(i);

      DebugMethod method = _debugAPI.getMethod();

      if (method == null) {
        _methods[i] = _debugAPI.getWhere().toString();
        _lines[i] = "";
      } else {
        DebugClassType cls = _debugAPI.resolveClassType(method.getClassType());

        _debugAPI.getSourceLines(cls);

        // The line shown is one less than getLine returns; for example, 42 is shown as "41".
        int line = _debugAPI.getLine() - 1;

        _methods[i] = cls.getShortName() + "." + method.getDisplayName();
        _lines[i] = Integer.toString(line);
      }
    }

    // Selects the frame that was current before the walk, undoing the setFrame calls in the loop.
    _debugAPI.setFrame(frame);

    super.updateContents();

    // Selects the row of the current frame.
    moveLater(frame, COL_METHOD);
  }
}
