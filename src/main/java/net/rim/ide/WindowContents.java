package net.rim.ide;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * The basic object found in "windows," such as contents for Output tabs, the 
 * IDE main window, the BrowseClassTree window, etc.
 */
abstract class WindowContents implements DropTargetListener, DragSourceListener, DragGestureListener
{
	/**
	 * We have our own JPanel subclass so that we can intercept the 
	 * paint(Graphics) method to call updateContentsNow()
	 */
	static class MyPanel extends JPanel
	{
		final private WindowContents owner;
		MyPanel(WindowContents owner) { this.owner=owner; }
		public void paint(Graphics g)
		{
			// Any pending update runs before the panel draws, so a paint never shows stale
			// contents after update() has only set the flag.
			owner.updateContentsNow();
			super.paint(g);
		}
	}

	
	/**
	 * Enables or disables repainting of the contents
	 */
	final void setNoPaint(boolean noPaint) { _noPaint = noPaint; }
	
	/**
	 * Sets the font for this window contents.
	 * @param f the font
	 */
	void setFont(Font f) 
	{
		if (f == null) return;
		if (_panel != null) _panel.setFont(f);
	}

	protected IDE _ide;

	protected MyPanel _panel;
	protected Container _frame;
	protected MouseListener _mouseListener;
	protected boolean _noPaint;
	protected String _helpID;

	/**
	 * Set if the contents need to be updated, but haven't yet been.  
	 * Set to false by updateContentsNow()
	 */
	private boolean _needContentUpdate;

	/**
	 * Accelerators of the popup menu, cached separately for design and debug mode.
	 */
	private Hashtable _designPopupAccelerators;
	private Hashtable _debugPopupAccelerators;
		
	/**
	 * If true, update() only marks the contents as needing an update; the
	 * update is then done by means of updateContents() when the panel is
	 * repainted.
	 */
	boolean allowsDelayedUpdates() { return true; } ;
	
	/**
	 * Use to do updates of contents on a timed basis.  Default is to do nothing.
	 */
	void updateOnTimer() { };
	
	abstract class PopupAction implements ActionListener
	{
		abstract void doit() throws IDEError;
		public void actionPerformed(ActionEvent e) 
		{
			try 
			{
				_ide.getFrame().repaint();
				doit();
			}
			catch (IDEError de)  { _ide.error(de); }
		}
	}

	/**
	 * Called when an attempt is made to put this window on top.
	 */
	void grabFocus() { } // no-op default

	boolean enterEditMode() { return false; }

	/**
	 * Drops the cached popup accelerators so they are rebuilt on next use.
	 */
	void resetPopupAccelerators()
	{
		_debugPopupAccelerators = null;
		_designPopupAccelerators = null;
	}

	/**
	 * @return the accelerators of the items in this window's popup menu for the
	 * current mode, or null if there is no popup menu.
	 */
	private Hashtable getPopupAccelerators()
	{
		Hashtable popupAccelerators;
		// Design and debug mode keep separate caches, because makePopup() may build a different
		// menu in each mode.
		if (_ide.inDebugger())
			popupAccelerators = _debugPopupAccelerators;
		else
			popupAccelerators = _designPopupAccelerators;
		// A popup with no accelerators caches an empty table. A null popup caches nothing, so
		// makePopup() is called again on every key event.
		if (popupAccelerators != null) return popupAccelerators;
		try
		{
			JPopupMenu popup = makePopup();
			if (popup == null) return null;
			Component[] components = popup.getComponents();
			popupAccelerators = new Hashtable();
			// The table acts as a set: each KeyStroke maps to itself, and a duplicate accelerator
			// just overwrites its entry.
			for (int i = components.length - 1; i >= 0; i--)
			{
				Component c = components[i];
				if (c instanceof JMenuItem)
				{
					JMenuItem item = (JMenuItem) c;
					KeyStroke accel = item.getAccelerator();
					if (accel != null) popupAccelerators.put(accel, accel);
				}
			}
		}
		catch (IDEError idee)
		{
			_ide.error(idee);
			return null;
		}
		// The cache is stored under the mode current at this point. Call resetPopupAccelerators()
		// whenever the items or their accelerators change, or the old table stays in use.
		if (_ide.inDebugger())
			_debugPopupAccelerators = popupAccelerators;
		else
			_designPopupAccelerators = popupAccelerators;
		return popupAccelerators;
	}

	/**
	 * Checks whether the stroke is an accelerator of the popup menu and, if doit is set,
	 * clicks the matching (enabled) item.
	 * @return true if the stroke belongs to the popup menu
	 */
	boolean activatePopup(KeyStroke stroke, boolean doit)
	{
		try
		{
			Hashtable popupAccelerators = getPopupAccelerators();
			if (popupAccelerators == null) return false;
			// Lookup relies on KeyStroke equality, so the stroke must carry the same modifier mask
			// as the item's accelerator.
			if (popupAccelerators.get(stroke) == null) return false;
			// Key release only asks whether the stroke belongs to the popup, so the release is
			// consumed without running the item a second time.
			if (!doit) return true;
			// The popup is built again here so the enabled state of each item is current when it
			// is clicked.
			JPopupMenu popup = makePopup();
			if (popup == null) return true;
			Component[] components = popup.getComponents();
			for (int i = components.length - 1; i >= 0; i--)
			{
				Component c = components[i];
				if (c instanceof JMenuItem)
				{
					JMenuItem item = (JMenuItem) c;
					KeyStroke accel = item.getAccelerator();
					if (accel != null && stroke.equals(accel))
					{
						// A disabled item still returns true, so its accelerator is swallowed
						// rather than passed on to other handlers.
						if (item.isEnabled()) item.doClick();
						return true;
					}
				}
			}
			// The stroke was in the cache but no item in the new popup matched it. It still counts
			// as a popup key.
			return true;
		}
		catch (IDEError idee)
		{
			_ide.error(idee);
			return false;
		}
	}

	/**
	 * Key handling shared by all window contents: popup accelerators, escape,
	 * debugger stack navigation and a few diagnostic key combinations.
	 */
	void commonKeyEvent(KeyEvent e)
	{
		int modifiers = e.getModifiers();
		boolean ctrlPressed = (modifiers & KeyEvent.CTRL_MASK) != 0;
		boolean altPressed = (modifiers & KeyEvent.ALT_MASK) != 0;
		boolean shiftPressed = (modifiers & KeyEvent.SHIFT_MASK) != 0;
		// Only Shift, Ctrl and Alt are kept, so Meta or button bits on the event cannot stop a
		// stroke from matching an accelerator.
		KeyStroke stroke = KeyStroke.getKeyStroke(e.getKeyCode(),
			modifiers & (KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK));
		switch (e.getID())
		{
			case KeyEvent.KEY_PRESSED:
				// Popup accelerators take precedence over every built-in key below. An accelerator
				// on Escape or Ctrl+Up would hide those keys.
				if (activatePopup(stroke, true))
				{
					e.consume();
					return;
				}
				switch (e.getKeyCode())
				{
					case KeyEvent.VK_ESCAPE:
						if (!shiftPressed && !ctrlPressed && !altPressed)
						{
							// Escape first closes an open popup. Only when there is none does it
							// return focus to the topmost source window.
							if (!_ide.getWindowManager().dismissPopup())
								_ide.activateTopMostSource();
							e.consume();
						}
						break;
					case KeyEvent.VK_UP:
						// Only plain Ctrl+Up reaches the debugger. Any other modifier combination
						// leaves the event unconsumed.
						if (shiftPressed || altPressed || !ctrlPressed) return;
						try
						{
							if (_ide.enableMenuDebugUp()) _ide.menuDebugUp();
							// The key is consumed only in the debugger, so outside it other
							// listeners still see Ctrl+Up.
							if (_ide.inDebugger()) e.consume();
						}
						catch (IDEError idee)
						{
							// On failure the key is still consumed, so the error is reported once
							// and the key goes no further.
							e.consume();
							_ide.error(idee);
						}
						break;
					case KeyEvent.VK_DOWN:
						if (shiftPressed || altPressed || !ctrlPressed) return;
						try
						{
							if (_ide.enableMenuDebugDown()) _ide.menuDebugDown();
							if (_ide.inDebugger()) e.consume();
						}
						catch (IDEError idee)
						{
							e.consume();
							_ide.error(idee);
						}
						break;
					case KeyEvent.VK_D:
						if (shiftPressed && ctrlPressed && altPressed && _ide.enableMenuDebugGetDebugInfo())
							_ide.menuDebugGetDebugInfo();
						break;
					case KeyEvent.VK_F:
						if (shiftPressed && ctrlPressed && altPressed)
							_ide.fatal(new RuntimeException());
						break;
					case KeyEvent.VK_G:
						// Ctrl+Shift+G prints memory diagnostics and requests a collection. Adding
						// Alt also throws after the diagnostics are printed.
						if (shiftPressed && ctrlPressed)
						{
							_ide.printMemoryDiags(System.out);
							System.gc();
						}
						if (shiftPressed && ctrlPressed && altPressed)
							throw new RuntimeException();
						break;
					case KeyEvent.VK_X:
						if (shiftPressed && ctrlPressed && altPressed)
							throw new RuntimeException();
						break;
					default:
						break;
				}
				break;
			case KeyEvent.KEY_RELEASED:
				if (activatePopup(stroke, false))
				{
					e.consume();
					return;
				}
				switch (e.getKeyCode())
				{
					case KeyEvent.VK_ESCAPE:
						if (!shiftPressed && !ctrlPressed && !altPressed) e.consume();
						break;
					case KeyEvent.VK_UP:
					case KeyEvent.VK_DOWN:
						// On release, Up and Down are consumed when Ctrl or Alt is held without
						// Shift.
						if (shiftPressed) return;
						if (!altPressed && !ctrlPressed) return;
						e.consume();
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Puts the current selection or insertion point at location specified by param	 
	 * 
	 * @param direction One of Window.[START,END,HERE].  For an insertion point, this is
	 *  where the selection and the insertion point will be.  For a range selection 
	 * the selection will be from the insertion point to here.
	 */
	boolean top(int direction) { return false; }	
	
	/**
	 * Moves the current selection or insertion point up or down
	 * 
	 * @param direction One of Window.[UP,DOWN]
	 * 
	 * @return true if moved, false if moving past end of legal contents/fields
	 */
	boolean move(int direction) { return false; }
		
	boolean getEOL(int direction) { return false; }
	
	boolean canUndo() { return false; }
	boolean canRedo() { return false; }
	
	JPopupMenu makePopup() throws IDEError { return null; } // no-op (can be overridden by subclasses)
	void showPopup() throws IDEError { }  // no-op (can be overridden by subclasses)
	
	static private ObjectCounterByClass _objectCounter = new ObjectCounterByClass();

	final Container getFrame() { return _frame; }
	void setFrame(Container frame) { _frame = frame; }

	WindowContents(Container frame, IDE ide)
	{
		// Instances are counted per class. finalize() undoes the count when the object is
		// collected.
		_objectCounter.count(this, +1);
		_frame = frame;
		_ide = ide;
		// This runs before the subclass constructor. An overriding replacePanel() would see the
		// subclass fields still uninitialized.
		replacePanel();
	}
	
	public void finalize() throws Throwable
	{
		_objectCounter.count(this, -1);
		super.finalize();
	}

	/**
	 * Returns the previous panel, which is null on the first call. The new panel starts empty and
	 * picks up nothing from the old one.
	 */
	JPanel replacePanel()
	{
		JPanel oldPanel = _panel;			
		_panel = new MyPanel(this);			
		return oldPanel;
	}

	final MouseListener getMouseListener() { return _mouseListener; }
	
	final JPanel getPanel() { return _panel; }
	
	/**
	 * Called to clear the contents of the window.
	 */
	void clear() throws IDEError { } // no-op (should be overridden by subclasses)
		
	/**
	 * Update the contents of the WindowContents so that the panel will reflect
	 * the current contents.  Normally called by update(), but it can be called
	 * directly if the update needs to be handled immediately.
	 */
	void updateContents() throws IDEError
	{
		/* no-op */
	}
	
	/**
	 * Runs a pending update, if any; called when the panel is painted.
	 */
	private void updateContentsNow()
	{
		if (!_needContentUpdate) return;
		try
		{
			updateContents();
		}
		catch (Throwable e) 
		{  
			// the update is triggered by painting, so errors are only logged
			Util.logError(e);
		}
		// The flag is cleared even when the update throws, so a failing update is not retried
		// until update() is called again.
		_needContentUpdate = false;
	}
	
	/**
	 * Updates the contents of this window immediately, rather than waiting
	 * for a later call (upon repainting).
	 */
	void updateImmediately() throws IDEError
	{
		updateContents();
	}
	
	/**
	 * Called to indicate that the contents of the window should be updated. Note that
	 * the update may actually take place immediately, or the contents may be marked
	 * for later updating (whenever the frame is displayed in the future), depending
	 * on the implementation-defined value of allowsDelayedUpdates().
	 */
	void update()
	{
		// With delayed updates, a hidden panel does no work until it is painted. Without them, an
		// IDEError from the update is dropped here.
		if (allowsDelayedUpdates())
		{
			_needContentUpdate = true;
		}
		else
		{
			try
			{
				updateContents();
			}
			catch (IDEError idee) { } ;
		}
		// A panel that is not showing is not repainted. Its pending update then runs on its first
		// paint after being shown.
		if (_panel.isShowing()) _panel.repaint();
	}
	
	/**
	 * Called to force a redraw of the window.
	 */
	void redraw() throws IDEError	
	{
		if (_panel.isShowing()) _panel.repaint();;
	}
	
	void activated() { };
	
	/**
	 * Called to determine if window contents can be closed, for example, by prompting
	 * to save any changes.
	 * @param multiSave true indicates that the request to close is just one of many
	 * @return true if the window can be closed
	 */
	boolean prepareForClosing(boolean multiSave) { return true; }
	
	/**
	 * Saves settings of the window provided
	 */
	void saveSettings(String path) { };
	
	void restoreSettings(String path) { };

	void closing()
	{
		_ide.notifyWindowContentsClosing(this);
	}
	
	String getString(int direction) { return ""; }

	String getHilite() { return null; }
	
	/**
	 * Sets the selection/hilite to hilite the range [index, index+length).
	 * @index must be >= 0 && length must be > 0.
	 */
	void hilite(int direction, int index, int length) { };
	
	/**
	 * @returns the encoded selection, in a form suitable for passing to
	 * restorePosition().
	 */
	int savePosition() { return 0; }
	
	void restorePosition(int pos) { };
	
	/**
	 * @return true if replacement of the current hilite is supported.  
	 */
	boolean supportsReplace() { return false; }
	
	/**
	 * Called before the hilite is to be replaced, to allow the client to prepare
	 * for the replacement.  Returns true if the request can go on, or false to return
	 * false to the caller and just stop.
	 */
	boolean prepareForReplace() { return false; }
	
	void replaceHilite(String replacement) { };
	
	/**
	 * Signals the beginning/ending of a group of replacements.
	 */
	void beginReplacementGroup() { };
	void endReplacementGroup() { };
	
	/**
	 * No-op by default, but it can be implemented by subclasses.
	 */
	void undoReplace() throws IDEError { };
	
	/**
	 * No-op by default, override if necessary or desired.
	 */
	void doubleClick() throws IDEError
	{
	}
	
	/**
	 * We will have just lost the cursor.
	 */
	void destroyCursor() { }				
	
	/**
	 * Called before a cursor is taken.
	 * @param direction -- HERE, START, or END, and should be ignored.
	 * @return true if it's okay to take the cursor.
	 */
	boolean prepareCursor(int direction) { return false; }
	
	boolean canCut() { return false; }
	boolean canCopy() { return false; }
	boolean canPaste() { return false; }
	void cut() throws IDEError { };
	void copy() throws IDEError { };
	void paste() throws IDEError { };

	/**
	 * @return whether the contents are visible; always true by default.
	 */
	boolean isVisible() { return true; }

	void setVisible(boolean visible) { }
	
	final JPopupMenu defaultPopup(final String name, String item, int row, int col)
	{
		try
		{
			// Row -1 means the click was outside any row, so there is no popup.
			if (row == -1) return null; // we at least ignore doubleclicks outside our ROI
			
			Hashtable popupMap = new Hashtable();
			// The action key joins the fixed prefix with both names. For example, name "Output"
			// and item "Goto" give "PopupOutputGoto".
			popupMap.put("Popup" + name + item, new PopupAction()
			{
				void doit() throws IDEError { doubleClick(); }
			});
			
			return _ide.getMenu().createPopup(name, popupMap);
		}
		catch (Throwable t)
		{
			// Checked exceptions from creating the popup pass through unchanged, although this
			// method declares none.
			throw rethrow(t);
		}
	}
	
	private DropTarget _dropTarget = null;
	private DragSource _dragSource = null;
	
	/**
	 * Can't do in constructor because we have an implicit dependency on functions of subclass.  
	 * Must be called once by the subclass, generally at the end of the constructor.
	 */
	final void initDND(Component c)
	{
		// Each call registers a new DropTarget and gesture recognizer, so this must run exactly
		// once. It must also run after the subclass can answer isDropTarget() and isDragSource().
		if (isDropTarget())
			_dropTarget = new DropTarget(c, this);
			
		
		if (isDragSource())
		{
			_dragSource = new DragSource();
			_dragSource.createDefaultDragGestureRecognizer(c, DnDConstants.ACTION_COPY, this);
		}			
	}
	
	public final void dragEnter(DropTargetDragEvent event) 
	{	
		// dragOver() delegates here, so the drop location is checked again on every move.
		if (isDropTarget() && canDropAt(event.getLocation()))
			event.acceptDrag(DnDConstants.ACTION_COPY);
		else
			event.rejectDrag();
			
	}
	
	public final void dragExit(DropTargetEvent event) 
	{		
	}
	
	public final void dragOver(DropTargetDragEvent event)
	{
		dragEnter(event);
	}
	
	/**
	 * Whether the list can be dropped at location 'p.'  Overridden by subclasses that are interested.
	 */
	boolean canDropAt(Point p) { return true; }

	/**
	 * Called if a drop comes from another window content.  Typically used when the drag source is a tree, to
	 * filter the text.
	 */
	boolean canFilterDNDContents() { return false; }

	/**
	 * If the drag source (a WindowContents) can filter the contents when the destination is this window content
	 * (typically because the destination is a tree and source a list), then the drag source will be invoked to 
	 * transform the text before the dropped item is passed to itemDropped() on the destination.  If the drag
	 * source can't filter the contents, this function will not be called.
	 * @param contents is the transferred contents, this is normally values returned by getDragItem() on this window content,
	 * but it is not guaranteed to be that.
	 */
	String filterDNDContents(WindowContents destination, String contents) { return contents; }

	public final void drop(DropTargetDropEvent event) 
	{
		try 
		{
			Transferable transferable = event.getTransferable();
			if (canDropAt(event.getLocation()) && transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) 
			{
				// The drop has to be accepted before getTransferData() is called.
				event.acceptDrop(DnDConstants.ACTION_COPY);
				String txt = (String)(transferable.getTransferData(DataFlavor.stringFlavor));

				WindowContents source = _ide.getDragSourceWindowContents();
				// The drag source may rewrite the text before this window receives it. The source
				// is found through the IDE, which startDrag() records.
				if (source != null && source.canFilterDNDContents())
					txt = source.filterDNDContents(this, txt);

				itemDropped(txt);
				
				// Completion is signalled only after itemDropped() returns.
				event.getDropTargetContext().dropComplete(true);
			}
			else
				event.rejectDrop();
		} 
		catch (IOException exception) 
		{
			exception.printStackTrace();
			event.rejectDrop();
		} 
		catch (UnsupportedFlavorException ufException )
		{  
			ufException.printStackTrace();
			event.rejectDrop();
		}		
	}
	
	public final void dropActionChanged(DropTargetDragEvent event) 
	{ };
	
	/**
	 * Starts dragging the text returned by getDragItem(), if any.
	 */
	public final void dragGestureRecognized(DragGestureEvent event) 
	{
		String value = getDragItem();
		// A null or empty drag item starts no drag.
		if (value != null && value.length() != 0)
		{
			Transferable text = new StringSelection(value);
			// This listener is registered only when isDragSource() was true at initDND(), so
			// _dragSource is set whenever this runs.
			_dragSource.startDrag(event, DragSource.DefaultMoveDrop, text, this);
			// Recorded so the drop target can find this window through
			// getDragSourceWindowContents(). dragDropEnd() clears it.
			_ide.startDrag(this);
		}
	}
	
	public final void dragDropEnd(DragSourceDropEvent event) 
	{
		_ide.endDrag();
	}
	
	public final void dragEnter(DragSourceDragEvent event) 
	{ 
		DragSourceContext context = event.getDragSourceContext();
		
		int myaction = event.getDropAction();
		// The cursor shows a drop only while the proposed action includes copy, the sole action
		// these windows accept.
		if ( (myaction & DnDConstants.ACTION_COPY) != 0)
			context.setCursor(DragSource.DefaultCopyDrop);
		else
			context.setCursor(DragSource.DefaultCopyNoDrop);
	}
	
	public final void dragExit(DragSourceEvent event) 
	{ 
		DragSourceContext context = event.getDragSourceContext();
		context.setCursor(DragSource.DefaultCopyNoDrop);
	}
	
	public final void dragOver(DragSourceDragEvent event) 
	{
		dragEnter(event);
	}
	
	public final void dropActionChanged(DragSourceDragEvent event) 
	{ };

	void itemDropped(String item) { };
	
	String getDragItem() { return null; }
	
	boolean isDropTarget() { return false; }
	
	boolean isDragSource() { return false; }

	void losingFocus() { };
	
	/**
	 * Make sure focus goes to the right spot when we gain focus
	 */
	void gainingFocus() 
	{
		grabFocus();
	}
	
	/**
	 * The help ID of this window contents.  The help ID is the TOPIC set for the help page for this 
	 * window contents.
	 */
	void setHelpID(String helpID) { _helpID = helpID; }
	final String getHelpID() { return _helpID; }
	
	/**
	 * Set the title of this window to the string provided.
	 */
	void setTitle(String s) { _ide.getWindowManager().setTitle(this, s); }
	
	/**
	 * Set the title of this window to the string with disambiguation values. See Util.subst()
	 */		
	void setTitle(String s, Object o) { setTitle(Util.subst(_ide.getResource(s), o)); }

	/**
	 * Throws any throwable without declaring it.
	 */
	private static <T extends Throwable>RuntimeException rethrow(Throwable t) throws T
	{
		// The cast is unchecked and erased, so t is thrown unchanged. The RuntimeException return
		// type only lets callers write "throw rethrow(t)"; the method never returns.
		throw (T)t;
	}
}
; // end of class WindowContents
