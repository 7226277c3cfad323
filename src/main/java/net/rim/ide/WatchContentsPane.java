/*
 * Shows a user-edited list of expression strings, evaluating each one when the contents are
 * rebuilt while the debugger is paused. Expressions arrive through the popup's add action, in-cell
 * editing, paste, drag-and-drop and WatchContents, and each change refreshes the view. The list is
 * saved and restored under the settings name plus this pane's suffix, so the three watch tabs keep
 * separate lists.
 */
package net.rim.ide;

import java.awt.Container;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPopupMenu;

///////////////////////////////////////////////////////////////////////////////
class WatchContentsPane extends VarContents
{
  private Vector _expressions = new Vector();
  private String _suffix;

  WatchContentsPane(Container frame,IDE ide,String suffix)
  {
    super(frame,ide);
    _suffix = suffix;
  }

  /**
   * Adds the add, delete and delete-all watch actions after a separator on top of the superclass
   * popup, and returns null when the superclass builds no popup.
   */
  JPopupMenu popupMenu(int row,int col) throws IDEError
  {
    _ide.getDebugger().mustBePaused();
    JPopupMenu popup = super.popupMenu(row,col);
    if (popup == null)return null;

    Hashtable popupMap = new Hashtable();
    popupMap.put("PopupWatchAdd",new WindowContents.PopupAction(){void doit() throws IDEError{addWatch();}});
    popupMap.put("PopupWatchDelete",new WindowContents.PopupAction(){void doit() throws IDEError{deleteItem();}});
    popupMap.put("PopupWatchDeleteAll",new WindowContents.PopupAction(){void doit() throws IDEError{deleteAll();}});

    popup.addSeparator();

    return _ide.getMenu().addPopupItems(popup,"Watch",popupMap);
  }

  boolean addWatch() throws IDEError
  {
    _ide.getDebugger().mustBePaused();

    String expr = _ide.ask("TitleEvalDialog");
    // A null answer is treated as a cancel: nothing is added, but the action still reports
    // success.
    if (expr == null) {return true;}

    addExpression(expr);
    update();
    activated();

    return true;
  }

  void deleteItem(int row) throws IDEError
  {
    _ide.getDebugger().mustBePaused();

    // Rows that are not expression roots give -1, and the trailing blank row gives an index equal
    // to the list size, so both are ignored.
    int index = getRootIndex(row);
    if (index == -1)return;
    if (index >= _expressions.size())return;
    _expressions.removeElementAt(index);
    update();
  }

  boolean deleteAll() throws IDEError
  {
    _expressions.removeAllElements();
    update();
    return true;
  }

  boolean isCellEditable (int row, int col)
  {
    if (col == 0 && isRootLine(row))return true;
    return super.isCellEditable(row,col);
  }

  void setValueAt(Object newValue, int row, int col)
  {
    try {
      _ide.getDebugger().mustBePaused();
      // Column 0 edits the expression text. An index at or past the list size is the trailing
      // blank row, so text typed there is appended as a new expression, while clearing an existing
      // expression to blank removes it.
      if (col == 0) {
        int index = getRootIndex(row);
        String newExpr = newValue.toString().trim();
        if (index >= _expressions.size()) {
          _expressions.addElement(newExpr);
        } else {
          if (newExpr.length() == 0) 
            _expressions.removeElementAt(index);
          else 
            _expressions.setElementAt(newExpr,index);
        }
      } else {
        super.setValueAt(newValue,row,col);
      }
      _ide.getWindowManager().updateData();
    } catch (IDEError e) {
      _ide.error (e);
    }
  }

  void addExpression(String x) { _expressions.addElement(x); }

  void clear() throws IDEError
  {
    // Calls the superclass version directly, skipping the expression evaluation below while
    // leaving the stored expressions untouched.
    super.updateContents();
  }

  void updateContents() throws IDEError
  {
    if (!_ide.getDebugAPI().isPaused())return;

    startUpdate();

    // Each expression is evaluated on its own, and a failure shows the error text in place of a
    // value, so one bad expression does not stop the rest from being listed.
    for (int i=0;i<_expressions.size();i++) {
      String expr = (String)_expressions.elementAt(i);
      try {
        DebugExpression x = new DebugExpression(_ide,expr,null);
        DebugValue v = x.getValue();
        addLine(3,true,i,0,0,0,null,0,expr,expr,x.getType(),v);
      } catch (IDEError e) {
        addLine(5,false,i,0,0,0, null,0,expr,expr,null,e.toString());
      }
    }

    // An empty row indexed one past the last expression is always added, giving the user a place
    // to type a new expression.
    addLine(5,false,_expressions.size(),0,0,0,null,0,"","",null,"");

    endUpdate();
  }

  void saveSettings(String name)
  {
    name += _suffix;
    _ide.getProperties().putStringVectorProperty(name + "Expressions",_expressions);
    super.saveSettings(name);
  }
  void restoreSettings(String name)
  {
    name += _suffix;
    super.restoreSettings(name);
    _expressions = _ide.getProperties().getStringVectorProperty(name+"Expressions");
  }

  boolean canPaste() { return true; }

  void paste() throws IDEError
  {
    String str = _ide.fromClipboard();
    // An empty clipboard only sounds an error tone.
    if (str.length() == 0) { Util.errorTone(); return; }
    addExpression(str);
    update();
    activated();
  }

  void itemDropped(String s)
  {
    addExpression(s);
    update();
  }

  boolean isDropTarget() { return true; }
}
