package net.rim.ide;

import java.awt.Color;
import java.awt.Container;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import javax.swing.JPopupMenu;

/**
 * The contents of the threads window.  One root entry is shown per thread, sorted by process id.
 */
class ThreadsContents extends VarContents implements VMConst {
  /**
   * Holds the "ThreadsCurrent" resource text, looked up once when the window contents are built.
   */
  String _current;
  
  /** An cached array of the current list of threads, recorded during updateContents. */
  int[] _threads;
  
  /** The current thread, recorded during updateContents. */
  int _currentThread;
  
  public void finalize() throws Throwable {
    super.finalize();
  }
  
  /** Create the threads window contents. */
  public ThreadsContents(Container frame, IDE ide) {
    super(frame, ide);
    _current = ide.getResource("ThreadsCurrent");
  }
  
  String getVarName() {
    return _ide.getResource("ThreadsVarName");
  }
  
  /**
   * Return the context-sensitive popup menu for the threads window.
   */
  JPopupMenu popupMenu(final int row, final int col) throws IDEError {
    // The menu is only offered while the debugger is paused.
    _ide.getDebugger().mustBePaused();
    JPopupMenu popup = super.popupMenu(row, col);
    if (popup == null) {
      return null;
    }
    
    Hashtable popupMap = new Hashtable();

    popupMap.put("PopupThreadsMakeCurrent", new PopupAction() {
        // "Make current" reuses the double-click path, so both switch the debugger to the clicked
        // thread the same way.
        void doit() throws IDEError { doubleClick(); }
    });
    popup.addSeparator();
    return _ide.getMenu().addPopupItems(popup, "Threads", popupMap);
  }

  /**
   * Respond to a double click.
   * @param index clicked index.
   */
  void doubleClick(int index) throws IDEError {
    _ide.getDebugger().mustBePaused();
    // The clicked root index maps to a thread, and its ref becomes the debugger's current thread
    // before the whole IDE refreshes.
    DebugValue value = getRootValue(index);
    _ide.getDebugAPI().setThread(value.getRef());
    _ide.update();
  }

  /** Simple class to hold thread information. */
  static class ThreadInfo {
    int ref;
    int pid;
  }
  
  /** Compare two ThreadInfo objects' pids. */
  static class ThreadInfoCompare implements Comparator {
    public int compare(Object o1, Object o2) {
      // Orders threads by ascending pid.
      return ((ThreadInfo)o1).pid - ((ThreadInfo)o2).pid;
    }
  }
  
  /** Sort the _threads array by process id, so that the threads listing is in that order. */
  private void sortThreadsByProcess() {
    DebugAPI api = _ide.getDebugAPI();
    ThreadInfo[] ti = new ThreadInfo[_threads.length];
    for (int i = ti.length - 1; i >= 0; i--) {
      int ref = _threads[i];
      ti[i] = new ThreadInfo();
      ti[i].ref = ref;
      try {
        ti[i].pid = api.getProcess(ref);
      } catch (IDEError idee) {
        // If any pid lookup fails, _threads keeps the order getThreads returned, unsorted.
        return;
      }
    }
    // Arrays.sort on objects is stable, so threads with the same pid keep their getThreads order.
    Arrays.sort(ti, new ThreadInfoCompare());
    for (int i = ti.length - 1; i >= 0; i--) {
      _threads[i] = ti[i].ref;
    }
  }
  
  void updateContents() throws IDEError {
    // While the VM runs, the last listing stays on screen unchanged.
    if (!_ide.getDebugAPI().isPaused())
      return;
    startUpdate();
    
    _threads = _ide.getDebugAPI().getThreads();
    // Sort before adding rows, because root index i must match _threads[i]; getBackground relies
    // on this.
    sortThreadsByProcess();
    _currentThread = _ide.getDebugAPI().getThread();
    for (int i = 0; i < _threads.length; i++) {
      int thread = _threads[i];
      addRefExpression(true, 0, i, Util.hexRef(thread), thread, null);
    }
    
    setTitle("TitleThreadsUpdate", _threads.length + "");
    endUpdate();
  }
  
  Color getBackground(int row, int col) {
    Color c = super.getBackground(row, col);
    
    try {
      _ide.getDebugger().mustBePaused();
  
      if (_threads == null)
        return c;
      int index = getRootIndex(row);
      if (index < 0)
        return c;
      if (index >= _threads.length)
        return c;
  
      // If we are displaying dereferenced value, and we are
      // not the top line, then use the default.
      if (row > 0 && getRootIndex(row - 1) == index) {
        return c;
      }
  
      // Checked first, so a deadlocked current thread shows red, not yellow.
      if (_ide.getDebugAPI().getThreadDeadlocked(_threads[index])) {
        return Color.red;
      }
  
      if (_threads[index] == _currentThread) {
        return Color.yellow;
      }
    } catch (IDEError idee) {}
    return c;
  }
}
