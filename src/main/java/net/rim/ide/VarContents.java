/*
 * Builds and keeps the rows of a debugger variable table. An update calls startUpdate, then
 * subclass code calls addLine for each root value, then endUpdate refreshes the table. addLine
 * appends a Line and, when that line's expansion key is in the expansion table, adds child rows
 * for fields, super parts, synchronization info and array elements or ranges. Values are stored by
 * expression for each run generation and compared with the previous generation to highlight
 * changes. Popup actions, cell edits, tooltips and dragging all map the selected row back to its
 * Line and act through the debugger API.
 */
package net.rim.ide;

import java.awt.Color;
import java.awt.Container;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

import net.rim.tools.compiler.debug.DebugArrayType;
import net.rim.tools.compiler.debug.DebugBaseType;
import net.rim.tools.compiler.debug.DebugClassType;
import net.rim.tools.compiler.debug.DebugField;
import net.rim.tools.compiler.debug.DebugMethod;
import net.rim.tools.compiler.debug.DebugType;

/**
 * This class implements abstract methods and contains functionality
 * common to Local Variable view, Watch view, and all contents views.
 */
abstract class VarContents extends TableContents implements VMConst
{
   /**
    * A line of a Contents display.
    */
   protected class Line
   {
      /** the expression this line represents */
      String       parseableExpr;
      
      /** the name shown in the Name column */
      String       displayName;
      
      /** the value shown in the Value column */
      Object       value;
      
      /**
       * Resolved type of the value; for a non-null object reference addLine replaces the declared
       * type with the object's runtime type, except on "super" lines.
       */
      DebugType    type;
      /**
       * One of the three shared icons; popupMenu compares it by identity with the plus and minus
       * icons to decide whether Expand or Collapse applies.
       */
      ImageIcon    icon;
      /**
       * One of the enumerated line types below; setValueAt and isCellEditable switch on it.
       */
      int          lineType;
      /**
       * Local slot for locals, field offset for fields, element index for elements, and first
       * index for array ranges.
       */
      int          offset;
      /**
       * Last index of an array range; zero for the other line kinds.
       */
      int          endOffset;
      /**
       * Containing object or array that offset applies to; zero for lines added by
       * addRefExpression, which keeps break-on-write away from them.
       */
      int          ref;
      /**
       * Reference the value itself points to; set only when addLine meets a non-zero reference,
       * and zero otherwise.
       */
      int          refValue;
      /**
       * Null for root lines; getRoot follows this chain up to the root.
       */
      Line         parent;
      /**
       * Root index given to addLine and passed unchanged to every descendant, so getRootIndex can
       * read it from the root.
       */
      int          index;
      /**
       * Nesting depth, 0 for roots; it is part of the expansion key and gives four blanks per
       * level in the name column.
       */
      int          indent;
      /**
       * Drawn in red by getForeground.
       */
      boolean      hilight;
      /**
       * Filled from DisplayLine.setSize in addLine's finally block.
       */
      int          size;

      // set when a string is truncated
      boolean      stringTruncated;
      // set when a string can be displayed
      boolean      canShowAsString;

      /**
       * Key under which this line's open state is kept in _expansions and its string display in
       * _asString.
       */
      String getExpansionName() 
      { 
         return VarContents.this.getExpansionName(parseableExpr, indent);   
      }
   }
   
   /**
    * Rebuilt from scratch by startUpdate; null before the first update and after clear, which
    * getLine and getRowCount treat as an empty table.
    */
   private Vector _lines;     // the lines that are currently displayed     
   private static final int MAX_LINES_OPENED = 1000;
   
   /**
    * Enumerated line types
    */
   protected final static int LOCAL = 0;
   protected final static int OBJECT_FIELD = 1;
   protected final static int ARRAY_ELEMENT = 2;
   protected final static int EXPRESSION = 3;
   protected final static int STATIC = 4;
   protected static final int ERROR = 5;
   /**
    * ARRAY_RANGE rows stand for a span of indices of a large array; getName strips their
    * subscripts and break-on-write refuses them.
    */
   protected final static int ARRAY_RANGE = 6;
   
   // separator string used in contents display 
   static final String SEPARATOR_STRING = ": ";

   /**
    * Groups digits in threes, so 1234567 is shown as "1,234,567" by showSize.
    */
   private static DecimalFormat _commaFormat = new DecimalFormat("###,###,###,###");
   
   // quick access to frequently displayed icons
   private ImageIcon    _iconNone;
   /**
    * Icons are fetched once so that identity comparisons against line.icon hold for every line.
    */
   private ImageIcon    _iconPlus;
   private ImageIcon    _iconMinus;
   
   /**
    * Thread status texts from resources; the ones naming an object or thread are templates filled
    * by Util.subst with a hex reference.
    */
   String _running;
   String _sleeping;
   String _deadlocked;
   String _waiting;
   String _dead;
   String _waitingToEnter;
   String _waitingToEnterObject;
   String _waitingObject;
   String _ownsObject;
   String _ownedBy;
   String _waitingThread;
   String _synchingThread; 
   String _pendingInterrupt;
   String _interrupted;

   /**
    * Column indices
    */
   protected static final int COL_NAME = 0;
   protected static final int COL_VALUE = 1;
   protected static final int COL_TYPE = 2;
   protected static final int COL_SIZE = 3;
   protected static final int NUM_COLUMNS = 3;
   
   // private functions
   private String getExpansionName(String name) 
   { 
      return getExpansionName(name, 0);   
   }
   /**
    * Joins the expression and the indent, so "a.b" at indent 2 gives the key "a.b>>2"; the same
    * expression open at two depths is tracked twice.
    */
   private String getExpansionName(String name, int indent) 
   {
      StringBuffer sb = new StringBuffer(name);
      sb.append(">>");
      sb.append(indent);
      return sb.toString();   
   }
   
   /**
    * Set of expansion keys, each mapped to itself, for lines the user opened; it survives updates
    * and is saved and restored with the settings.
    */
   private Hashtable  _expansions = new Hashtable();

   // expansion names of lines that should be displayed as full strings
   private Hashtable  _asString = new Hashtable();
                               
   // values from the previous run generation
   private Hashtable _oldValues;

   // values from the current run generation
   private Hashtable _newValues;
   
   /**
    * Run generation last seen by startUpdate; a change rotates _newValues into _oldValues.
    */
   private int       _oldGeneration;
   /**
    * Method key from the last generation change, used to tell a step within one method from
    * arriving in another.
    */
   private String    _lastMethod;
   private boolean   _firstUpdateAfterRun;
   /**
    * Sentinel put in _oldValues for an expression that first appeared after a step, so it stays
    * highlighted on later updates of the same generation.
    */
   private Object    _wasAdded = new Object();
   private boolean   _allowExpensiveOperations;
   /**
    * When false, addLine queries process and thread state for every object instead of first
    * checking bits from getRefInfoEx.
    */
   private boolean   _hasRefInfoEx;
   /**
    * These four flags are copied from the properties at each startUpdate and read by addLine
    * during that update.
    */
   private boolean   _expandArrays;
   private boolean   _showWholeStrings;
   private boolean   _dontDisplayArraysAsString;
   private boolean   _showSuper;
   /**
    * Object reference whose lines are highlighted; zero means none.
    */
   private int       _hiliteRef;
   
	/**
    * Constructor
    */
   public VarContents( Container frame, IDE ide )
   {
      super( frame, ide );

      _iconNone = _ide.getNoIcon();
      _iconPlus = _ide.getPlusIcon();
      _iconMinus = _ide.getMinusIcon();
      
      _oldValues = new Hashtable();
      _newValues = new Hashtable();
      
      _running = ide.getResource("VarThreadRunning");
      _sleeping = ide.getResource("VarThreadSleeping");
      _deadlocked = ide.getResource("VarThreadDeadlocked");
      _waiting = ide.getResource("VarThreadWaiting");
      _dead = ide.getResource("VarThreadDead");
      _waitingToEnter = ide.getResource("VarThreadWaitingToEnter");
      _waitingToEnterObject = ide.getResource("VarThreadWaitingToEnterObject");
      _waitingObject = _ide.getResource("VarThreadWaitingObject");
      _ownsObject = _ide.getResource("VarThreadOwnsObject");
      _ownedBy = ide.getResource("VarThreadOwnedBy");
      _waitingThread = ide.getResource("VarThreadWaitingThread");
      _synchingThread = ide.getResource("VarThreadSynchingThread");
      _pendingInterrupt = ide.getResource("VarThreadPendingInterrupt");
      _interrupted = ide.getResource("VarThreadInterrupted");
      
      // The answer is taken once here, so later changes in what a subclass would return have no
      // effect on this view.
      _allowExpensiveOperations = allowExpensiveOperations();
      _hasRefInfoEx = _ide.getDebugAPI().hasRefInfoEx();
      
   }
   
   // sets a ref to hilight
   void setHilightRef(int ref)
   {
      // Takes effect on the next update, when addLine compares each referenced object with it
      // through sameRef.
      _hiliteRef = ref;
   }

   
   /*
    * Returns true if it is ok to call expensive debugger operations
    * such as getObjectWaiters() or getFullStringValue().
    * Subclasses may override this.
    */
   protected boolean allowExpensiveOperations() 
   { 
      return true;   
   }
   
   /**
    * Helper method for arrays
    */
   void saveArrayAsFile(Line line) throws IDEError
   {
      // Writes the whole array, one element's toString per line, even when the row is a range; it
      // casts line.type, so it needs an array line, which is the only kind for which popupMenu
      // fills in this item.
      File f = _ide.getFileChooser().chooseFile("*.txt", _ide.getResource("TitleSaveAs"), 
                                                "saveAs", 
                                                null, 2 );
      // A cancelled chooser, a file that cannot be created or a stream that cannot be opened ends
      // the save with no message.
      if (f == null) return;
      if (!_ide.createFile(f)) return;
      
      PrintStream out;
      try {out = new PrintStream(new FileOutputStream(f));}
      catch (FileNotFoundException fnfe) {return;}

      int ref = line.refValue;
      DebugArrayType at = (DebugArrayType)line.type;
      DebugAPI debugAPI = _ide.getDebugAPI();
      int size = at.getSize();
      for (int i = 0; i < size; i++)
      {
         DebugValue v = debugAPI.getArrayElement(ref, i);
         out.println(v.toString());
      }
      out.flush();
      out.close();
   }
   
   /**
    * Displays a popup menu reflecting the contents of the 
    * row that was selected.
    */
   JPopupMenu popupMenu(int row, int col) throws IDEError
   {
      // menuParms gives each item key the selected expression's name where the item applies and an
      // empty string otherwise; createPopup gets these with the action map and the alternate item
      // keys.
      _ide.getDebugger().mustBePaused();
      
      // Held final so the save-array action works on the line of this row, while the other actions
      // read the table's selected row when run.
      final Line line = getLine(row);
      if (line == null) return null;
      
      Hashtable alternateMenuItems = new Hashtable();
      Hashtable alternateMenuTitles = new Hashtable();

      String name = line == null ? "" : getName(line);

      Hashtable menuParms = new Hashtable();

      menuParms.put("PopupVarWatch", name);
      menuParms.put("PopupVarBreakWrite", "");

      Line parent = line.parent;
	  	// Break-on-write needs a field or element: a parent that is an object or array, a non-zero
	  	// containing reference, and not a range row; breakOnWrite applies the same test.
	  	if (parent != null && line.lineType != ARRAY_RANGE && line.ref != 0)
      {
         // local variables cannot be broken on
			if (parent.type instanceof DebugClassType || parent.type instanceof DebugArrayType)
				menuParms.put("PopupVarBreakWrite", name);
      }

      // save array as a file
      if (line != null && (line.type instanceof DebugArrayType))
      {
         DebugArrayType at = (DebugArrayType)line.type;
         menuParms.put("PopupVarSaveArrayAsFile", Util.hexRef(line.refValue));
      }
      else
      {
         menuParms.put("PopupVarSaveArrayAsFile", "");
      }

      if (line != null && line.type instanceof DebugClassType)
      {
         menuParms.put("PopupVarShowSource", ((DebugClassType)line.type).getFullName());
      }
      else
      {
         menuParms.put("PopupVarShowSource", "");
      }

      if (line != null && line.icon == _iconPlus)
         menuParms.put("PopupVarExpand", name);
      else
         menuParms.put("PopupVarExpand", "");

      if (line != null && line.icon == _iconMinus)
         menuParms.put("PopupVarCollapse", name);
      else
         menuParms.put("PopupVarCollapse", "");

      Hashtable popupMap = new Hashtable();

      popupMap.put("PopupVarShowAllocationSource", new WindowContents.PopupAction() { void doit() throws IDEError { showAllocationSource(true); } } );
      popupMap.put("PopupVarExpand", new WindowContents.PopupAction() { void doit() throws IDEError { expandItem(); } } );
      popupMap.put("PopupVarCollapse", new WindowContents.PopupAction() { void doit() throws IDEError { collapseItem(); } } );
      popupMap.put("PopupVarShowSource", new WindowContents.PopupAction() { void doit() throws IDEError { showCode(); } } );
      popupMap.put("PopupVarWatch", new WindowContents.PopupAction() { void doit() throws IDEError { watch(); } } );
      popupMap.put("PopupVarSaveArrayAsFile", new WindowContents.PopupAction() { void doit() throws IDEError { saveArrayAsFile(line); } });
      popupMap.put("PopupVarSaveToCSV", new WindowContents.PopupAction() { void doit() throws IDEError { saveContents(); } });
      popupMap.put("PopupVarBreakWrite", new WindowContents.PopupAction() { void doit() throws IDEError { breakOnWrite(); } });
      popupMap.put("PopupVarHex", new WindowContents.PopupAction() { void doit() throws IDEError { hex(); } });
      popupMap.put("PopupVarExpandArrays", new WindowContents.PopupAction() { void doit() throws IDEError { expandArrays(); } });
      popupMap.put("PopupVarShowSuper", new WindowContents.PopupAction() { void doit() throws IDEError { showSuper(); } });
      popupMap.put("PopupVarShowSize", new WindowContents.PopupAction() { void doit() throws IDEError { showSize(); } });
      popupMap.put("PopupVarDisplayArraysAsString", new WindowContents.PopupAction() { void doit() throws IDEError { displayArrayAsString(); } });

      // Shared by the "show" and "show more" items; it fetches the full string, records the line's
      // key in _asString so addLine fetches it again on rebuild, and redraws.
      WindowContents.PopupAction showAsString = new WindowContents.PopupAction() 
      { 
         void doit() throws IDEError 
         { 
            _ide.getDebugger().mustBePaused();
            Line line = getLine(_table.getSelectedRow());
            if (line == null) return;
            
            DebugArrayType stringType = getStringArrayType(line);
            if (stringType == null) return;
            _ide.getDebugAPI().getFullStringValue(stringType, line.refValue);
            String str = line.getExpansionName();
            _asString.put(str, str);
            redraw();
         } 
      };
      popupMap.put("PopupVarShowAsString", showAsString);
      popupMap.put("PopupVarShowMoreString", showAsString);

      // With expensive operations allowed the string item gives way to the array-as-string toggle,
      // whose check mark is the negation of the stored property.
      if (_allowExpensiveOperations)
      {
         _ide.getProperties().putBoolProperty("PopupVarDisplayArraysAsStringCheck", !_ide.getProperties().getBoolProperty("DebugDontDisplayArrayAsString"));
         alternateMenuItems.put("PopupVarShowAsString", "PopupVarDisplayArraysAsString"); 
         menuParms.put("PopupVarShowAsString", "");
      }
      else
      {
         // Otherwise the item is empty when the line is already shown as a string or is not a
         // string, and becomes the "show more" variant when its preview was truncated.
         DebugType stringType = getStringArrayType(line);

         if (_asString.get(line.getExpansionName()) != null) 
         {
            // already shown as a string
            menuParms.put("PopupVarShowAsString", "");
         }
         else if (line.stringTruncated) 
         {
            alternateMenuItems.put("PopupVarShowAsString", "PopupVarShowMoreString"); 
            menuParms.put("PopupVarShowAsString", name);
         }
         else if (stringType == null)
         {
            menuParms.put("PopupVarShowAsString", "");
         }
         else
         {
            menuParms.put("PopupVarShowAsString", name);
         }
      }

      // Called with false it only tests whether an allocation lookup is possible, without showing
      // anything.
      String status = showAllocationSource(false) ? name : "";
      menuParms.put("PopupVarShowAllocationSource", status);
      
      // Check marks are synced with the current settings just before the menu is built.
      _ide.getProperties().putBoolProperty("PopupVarHexCheck", IDE.getDefaultHex());
      _ide.getProperties().putBoolProperty("PopupVarExpandArraysCheck", _ide.getProperties().getBoolProperty("DebugExpandArrays"));
      _ide.getProperties().putBoolProperty("PopupVarShowSuperCheck", _ide.getProperties().getBoolProperty("DebugShowSuper"));

      // Object size is only meaningful when the line refers to an object.
      menuParms.put("PopupVarShowSize", new Boolean(line.refValue != 0));
      
      return _ide.getMenu().createPopup("Var", popupMap, menuParms,alternateMenuItems);
   }

   void displayArrayAsString() throws IDEError
   {
      // Each of these toggles flips a stored property and calls update so the table is rebuilt
      // under the new setting.
      _ide.getProperties().putBoolProperty("DebugDontDisplayArrayAsString", !_ide.getProperties().getBoolProperty("DebugDontDisplayArrayAsString"));
      update();
   }
   
   void showSize() throws IDEError
   {
      Line line = getLine(_table.getSelectedRow());
      _ide.forceInfoDialog(_commaFormat.format(_ide.getDebugAPI().objectSize(line.refValue)));
   }
   
   // hex popup
   void hex()
   {
      // The hex default is global, so it changes how getValueAt renders every DebugValue, not just
      // this view.
      _ide.setDefaultHex(!IDE.getDefaultHex());
      update();
   }
   
   // expand arrays popup
   void expandArrays()
   {
      _ide.getProperties().putBoolProperty("DebugExpandArrays", !_ide.getProperties().getBoolProperty("DebugExpandArrays"));
      update();
   }
   
   // showsuper popup
   void showSuper()
   {
      _ide.getProperties().putBoolProperty("DebugShowSuper", !_ide.getProperties().getBoolProperty("DebugShowSuper"));
      update();
   }
   
   /* 
    * If show is false, returns whether the allocation source of the selected
    * object can be looked up (false if there is no selected object).
    * If show is true, it displays the source line where allocated, or error message.
    */
   boolean showAllocationSource(boolean show) throws IDEError
   {
      // Returns false only for no selected line or a non-positive reference; persistent and native
      // allocations still return true, and with show set they raise an error instead of opening
      // code.
      DebugAPI api = _ide.getDebugAPI();
      Line line = getLine(_table.getSelectedRow());
      if (line == null) return false;
      if (line.refValue <= 0) return false;

      DebugAddress where = api.getRefWhereAlloc(line.refValue);
      if (where.isNull())
      {
         if (show) _ide.throwError("ErrorNoAllocPersistent");
         return true;
      }
      DebugMethod method = api.getDebugMethod(where);
      if (method == null)
      {
         if (show) _ide.throwError("ErrorNoAllocNative");
         return true;
      }
      if (show)
         _ide.getDebugger().showCodeAt(where);
      return true;
   }
   
   /**
    * Invokes the code viewer with the source code of the
    * current selection.
    */
   void showCode() throws IDEError
   {
      _ide.getDebugger().mustBePaused();
      Line line = getLine(_table.getSelectedRow());
      if (line == null) return;

      if (!(line.type instanceof DebugClassType))
         return;

      DebugAddress addr = _ide.getDebugAPI().startAddress((DebugClassType)line.type);
      if (addr == null)
      {
         return;
      }
      _ide.getDebugger().showCodeAt(addr);
   }

   // returns the original expression that a line represents
   String getName(Line line)
   {
      // Turns a display expression back into one the user can type; for example
      // "a.super.x[10..19]" loses ".super" to give "a.x[10..19]" and then the range to give "a.x".
      if (line == null) return "";

      String name = line.parseableExpr;
      int dotSuper;
      while  ((dotSuper = name.indexOf(".super")) != -1)
      {
         // Six is the length of ".super".
         name = name.substring(0, dotSuper) + name.substring(dotSuper + 6);
      }
      
      // remove array range subscripts such as [0..9]
      int dotDot;
      while  ((dotDot = name.indexOf("..")) != -1)
      {
         int rb = name.indexOf(']', dotDot);
         // An unmatched bracket ends the loop and returns the partly cleaned name.
         if (rb == -1) return name;

         int lb = name.lastIndexOf('[', dotDot);
         if (lb == -1) return name;
         name = name.substring(0, lb) + name.substring(rb + 1);
      }
      return name;
   }
   
   /*
    * Adds the expression for the currently selected line to the watch
    * view.
    */
   void watch() throws IDEError
   {
      _ide.getDebugger().mustBePaused();
      Line line = getLine(_table.getSelectedRow());
      if (line == null) return;
      
      // The watch receives the cleaned name, so range rows add a watch on the array itself.
      _ide.getDebugger().addWatchExpression(getName(line));
   }
   
   void breakOnWrite() throws IDEError
   {
      _ide.getDebugger().mustBePaused();
      Line line = getLine(_table.getSelectedRow());
      if (line == null) return;
      
      Line parent = line.parent;
      if (parent == null) return;

	  	if (line.lineType != ARRAY_RANGE && line.ref != 0)
      {
			if (parent.type instanceof DebugClassType || parent.type instanceof DebugArrayType)
			{
				// watched length in bytes, by type id
				int length = 4;
				// Unlisted type ids keep the default watch length of 4 bytes.
				switch (line.type.getId())
				{
					case 1:
					case 2:
						length = 1;
						break;
					case 3:
					case 4:
						length = 2;
						break;
					case 6:
					case 12: 
						length = 8;
						break;
				}

				// The watch covers length bytes at offset within the containing object;
				// updateBreaks refreshes the breakpoint display.
				_ide.getDebugAPI().setWatchBreak(line.ref, line.offset, length);
				_ide.getWindowManager().updateBreaks();
			}
      }
   }

   // returns the tooltip for a given cell
   String getToolTip(int row, int col)
   {
      // The name column tooltip shows the full cleaned expression, since displayed names are short
      // and indented.
      if (col != 0) return super.getToolTip(row, col);

      Line line = getLine(row);
      if (line == null) return null;
      return getName(line);
   }
   
   // returns the root line for a given line
   protected Line getRoot(int row)
   {
      Line line = getLine(row);
      if (line == null) return null;
      while (line.parent != null)
         line = line.parent;
      return line;
   }


   // returns the root value for a given line
   DebugValue getRootValue(int row)
   {
      Line line = getRoot(row);
      if (line == null) return null;
      return (DebugValue)line.value;
   }


   // returns the root Index for a given line
   int getRootIndex(int row)
   {
      Line line = getRoot(row);
      if (line == null) return -1;
      return line.index;
   }


   // returns the value for a given line
   Line getLine(int i)
   {
      // Out-of-range or negative rows, and a table not yet built, give null rather than an
      // exception.
      if (_lines == null || i < 0 || i >= _lines.size()) return null;
      return (Line)_lines.elementAt(i);
   }      


   // returns true if the line is the root of an expression
   protected boolean isRootLine(int row)
   {
      // Also true for an out-of-range row, since both sides are then null.
      return getLine(row) == getRoot(row);
   }


   // returns the number of columns in the view
   int getColumnCount()
   {
      return NUM_COLUMNS;
   }

   
   // returns the number of lines in the view
   int getRowCount()
   {
      return (_lines == null) ? 0 : _lines.size();
   }


   String getVarName()
   {
      return _ide.getResource("VarName");
   }

   // returns the column header for the given column
   String getColumnName(int col)
   {
      switch (col) 
      {
         case COL_NAME:
            return getVarName();
         case COL_VALUE:
            return _ide.getResource("VarValue");
         case COL_TYPE:
            return _ide.getResource("VarType");
         case COL_SIZE:
            return _ide.getResource("VarSize");
      }
      return "";
   }

   // returns the value to display at row, col
   Object getValueAt(int row, int col)
   {
      Line line = getLine(row);
      if (line == null) return "";
      switch (col) 
      {
         case COL_NAME:
            return line.displayName;
         case COL_VALUE:
            // DebugValues follow the global hex setting; array lines hold a plain string built by
            // addLine and are shown as is.
            if (line.value instanceof DebugValue)
            {
               return ((DebugValue)line.value).toString(IDE.getDefaultHex());
            }
            return line.value.toString();
         case COL_TYPE:
            return (line.type == null) ? "" : line.type;
         case COL_SIZE:
            return "" + line.size;
      }
      return "";
   }


   // returns the icon at a line, if the column is column 0.
   ImageIcon getImage(int i)
   {
      Line line = getLine(i);
      if (line == null) return _iconNone;
      return line.icon;
   }
   

   // returns true if the cell at row, col is editable.
   boolean isCellEditable(int row, int col)
   {
      // Only the value column edits; locals, fields and elements always do, while expressions and
      // statics need expensive operations, a paused target and an expression that parses as an
      // lvalue, and a parse error counts as not editable.
      Line line = getLine(row);
      if (line == null) return false;
      if (col != COL_VALUE) return false;
      switch (line.lineType)
      {
         case LOCAL:
         case OBJECT_FIELD:
         case ARRAY_ELEMENT:
            return true;
         case EXPRESSION:
         case STATIC:
            try
            {
               if (!_allowExpensiveOperations) return false;
               if (!_ide.getDebugAPI().isPaused()) return false;
               return (new DebugExpression(_ide, line.parseableExpr, null)).isLValue();
            }
            catch (IDEError idee){}
      }
      return false;
   }


   // sets the value at a given cell
   void setValueAt(Object newValue, int row, int col)
   {
      // Text equal to what is shown is ignored; otherwise it is parsed as an expression of the
      // line's type and written according to the line kind.
      if (newValue.equals(getValueAt(row, col))) return;

      DebugAPI debugAPI = _ide.getDebugAPI();
      Line line = getLine(row);
      if (line == null) return;
      try
      {
         DebugExpression x;
         _ide.getDebugger().mustBePaused();
         x = new DebugExpression(_ide, newValue.toString(), line.type);
         switch (line.lineType)
         {
            case LOCAL:
               debugAPI.setLocal(line.offset, x.getValue() );
               break;
            case OBJECT_FIELD:
               debugAPI.setObjectField( line.ref, line.offset, x.getValue() );
               break;
            case ARRAY_ELEMENT:
               debugAPI.setArrayElement(line.ref, line.offset, x.getValue() );
               break;
            case EXPRESSION:
               (new DebugExpression(_ide, line.parseableExpr, null)).setValue(x.getValue());
               break;
            case STATIC:
               debugAPI.setStatic(line.ref, line.offset, x.getValue() );
               break;
            case ERROR:
               break;
         }
         // Data views refresh only after a successful write, while objects views refresh even
         // after an error has been reported.
         _ide.getWindowManager().updateData();
      }
      catch (IDEError e){_ide.error(e);}
      _ide.getWindowManager().updateObjects();
   }

   /*
    * returns the foreground color for a particular row.
    */
   Color getForeground(int row, int column)
   {
      // Highlighted rows are red, or black when the background is already red so the text stays
      // visible.
      if (row < getRowCount())
      {
         if (((Line)_lines.elementAt(row)).hilight)
         {
            if (getBackground(row, column) == Color.red)
               return Color.black;
            return Color.red;
         }
         return super.getForeground(row, column);
      }
      return super.getForeground(row, column);
   }


   /**
    * Expands the given row.
    * Returns false if the row was already expanded.
    */
   boolean expandItem(int row) throws IDEError
   {
        // A missing row returns true with no change; otherwise the row's key is added and the
        // table rebuilt.
        _ide.getDebugger().mustBePaused();
      Line line = getLine(row);
      if (line == null) return true;
      String str = line.getExpansionName();
      if (_expansions.get(str) == null)
      {
         _expansions.put(str, str);
         update();
            return true;
      }
      return false;
   }


   // collapse and move highlight to parent
   // Returns true if collapseItem() is truly complete,
   // false if hilighting code needs to do some work.
   boolean collapseItem(int row) throws IDEError
   {
      // A row that is itself expanded is collapsed directly; otherwise the scan walks upward to
      // the nearest shallower expanded row, moves the selection there with moveLater and returns
      // false.
      _ide.getDebugger().mustBePaused();
      int rootRow = getRootIndex(row);
        Line selectedLine = getLine(row);
        if (selectedLine == null) return true;      
        
        Line line = getLine(row);
        if (line == null) return true;
        String expansionName = line.getExpansionName();
        if (_expansions.get(expansionName) != null)
        {
            _expansions.remove(expansionName);
            update();
                return true;
        }

                // The scan stops at the value from getRootIndex, which is the root's index field.
                for (; row >= rootRow; row--)
        {
           line = getLine(row);
            if (line == null) return true;
            expansionName = line.getExpansionName();
                if (line.indent < selectedLine.indent && _expansions.get(expansionName) != null)
                {
                moveLater(row);
                    return false;
                }
        }
        
        return false;
   }

   /**
    * Handle a click on an expand/collapse icon.
    */
   void iconClick(int row) throws IDEError
   {
      _ide.getDebugger().mustBePaused();
      Line line = getLine(row);
      if (line == null) return;
      String str = line.getExpansionName();
      // Toggles the row's key, so one click opens and the next closes.
      if (_expansions.get(str) != null)
         _expansions.remove(str);
      else
         _expansions.put(str, str);
      update();
   }

   // marks a root expression as expanded
   protected void expand(String key)
   { 
      // Roots use indent 0, so calling this before an update makes that root open when addLine
      // adds it.
      key = getExpansionName(key, 0);                                 
      _expansions.put(key, key); 
   }

    /**
     * Helper function for addLine().
     *
     * Adds an expression line for the object at ref.
     */
    void addRefExpression(boolean addExtras, int indent, int index, String displayName,
                int ref, Line parent) throws IDEError
    {
        // The new line's expression is the hex reference itself, with zero offset and containing
        // reference, so watch and getName act on that hex text.
        DebugType type = _ide.getDebugAPI().getObjectType(ref);
        addLine(EXPRESSION, addExtras, index, 0, 0, 0, parent, indent, displayName,
                        Util.hexRef(ref), type, new DebugValue(_ide, type, ref));
    }



    private boolean haveSynchInfo(int ref) throws IDEError
    {
        // Answers false without querying whenever expensive operations are disallowed, which
        // leaves empty arrays and fieldless objects without an expand icon.
        if (!_allowExpensiveOperations) return false;
        DebugAPI debugAPI = _ide.getDebugAPI();
        if (debugAPI.getObjectOwner(ref) != 0) return true;
        if (debugAPI.getObjectWaiters(ref).length != 0) return true;
        if (debugAPI.getObjectSynchers(ref).length != 0) return true;
        return false;
    }

    /**
     * Adds lines for the owner, the waiting threads and the
     * synchronizing threads of an object.
     */
    void addSynchInfo(int ref, int indent, int index, Line line) throws IDEError
    {
        // Child lines come one level deeper in this order: owner, then waiting threads, then
        // synchronizing threads, each without process or thread extras.
        if (!_allowExpensiveOperations) return;
        DebugAPI debugAPI = _ide.getDebugAPI();
        int owner = debugAPI.getObjectOwner(ref);
        if (owner != 0)
        {
            addRefExpression(false, indent+1, index,
                                        Util.subst(_ownedBy, Util.hexRef(owner)), owner, line);
        }
        int[] waiters = debugAPI.getObjectWaiters(ref);
        for (int i = 0; i < waiters.length; i++)
        {
            addRefExpression(false, indent + 1, index,
                                        Util.subst(_waitingThread, Util.hexRef(waiters[i])),
                                        waiters[i], line);
        }
        int[] synchers = debugAPI.getObjectSynchers(ref);
        for (int i = 0; i < synchers.length; i++)
        {
            addRefExpression(false, indent + 1, index,
                                        Util.subst(_synchingThread, Util.hexRef(synchers[i])),
                                        synchers[i], line);
        }
    }

    /*
     * Builds the text of the Name column from the display name,
     * process name and thread status.
     */
    class DisplayLine
    {
        /**
         * setDisplayName clears the process name and thread extra along with setting the name.
         */
        String _displayName;
        String _threadExtra;
        String _processName; 
        int _indent = 0;
        int _size = 0;

        DisplayLine(String text) { setDisplayName(text);   }
        void setDisplayName(String text)
        {
            _displayName = text; _threadExtra = null; _processName = null;
        }
        void setThreadExtra(String extra) { _threadExtra = extra;  }
        void setProcessName(String pName) { _processName = pName;  }
        void setIndent(int indent) { _indent = indent;  }
        
        void setSize(Line line, DebugType type, int ref) throws IDEError
        {
           // Root lines take the object's size from the debugger, nested primitives their base
           // type size, and any other nested line counts 4.
           if (line.indent == 0) 
           {
              _size = _ide.getDebugAPI().getObjectSize(ref);
           }
           else if (type instanceof DebugBaseType) 
           {
              _size = ((DebugBaseType)type).getSize();
           }
           else
           {
              _size = 4;
           }
        }

        int getSize() { return _size; }
        String getDisplayNameText() 
        { 
           // Threads and processes views show the process and status and fall back to the plain
           // name; objects views put the name last; other views put it first, so "t", "p" and
           // "Running" give "t: p: Running".
           if (_displayName == null) return null;
            String dName;
            if (VarContents.this instanceof ThreadsContents)
            {
                dName = separate(_processName, _threadExtra);
                if (dName == null) return _displayName;
                return dName;
            }
            else if (VarContents.this instanceof ProcessesContents)
            {
                dName = separate(_processName, _threadExtra);
                if (dName == null) return _displayName;
                return dName;
            }
            else if (VarContents.this instanceof ObjectsContents)
            {
                return separate(_processName, _threadExtra, _displayName);
            }
            else
            {
                return separate(_displayName, _processName, _threadExtra);
            }
        }
        String getDisplayName() 
        { 
           // Four blanks per level, so indent 2 adds eight spaces in front of the text.
           return Util.blanks(4 * _indent) + getDisplayNameText();
        }
        String separate(String first, String second)
        {
            // Null parts are skipped, so only two or three present parts are joined with the
            // separator.
            if (first == null) return second;
            if (second == null) return first;
            StringBuffer sb = new StringBuffer();
            sb.append(first);
            sb.append(SEPARATOR_STRING);
            sb.append(second);
            return sb.toString();
        }
        String separate(String first, String second, String third)
        {
            return separate(separate(first, second), third);
        }
    }
    
    /**
     * Returns the char array type behind a string-like value and, as a side effect, sets the
     * line's canShowAsString flag that addLine and the popup read.
     */
    private DebugArrayType getStringArrayType(Line line) throws IDEError
    {
      DebugType type = line.type;
      int ref = line.refValue;
      
      if (type instanceof DebugArrayType)
      {
         // see if this is an array of char or byte, which is
         // a "string".  This is not necessarily equivalent to making
         // sure it is a String object, since it may be a substring.
         DebugType baseType = _ide.getDebugAPI().resolveType(((DebugArrayType)type).getBaseType());
         if (baseType.getId() == 2 || baseType.getId() == 3)
         {
            line.canShowAsString = true;
            return (DebugArrayType)type;
         }
      }
      else if (type instanceof DebugClassType)
      {
         if (((DebugClassType)type).getFullName().equals("java.lang.String"))
         {
            try 
            { 
               line.canShowAsString = true;
               // A String whose string type is not an array type falls to the catch and counts as
               // not showable.
               return (DebugArrayType)_ide.getDebugAPI().getStringType(ref); 
            }
            catch (ClassCastException cce) 
            {
               line.canShowAsString = false;
               return null;
            }
         }
      }
      return null;
   }
   


    /**
     * Holds addLine's arguments so field lines can be sorted before being appended; toString gives
     * the display name, the text of each element in the vector passed to Util.stringSort.
     */
    private class PendingLine
    {
        int _lineType;
        boolean _addExtras;
        int _index;
        int _offset, _endOffset;
        int _ref;
        Line _parent;
        int _indent;
        String _displayName;
        String _parseableExpr;
        DebugType _type;
        Object _value;

        PendingLine(int lineType, boolean addExtras, int index, int offset, int endOffset, int ref,
                    Line parent, int indent, String displayName,
                    String parseableExpr, DebugType type, Object value)
        {
            _lineType = lineType;
            _addExtras = addExtras;
            _index = index;
            _offset = offset; _endOffset = endOffset;
            _ref=ref;
            _parent= parent;
            _indent=indent;
            _displayName=displayName;
            _parseableExpr=parseableExpr;
            _type=type;
            _value=value;
        }

        void add() throws IDEError
        {
            addLine(_lineType,_addExtras,_index,_offset,_endOffset,_ref,_parent,_indent,_displayName,_parseableExpr,_type,_value);
        }

        public String toString() { return _displayName; }
    }

    

    /**
     * This method adds fields to the supplied fieldList vector; the vector must be sorted before
     * use.
     */
    private void addClassFields(Vector fieldList, int ref, DebugClassType ct, int index, String parseableExpr, int indent, Line line) throws IDEError
    {
        // With show-super on, ancestor fields are gathered into the same list and tagged with
        // their class name; otherwise a single "super" line is added at once, ahead of the sorted
        // fields that are appended later.
        DebugAPI debugAPI = _ide.getDebugAPI();
        DebugClassType svper = debugAPI.resolveClassType(ct.getSuper());
        String addClassName = "";
        if (_showSuper) 
        {
           addClassName = " (" + ct.getName() + ")";
        }
        if (svper != null)
        {
           if (_showSuper)
           {
            addClassFields(fieldList, ref, svper, index, parseableExpr, indent, line);
           }
           else
           {
            // The "super" line copies the parent's kind, offsets, reference and value but carries
            // the superclass type, which addLine keeps because of the "super" name.
            addLine(line.lineType, false, index, line.offset, line.endOffset, line.ref, line, indent+1,
                                "super", parseableExpr + ".super", svper, line.value);
           }
        }
        int numFields = ct.getNumFields();
        for (int i = 0; i < numFields; i++)
        {
            DebugField f = ct.getField(i);
            DebugValue v = debugAPI.getObjectField(ref, f);
                    // Typing the value by its declared field type lets primitives render
                    // correctly.
                    v.setType(f.getType());
                    StringBuffer sb = new StringBuffer();
                    sb.append(parseableExpr);
                    sb.append(".");
                    sb.append(f.getName());
                    // Each field line records its field offset and the containing object, which
                    // setValueAt and breakOnWrite need.
                    fieldList.addElement(
                            new PendingLine(OBJECT_FIELD, true, index, debugAPI.fieldOffset(f), 0, ref,
                                    line, indent + 1, f.getName() + addClassName,
                                    sb.toString(),
                                    debugAPI.resolveType(f.getType()), v));
            
        }
    }
    

    /**
     * Adds a line for a value.
     *
     * If the value refers to an object or array that is expanded, lines
     * for its fields or elements are added after it.
     */
    protected void addLine(int lineType, boolean addExtras, int index, int offset, int endOffset, int ref,
                                Line parent, int indent, String displayName,
                                String parseableExpr, DebugType type, Object value)
        throws IDEError
    {
        DebugType elementType;
        int size;
        DebugAPI debugAPI = _ide.getDebugAPI();
        Line line = new Line();
        line.index = index;
        line.indent = indent;
        // The line is appended before any children, so children follow their parent in row order;
        // the finally block fills in its name and size after they are added.
        _lines.addElement(line);
        line.lineType = lineType;
        line.offset = offset;
        line.endOffset = endOffset;
        line.ref = ref;
        DisplayLine dl = new DisplayLine(displayName);
        dl.setIndent(indent);
        line.parseableExpr=parseableExpr;
        line.value = value;
        line.parent = parent;
        line.icon = _iconNone;
        line.type = type;
        line.stringTruncated = false;
           
        // if the value changed, hilight it.
        Object oldValue = _oldValues.get(parseableExpr);
        if (oldValue == _wasAdded)
        {
           line.hilight = true;
        }
        else if (oldValue == null)
        {
           line.hilight = hasStepped();
           if (hasStepped())
           {
              _oldValues.put(parseableExpr, _wasAdded);
           }
        }
        else
        {
           line.hilight = !oldValue.toString().equals(value.toString());
        }
        // Stored for comparison once the run generation changes.
        _newValues.put(parseableExpr, value);
        
        dl.setSize(line, type, ref);

        try
        {
           // From here ref is the value's own reference, not the containing one passed in.
           if (value instanceof DebugValue) ref = ((DebugValue)value).getRef();
   
           // not a container if it's a primitive type
           if (type instanceof DebugBaseType || ref == 0)
           {
              // Primitives and null references stay leaves with no icon and a zero refValue.
              return;
           }
   
           // a "super" line keeps its declared type; otherwise use the object's type
           if (!displayName.equals("super"))
           {
              type = debugAPI.getObjectType(ref);
           }
           line.type = type;
           line.canShowAsString = false;
           line.refValue = ref;
           // A String is then handled through its char array type by the array branch below.
           DebugType stringType = getStringArrayType(line);
           if (stringType != null) type = stringType;
   
            
           // determine if this is special
           if (!(_hiliteRef == 0) && debugAPI.sameRef(line.refValue, _hiliteRef))
           {
              line.hilight = true;
           }
           
           if (type instanceof DebugClassType)
           {
              ((DebugClassType)type).getFullName();
   
              // Bit masks from getRefInfoEx, when available, skip process and thread queries for
              // objects that report none.
              if (addExtras && _allowExpensiveOperations && 
                  (!_hasRefInfoEx || ((debugAPI.getRefInfoEx(ref) & 0x200) != 0)))
              {
                  int process = debugAPI.getProcessId(ref);
                  if (process != -1)
                      dl.setProcessName(debugAPI.getProcessName(process));
              }
              
              int threadStatus = 0;
              if (_allowExpensiveOperations && 
                  (!_hasRefInfoEx || ((debugAPI.getRefInfoEx(ref) & 0x100) != 0)))
              {
                 threadStatus = debugAPI.getThreadStatus(ref);
              }
              
              // append thread info if available.
              if (addExtras && threadStatus != 0)
              {
                  StringBuffer threadExtra = new StringBuffer();
   
                  debugAPI.getThreadStatusInfo(ref);
   
                  // Status codes not listed leave the status text empty.
                  switch (debugAPI.getThreadStatus(ref))
                  {
                  case 144:
                      { threadExtra.append(_running); }
                      break;
                  case 145:
                      { threadExtra.append(_sleeping); }
                      break;
                  case 146:
                      { threadExtra.append(_waiting); }
                      break;
                  case 148:
                      { threadExtra.append(_waitingToEnter); }
                      break;
                  case 147:
                      { threadExtra.append(_dead); }
                      break;
                  case 149:
                      { threadExtra.append(_interrupted); }
                      break;
                  case 150:
                      { threadExtra.append(_pendingInterrupt); }
                      break;
                  }
   
                  // A non-zero process from getProcess replaces any process name set above.
                  int processId = debugAPI.getProcess(ref);
                  if (processId != 0)
                  {
                     dl.setProcessName(debugAPI.getProcessName(processId));
                  }
   
                  if (debugAPI.getThreadDeadlocked(ref))
                  {
                      threadExtra.append(" ");
                      threadExtra.append(_deadlocked);
                  }
   
                  dl.setThreadExtra(threadExtra.toString());
              }
   
              DebugClassType ct = (DebugClassType)type;
              
              // In show-super mode the loop leaves svper null, so expandability there rests only
              // on the summed field count and synchronization info.
              int numFields = ct.getNumFields();
              DebugClassType svper;
              if (_showSuper)
              {
                 svper = ct;
                 while ((svper = debugAPI.resolveClassType(svper.getSuper())) != null)
                 {
                    numFields += svper.getNumFields();
                 }
              }
              else
              {
                 svper = debugAPI.resolveClassType(ct.getSuper());
              }
              if (numFields == 0 && svper == null && !haveSynchInfo(ref))
              {
                  line.icon = _iconNone;
                  return;
              }
              
              // A collapsed object only gets a plus icon; children are added only while its key is
              // present.
              if (_expansions.get(line.getExpansionName()) == null) 
              {
                  line.icon = _iconPlus;
                  return;
              }
                 line.icon = _iconMinus;
                  String status = null;
                 // A thread that waits for, or waits to enter, an object gets a child line for
                 // that object.
                 if (threadStatus != 0)
                 {
                  switch (threadStatus)
                  {
                     case 146: status = _waitingObject; break;
                     case 148: status = _waitingToEnterObject; break;
                  }
   
                  if (status != null)
                  {
                     int statusInfo = debugAPI.getThreadStatusInfo(ref);
                        addRefExpression(false, indent + 1, index, Util.subst(status, Util.hexRef(statusInfo)),
                                     statusInfo, line);
                  }
                 }
   
              if (threadStatus != 0)
              {
                int owns = 0;
                // nextLock is walked from 0 until it returns 0, giving one child line per held
                // lock.
                while ((owns = debugAPI.nextLock(ref, owns)) != 0)
                    {
                        addRefExpression(false, indent + 1, index,
                                                        Util.subst(_ownsObject, Util.hexRef(owns)), owns, line);
                    }
              }
                
              addSynchInfo(ref, indent, index, line);
   
              // Children therefore come as the status object, held locks, synchronization info,
              // the "super" line, then the sorted fields.
              Vector v = new Vector();
              // Add the fields, sorted.
              addClassFields(v, ref, ct, index, parseableExpr, indent, line);
              Util.stringSort(v);
              for (int i = 0; i < v.size(); i++)
              {
                  ((PendingLine)v.elementAt(i)).add();
              }
              return;
           }
   
           if (!(type instanceof DebugArrayType))
           {
              return;
           }
   
           DebugArrayType at = (DebugArrayType)type;
   
           // A range row covers its own span, so [20..29] gives size 10; a full array starts at 0.
           if (lineType == ARRAY_RANGE)
           {
              size = endOffset-offset+1;
           }
           else
           {
              size = at.getSize();
              offset = 0;
              endOffset = size - 1;
           }
           
           // A string the user asked to show in full is fetched again on each rebuild.
           if (_asString.get(line.getExpansionName()) != null)
           {
              debugAPI.getFullStringValue(type, ref);
           }
            
           // a cheap string preview is used only when expensive operations are not allowed
           String charsString;
           // The cheap preview is used only when neither expensive operations nor whole strings
           // are enabled.
           if (_allowExpensiveOperations || _showWholeStrings )
           {
              charsString = null;
           }
           else
           {
              charsString = debugAPI.getCheapStringValue(ref);
           }
      
           line.value = Util.hexRef(ref);
           if (charsString != null)
           {
            // A preview shorter than the array is marked with " ..." and flagged so the popup
            // offers the "show more" item.
            if (charsString.length() < size)
            {
               charsString = charsString + " ...";
               line.stringTruncated = true;
            }
            line.value =
               line.value + " \"" + charsString + "\" ";
           }
           else if ((line.canShowAsString && (_showWholeStrings || (_allowExpensiveOperations && !_dontDisplayArraysAsString))))
           {
            String display = debugAPI.arrayToString(type, ref, offset, size); 
            if (display != null)
            {
                line.value = line.value + " \"" + display + "\"";
            }
           }
   
           // An empty array without synchronization info stays a leaf.
           if (size == 0 && ! haveSynchInfo(ref))
           {
                // If the size is 0 and nothing is synched...
            line.icon = _iconNone;
            return;
           }
   
           if (_expansions.get(line.getExpansionName()) == null) 
           {
            line.icon = _iconPlus;
            return;
           }
   
            addSynchInfo(ref, indent, index, line);
   
           line.icon = _iconMinus;
           if (at.getNesting() == 1)
           {
            elementType = debugAPI.resolveType(at.getBaseType());
           }
           else
           {
            elementType = DebugExpression.arrayElementType(at);
           }
   
   
           // Large arrays are split into ranges of a power of ten; size 250 gives range 100 and
           // rows [0..99], [100..199], [200..249], while size 150 would give only 2 parts, so the
           // range drops to 10 and 15 rows follow.
           if (size > 20 && !_expandArrays)
           {
            int range = 1;
            while (range * 10 < size) range *= 10;
   
            int numFields = size / range + 1;
            if (numFields <= 2)
            {
                range /= 10;
                numFields = size / range + 1;
            }
   
            for (int i = offset; i <= endOffset; i+= range)
            {
               int endRange = i + range - 1;
               if (endRange > endOffset) endRange = endOffset;
               StringBuffer sb = new StringBuffer("[");
               sb.append(i);
               sb.append("..");
               sb.append(endRange);
               sb.append("]");
               displayName = sb.toString();
               sb.insert(0, parseableExpr);
               // Range rows go through addLine again and split further when larger than 20, so
               // [100..199] opens into ten rows of ten.
               addLine(ARRAY_RANGE, false, index, i, endRange, line.ref, line,
                       indent + 1, displayName,
                       sb.toString(), line.type, value);
            }
            return;
           }
   
           for (int i = offset; i <= endOffset; i++)
           {
               StringBuffer sb = new StringBuffer("[");
               sb.append(i);
               sb.append("]");
               displayName = sb.toString();
               sb.insert(0, parseableExpr);
            DebugValue v = debugAPI.getArrayElement(ref, i);
            if (at.getNesting() == 1)
                v.setType(elementType);
               // Element rows record the index as offset and the array as containing reference,
               // which setValueAt and breakOnWrite use.
               addLine(ARRAY_ELEMENT, true, index, i, 0, ref, line, indent + 1, displayName,
                               sb.toString(), elementType, v);
           }
        }
        finally
        {
           // Runs on every return and on errors, so every appended line gets a display name and
           // size.
           line.displayName = dl.getDisplayName();
           line.size = dl.getSize();
        }
    }


    // called at the beginning of an update
    void startUpdate() throws IDEError
    {
      _lines = new Vector();
      _expandArrays = _ide.getProperties().getBoolProperty("DebugExpandArrays");
      _showSuper = _ide.getProperties().getBoolProperty("DebugShowSuper");
      _showWholeStrings = _ide.getProperties().getBoolProperty("DebugShowWholeStrings");
      _dontDisplayArraysAsString = _ide.getProperties().getBoolProperty("DebugDontDisplayArrayAsString");
      
      DebugAPI debugAPI = _ide.getDebugAPI();

      // A new run generation moves current values to the previous table; _firstUpdateAfterRun ends
      // up true only when the method key matches the one stored before.
      if (_oldGeneration != debugAPI.getRunGeneration())
      {
          _oldGeneration = debugAPI.getRunGeneration();
          _oldValues = _newValues;
          _newValues = new Hashtable();
          DebugMethod method = debugAPI.getMethod();
          String methodKey = null;
          // With no current method the key stays null, so the generation is treated as entering a
          // new method.
          if (method == null) _lastMethod = null;
          else
          {
             methodKey = method.toString() + method.getDisplayName();
          }
          _firstUpdateAfterRun = true;
          if (_lastMethod == null || !(methodKey.equals(_lastMethod)))
          {
             // new method
             _firstUpdateAfterRun = false;
             _lastMethod = methodKey;
          }
      }
      else
      {
          _firstUpdateAfterRun = false;
      }
      if (_table.isEditing()) 
      {
          // An open editor would point at rows that are about to be rebuilt.
          _table.removeEditor();
      }
    }
    
    // true on the first update after running, if still in the same method
    protected boolean hasStepped()
    {
       return _firstUpdateAfterRun;
    }

    // called to ensure that everything is cleared
    void clear() throws IDEError
    {
         // Clearing _lastMethod makes the next generation count as a new method, so nothing is
         // highlighted as stepped.
         _lines = null;
         _lastMethod = null;
         super.updateContents();
    }
    
    // called at the end of an update
    void endUpdate() throws IDEError
    {
      super.updateContents();
    }

    /**
     * Save all information for the debugger.
     */
    void saveSettings(String name)
    {
        Vector v = new Vector();
        Enumeration e = _expansions.keys();
        while (e.hasMoreElements())
            v.addElement(e.nextElement());
        // Expansion keys are stored under the view name plus "Expansions" and read back by
        // restoreSettings.
        _ide.getProperties().putStringVectorProperty(name+"Expansions", v);
        super.saveSettings(name);
    }

    /**
     * Restore saved information from the properties.
     */
    void restoreSettings(String name)
    {
        super.restoreSettings(name);
        Vector v = _ide.getProperties().getStringVectorProperty(name + "Expansions");
        int size = v.size();
        // Restored keys are merged into the current set rather than replacing it.
        for (int i = 0; i < size; i++)
            _expansions.put(v.elementAt(i), v.elementAt(i));
    }
    
    // returns the thing that can be dragged.
    String getDragItem()
    {
       int col = _table.getSelectedColumn();
       if (col != COL_NAME)
       {
          return super.getDragItem();
       }
       int row = _table.getSelectedRow();
       Line line = getLine(row);
       if (line == null) return null;
       // Editable cells give no drag item, so dragging is only offered for rows whose value cannot
       // be edited.
       if (isCellEditable(row, col)) return null;
       return getName(line);
    }

   boolean isDragSource()
   {
      return true;
   }

}
