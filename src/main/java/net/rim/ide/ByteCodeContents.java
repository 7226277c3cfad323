/*
 * Shows the bytecode around the debugger's display location as a two-column table, with an
 * execution icon on each row. updateContents runs only while paused and only when the address has
 * changed. With a method, it loads the method's whole bytecode and builds _byteIndex, which maps
 * each byte offset in the method's scope to a row. With no method, it keeps the current listing if
 * that listing holds the address, and otherwise fetches a new one for the module and IP. It then
 * refreshes the table and moves the cursor to the matching row. Breakpoints are toggled on a
 * chosen row through DebugAPI, and the window manager then refreshes the break display.
 */
package net.rim.ide;

import java.awt.Container;
import java.util.Vector;

import javax.swing.ImageIcon;

import net.rim.tools.compiler.debug.DebugMethod;
import net.rim.tools.compiler.debug.DebugScope;

class ByteCodeContents extends TableContents {
  // Current context
  DebugAddress _where = new DebugAddress(0, 0);
  DebugMethod _method;
  DebugScope _scope;
  Vector _byteCode;
  /**
   * Indexed by IP minus the scope start. It is null when the listing did not come from a whole
   * method.
   */
  int[] _byteIndex;

  // Table constants
  private static final int COL_ADDRESS = 0;
  private static final int COL_INSTRUCTION = 1;
  private static final int NUM_COLUMNS = 2;

  public void finalize() throws Throwable {
    super.finalize();
  }

  public ByteCodeContents(Container frame, IDE ide) {
    super(frame, ide);

  }

  /**
   * Returns null for any row outside the loaded listing.
   */
  DebugByteCodeLine getLine(int row) {
    if (row < 0) {
      return null;
    }
    if (row >= _byteCode.size()) {
      return null;
    }

    return (DebugByteCodeLine) _byteCode.elementAt(row);
  }

  void toggleBreakAtCursor(boolean addRemove) throws IDEError {
    _ide.getDebugger().mustBePaused();
    toggleBreak(_table.getSelectedRow());
  }

  void iconClick(int row) throws IDEError {
    _ide.getDebugger().mustBePaused();
    toggleBreak(row);
  }

  /**
   * Clears an existing code breakpoint at the row's address or sets a new one, then asks the
   * window manager to update the breaks.
   */
  void toggleBreak(int row) throws IDEError {
    _ide.getDebugger().mustBePaused();

    DebugByteCodeLine line = getLine(row);

    if (line == null) {
      _ide.throwError("ErrorNoCodeAtCursor");
    }

    DebugAddress where = line.getWhere();

    if (line == null) {
      _ide.throwError("ErrorNoCodeAtCursor");
    }

    DebugAPI api = _ide.getDebugAPI();

    if (api.isCodeBreakAt(where)) {
      api.clearCodeBreak(where);
    } else {
      api.setCodeBreak(where);
    }

    _ide.getWindowManager().updateBreaks();
  }

  int getColumnCount() {
    return (NUM_COLUMNS);
  }

  int getRowCount() {
    return (_byteCode == null ? 0 : _byteCode.size());
  }

  String getColumnName(int col) {
    switch (col) {
      case COL_ADDRESS:
        return (_ide.getResource("ByteCodeAddress"));
      case COL_INSTRUCTION:
        return (_ide.getResource("ByteCodeInstruction"));
      default:
        return ("");
    }
  }

  Object getValueAt(int row, int col) {
    DebugByteCodeLine line = getLine(row);

    switch (col) {
      case COL_ADDRESS:
        return (line.getWhere());
      case COL_INSTRUCTION:
        return (line.getInstruction());
      default:
        return ("");
    }
  }

  ImageIcon getImage(int i) {
    DebugByteCodeLine line = getLine(i);

    return (_ide.getDebugger().getExecutionIcon(line.getWhere()));
  }

  void clear() throws IDEError {
    _where = new DebugAddress(0, 0);
    _method = null;
    _scope = null;
    _byteCode = null;
    _byteIndex = null;

    super.updateContents();
  }

  void updateContents() throws IDEError {
    if (!_ide.getDebugAPI().isPaused()) {
      return;
    }

    DebugAddress where = _ide.getDebugAPI().getDisplayWhere();

    //Did it really change
    if (_where.equals(where)) {
      return;
    }

    _where = where;

    DebugMethod method = _ide.getDebugAPI().getDisplayMethod();

    // Do we have a different method
    if (method == _method && method != null) {
      //No so nothing much to do.
    } else {
      // Without a method, look for the address in the bytecode already shown
      if (method == null) {
        int i = 0;
        // Searches the current listing in order; on a match the loop stops with i at the matching
        // row.
        for (; _byteCode != null && i < _byteCode.size(); i++) {
          if (getLine(i).getWhere().equals(where)) {
            break;
          }
        }

        // When we don't find it, get some byteCode around the current item
        if (_byteCode == null || i >= _byteCode.size()) {
          // The address was not in the current listing, so it is replaced by a listing fetched for
          // this module and IP. _byteIndex is dropped, so the cursor goes to row 0.
          _byteCode = _ide.getDebugAPI().getByteCode(where.getModule(), where.getIP(), 50);
          _byteIndex = null;
        }
      } else {
        // Get the byte code from the method
        _byteCode = _ide.getDebugAPI().getByteCode(method);
        _scope = method.getScope();

        // Build an index of the byte code
        _byteIndex = new int[_scope.getEnd() - _scope.getStart()];

        // Load the index with IP->index
        for (int i = 0; i < _byteCode.size(); i++) {
          DebugByteCodeLine line = getLine(i);
          // Example: with the scope starting at 100, an instruction at IP 103 in row 2 sets
          // _byteIndex[3] = 2.
          _byteIndex[line.getWhere().getIP() - _scope.getStart()] = i;
        }

        // Fill in the gaps in the index
        int prev = 0;

        for (int i = 0; i < _byteIndex.length; i++) {
          if (_byteIndex[i] == 0) {
            _byteIndex[i] = prev;
          } else {
            prev = _byteIndex[i];
          }
        }
      }

      _method = method;
    }

    // The table is refreshed first, so the row that moveLater targets exists.
    super.updateContents();

    //Move the cursor to the current location
    if (_byteIndex != null) {
      moveLater(_byteIndex[where.getIP() - _scope.getStart()], COL_INSTRUCTION);
    } else {
      moveLater(0, COL_INSTRUCTION);
    }
  }

  DebugAddress getWhere() {
    return (_where);
  }

  /**
   * Returns null when no row is selected, because getLine rejects the row -1.
   */
  DebugAddress getWhereFromCursor() throws IDEError {
    DebugByteCodeLine line = getLine(_table.getSelectedRow());

    if (line == null) {
      return (null);
    }

    return (line.getWhere());
  }
}
