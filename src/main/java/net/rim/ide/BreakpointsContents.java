/*
 * Shows the debugger's breakpoints as a table with description, condition, iteration and hits
 * columns, under a toolbar for enabling, disabling or deleting all of them. updateContents
 * snapshots the breakpoints from the debug API into BreakLine rows, and adds hit breakpoints that
 * are no longer current as invalid rows. Each action that changes breakpoints goes through the
 * debug API and then asks the window manager to refresh the breakpoint views. Invalid rows can be
 * viewed but not edited, toggled or deleted. Condition and iteration cells accept edits and drops,
 * and the hits column can be dragged as text.
 */
package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
* Breakpoint selection window
*/
class BreakpointsContents extends TableContents
{
  /** Internally cached current breakpoints */
  BreakLine[] _lines;

  /** Internally cached current breakpoints count */
  int _numBreaks;

  /** The enabled indicator icon */
  private ImageIcon _iconEnabled;

  /** The disabled indicator icon */
  private ImageIcon _iconDisabled;

  /** The invalid indicator icon */
  private ImageIcon _iconInvalid;

  /** Description column index */
  private static final int COL_DESCRIPTION  = 0;

  /** Condition column index */
  private static final int COL_CONDITION  = 1;

  /** Iteration column index */
  private static final int COL_ITERATION = 2;

  /** Hits column index */
  private static final int COL_HITS  = 3;

  /** Number of columns */
  private static final int NUM_COLUMNS = 4;

  /** Drop target row */
  int _dropRow;

  /** Drop target col */
  int _dropCol;

////////////////////////////////////////////////////////////
  class BreakLine
  {
    Break _break;
    /**
     * True when the breakpoint is among the debugger's cached hit breaks.
     */
    boolean _hit;
    /**
     * True for a hit breakpoint that is no longer among the current breakpoints.
     */
    boolean _invalid;
  }

////////////////////////////////////////////////////////////
  public void finalize() throws Throwable
  {
    super.finalize();
  }

////////////////////////////////////////////////////////////
  public BreakpointsContents(Container frame, IDE ide)
  {
    super(frame, ide, true);
    // The base table panel is taken out and placed in the center of a new border-layout panel,
    // with the toolbar above it.
    JPanel oldPanel = replacePanel();
    _panel.setLayout(new BorderLayout());

    JButton deleteAllButton = _ide.makeButton("DeleteAll");
    deleteAllButton.setToolTipText(_ide.getResource("MenuDebugBreakDeleteAllHint"));
    deleteAllButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // IDEError cannot leave actionPerformed, so each button reports it through the IDE
          // instead.
          deleteAll();
        }
        catch (IDEError ie)
        {
          _ide.error(ie);
        }
      }
    });

    JButton enableAllButton = _ide.makeButton("EnableAll");
    enableAllButton.setToolTipText(_ide.getResource("MenuDebugBreakEnableAllHint"));
    enableAllButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          enableAll(true);
        }
        catch (IDEError ie)
        {
          _ide.error(ie);
        }
      }
    });

    JButton disableAllButton = _ide.makeButton("DisableAll");
    disableAllButton.setToolTipText(_ide.getResource("MenuDebugBreakDisableAllHint"));
    disableAllButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          enableAll(false);
        }
        catch (IDEError ie)
        {
          _ide.error(ie);
        }
      }
    });

    JToolBar buttons = new JToolBar();
    buttons.setFloatable(false);
    buttons.add(enableAllButton);
    buttons.add(disableAllButton);
    buttons.add(deleteAllButton);

    _panel.add(buttons, BorderLayout.NORTH);
    _panel.add(oldPanel, BorderLayout.CENTER);

    _iconDisabled = _ide.createImageIcon("disabled.gif");
    _iconEnabled = _ide.createImageIcon("enabled.gif");
    _iconInvalid = _ide.createImageIcon("invalid.gif");
  }

////////////////////////////////////////////////////////////
  BreakLine getBreak(int row)
  {
    // Returns null for rows outside the array.
    if (row<0)
      return null;
    if (row>=_lines.length)
      return null;
    return _lines[row];
  }

////////////////////////////////////////////////////////////
  JPopupMenu popupMenu(int row, int col) throws IDEError
  {
    // No popup appears for row -1, where no row is under the pointer.
    if (row == -1)
      return null;

    Hashtable popupMap = new Hashtable();
    popupMap.put("PopupBreakpointsDelete", new PopupAction() {void doit() throws IDEError {deleteItem();}});
    popupMap.put("PopupBreakpointsDeleteAll", new PopupAction() {void doit() throws IDEError {deleteAll();}});
    popupMap.put("PopupBreakpointsShowSource", new PopupAction() {void doit() throws IDEError {showSource(getSelectedRow());}});
    return _ide.getMenu().createPopup("Breakpoints", popupMap);
  }

////////////////////////////////////////////////////////////
  void enableAll(boolean enabled) throws IDEError
  {
    // The change is made in the debug API first; updateBreaks then refreshes the views, including
    // this table.
    _ide.getDebugAPI().breakEnableAll(enabled);
    _ide.getWindowManager().updateBreaks();
  }

////////////////////////////////////////////////////////////
  boolean deleteAll() throws IDEError
  {
    _ide.getDebugAPI().breakDeleteAll();
    _ide.getWindowManager().updateBreaks();
    return true;
  }

////////////////////////////////////////////////////////////
  void doubleClick(int row) throws IDEError
  {
    // Only a double-click in the description column jumps to the source; other columns do nothing
    // here.
    if (_table.getSelectedColumn()==COL_DESCRIPTION)
      showSource(row);
  }

////////////////////////////////////////////////////////////
  private void showSource(int row) throws IDEError
  {
    BreakLine line = getBreak(row);
    if (line==null)
      return;
    Break brk = line._break;
    // Source breakpoints clear their moved flag, which drops the red highlight in getBackground,
    // and then show their line; watch breakpoints add a watch on their reference in hex form.
    if (brk instanceof SourceBreak)
    {
      SourceBreak sb = (SourceBreak)brk;
      sb.setMoved(false);
      _ide.showCodeAt(sb.getLine());
    }
    else if (brk instanceof WatchBreak)
    {
      _ide.getDebugger().addWatchExpression(Util.hexRef(((WatchBreak)brk).getRef()));
    }
  }

  ////////////////////////////////////////////////////////////
  void deleteItem(int row) throws IDEError
  {
    BreakLine brk = getBreak(row);
    // Invalid rows are skipped, as their breakpoints are no longer among the current ones.
    if (brk==null || brk._invalid)
      return;

    _ide.getDebugAPI().clearBreak(brk._break);
    _ide.getWindowManager().updateBreaks();
  }

////////////////////////////////////////////////////////////
  int getColumnCount()
  {
    return NUM_COLUMNS;
  }

////////////////////////////////////////////////////////////
  int getRowCount()
  {
    return _numBreaks;
  }

  ////////////////////////////////////////////////////////////
  String getColumnName(int col)
  {
    switch(col)
    {
      case COL_DESCRIPTION:
        return _ide.getResource("BreakpointsDescription");
      case COL_CONDITION:
        return _ide.getResource("BreakpointsCondition");
      case COL_ITERATION:
        return _ide.getResource("BreakpointsIteration");
      case COL_HITS:
        return _ide.getResource("BreakpointsHits");
    }
    return "";
  }

////////////////////////////////////////////////////////////
  Object getValueAt(int row, int col)
  {
    BreakLine line = getBreak(row);
    Break brk = line._break;
    switch(col)
    {
      case COL_DESCRIPTION:
        return brk.getDescription(_ide.getDebugAPI());
      case COL_CONDITION:
        // A missing condition shows as an empty cell.
        return brk.getCondition()==null ? "" : brk.getCondition();
      case COL_ITERATION:
        return Integer.toString(brk.getCount());
      case COL_HITS:
        return Integer.toString(brk.getHits());
    }
    return "";
  }

  ////////////////////////////////////////////////////////////
  String getToolTip(int row, int col)
  {
    if (col==COL_DESCRIPTION)
    {
      BreakLine brk = getBreak(row);
      // The description column's tooltip uses the long description; other columns repeat the cell
      // text.
      return brk._break.getLongDescription(_ide.getDebugAPI());
    }
    return getValueAt(row, col).toString();
  }

  /////////////////////////////////////////////////////////////////////////////
  boolean isCellEditable(int row, int col)
  {
    BreakLine brk = getBreak(row);
    return brk!=null
        && !brk._invalid
        && (col == COL_ITERATION || col == COL_CONDITION);
  }

////////////////////////////////////////////////////////////
  ImageIcon getImage(int i)
  {
    BreakLine brk = getBreak(i);
    // The invalid state takes precedence over the enabled state.
    if (brk._invalid)
      return _iconInvalid;
    return brk._break.getEnabled() ? _iconEnabled : _iconDisabled;
  }

  /////////////////////////////////////////////////////////////////////////////
  void setValueAt(Object newValue, int row, int col)
  {
    BreakLine line = getBreak(row);
    if (line == null)
      return;
    if (line._invalid)
      return;

    Break brk = line._break;
    String str = newValue.toString();
    switch(col)
    {
      case COL_CONDITION:
        // Empty text clears the condition; switching to a different condition resets the hits and
        // count inside Break.setCondition.
        brk.setCondition(str.length()==0 ? null : str);
        break;

      case COL_ITERATION:
        try
        {
          // Empty text sets the count to 0, which makes the breakpoint stop on every hit; text
          // that is not a number shows an error and keeps the old count.
          brk.setCount(str.length()==0 ? 0 : Integer.parseInt(str));
        }
        catch (NumberFormatException e)
        {
          _ide.error("ErrorBreakDialogIterationNotInt");
        }
        break;
    }
  }

////////////////////////////////////////////////////////////
  void iconClick(int i) throws IDEError
  {
    BreakLine line = getBreak(i);
    if (line==null || line._invalid)
      return;
    Break brk = line._break;

    // The toggle goes through the debug API rather than Break.setEnabled, and then every
    // breakpoint view is refreshed.
    _ide.getDebugAPI().toggleEnabled(brk);
    _ide.getWindowManager().updateBreaks();
  }

////////////////////////////////////////////////////////////
  Color getBackground(int row, int col)
  {
    BreakLine line = getBreak(row);
    if (line!=null)
    {
      // A hit row is yellow even when its source line has moved; moved source breakpoints that
      // were not hit are red.
      if (line._hit)
        return Color.yellow;
      if (line._break instanceof SourceBreak && ((SourceBreak)line._break).getMoved())
        return Color.red;
    }
    return super.getBackground(row, col);
  }

////////////////////////////////////////////////////////////
  void clear() throws IDEError
  {
    // Clearing only rebuilds from the debug API, because the breakpoints live there and not in
    // this table.
    updateContents();
  }

////////////////////////////////////////////////////////////
  void updateContents() throws IDEError
  {
    // Fill in the currently existing breakpoints
    DebugAPI _debugAPI = _ide.getDebugAPI();
    Vector breaks = _debugAPI.getBreaks();
    // Hit breaks that are no longer among the current breakpoints are shown as invalid
    Vector hitBreaks = _debugAPI.getCachedHitBreaks();
    // Sized for the case where no hit break is current. For example, breaks A and B with hit
    // breaks B and C give rows A, B (hit) and C (hit, invalid): three rows in an array of four.
    _lines = new BreakLine[breaks.size() + hitBreaks.size()];
    _numBreaks = 0;

    for (int i=0; i<breaks.size(); i++)
    {
      int idx = _numBreaks++;
      _lines[idx] = new BreakLine();
      _lines[idx]._break = (Break)breaks.elementAt(i);
    }
    for (int i=0; i<hitBreaks.size(); i++)
    {
      // indexOf gives a hit break's row directly, because the current breaks fill the first slots
      // in the same order.
      int idx = breaks.indexOf(hitBreaks.elementAt(i));
      if (idx == -1)
      {
        idx = _numBreaks++;
        _lines[idx] = new BreakLine();
        _lines[idx]._break = (Break)hitBreaks.elementAt(i);
        _lines[idx]._invalid = true;
      }
      _lines[idx]._hit = true;
    }

    // The base refresh runs only after _lines and _numBreaks are filled.
    super.updateContents();
  }

  /////////////////////////////////////////////////////////////////////////////
  boolean isDragSource()
  {
    return true;
  }

  /////////////////////////////////////////////////////////////////////////////
  String getDragItem()
  {
    int col = _table.getSelectedColumn();
    // The hits column drags its number as text; other columns use the base behavior.
    if (col != COL_HITS)
      return super.getDragItem();

    int row = _table.getSelectedRow();
    return getValueAt(row, col).toString();
  }

  /////////////////////////////////////////////////////////////////////////////
  boolean canDropAt(int row, int col)
  {
    if (row == -1)
      return false;
    // Only condition and iteration cells accept drops; the target is kept for itemDropped.
    if (col != COL_ITERATION && col != COL_CONDITION)
      return false;

    _dropCol = col;
    _dropRow = row;
    return true;
  }

  /////////////////////////////////////////////////////////////////////////////
  void itemDropped(String s)
  {
    // Drops reuse setValueAt, so empty, invalid-row and non-numeric input behave as they do when
    // editing.
    setValueAt(s, _dropRow, _dropCol);
    update();
  }

  /////////////////////////////////////////////////////////////////////////////
  boolean isDropTarget()
  {
    return true;
  }
}
