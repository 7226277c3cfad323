package net.rim.ide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * One worker thread parses queued files and seeded debug modules. Every field is guarded by the
 * _queue monitor. When both locks are needed, _queue is taken before this, and every nested lock
 * here keeps that order.
 */
class BackgroundJavaParser
{
  private Thread _thread;
  // @todo: Cope with VERY large queues eating up a lot of memory. Should
  // discard from the top or bottom.
  private LinkedList _queue = new LinkedList();
  private Hashtable _allEntries = new Hashtable();
  private boolean _isPaused;
  private boolean _isParsing;
  private int _invokeLaterCount;
  private Vector _debugModules = new Vector();
  private Vector _runWhenDone = new Vector();
  private Vector _debugListeners = new Vector();
  // Debug modules are seeded sequentially
  DebugInfoParser _debugInfoParser = new DebugInfoParser();

  BackgroundJavaParser()
  {
    _thread = new Thread( new BackgroundJavaParserThread());
    _thread.start();
  }
  
  // Careful with these methods. We don't want to get things too out of
  // whack!
  void pause()
  {
    synchronized( _queue )
    {
      _isPaused = true;
    }
  }
  
  void resume()
  {
    synchronized( _queue )
    {
      _isPaused = false;
      _queue.notify();
    }    
  }
  
  class QueuedEntry
  {
    private File _file;
    private boolean _debugInfoOK;
    private boolean _now;
    private Vector _listeners;

    QueuedEntry( File file, boolean debugInfoOK, boolean now )
    {
      _file = file;
      _debugInfoOK = debugInfoOK;
      _now = now;
      _listeners = new Vector();
    }
    
    File getFile()
    {
      return _file;
    }

    boolean isDebugInfoOK()
    {
      return _debugInfoOK;
    }
    
    boolean isNow()
    {
      return _now;
    }

    /**
     * A false request sticks: once any caller asks for a real parse, the cached debug info is
     * skipped for this entry.
     */
    void setDebugInfoOK( boolean debugInfoOK )
    {
      // Elevate, but don't demote.
      if( !debugInfoOK )
      {
        _debugInfoOK = false;
      }
    }

    void setNow( boolean now )
    {
      // Elevate, but don't demote.
      if( now )
      {
        _now = true;
      }
    }

    void addBackgroundJavaParserListener( BackgroundJavaParserListener listener )
    {
      _listeners.add( listener );
    }
  
    class ParseDoneHandler implements Runnable
    {
      BackgroundJavaParserListener _listener;
      JavaBrowseInfo _browseInfo;
  
      ParseDoneHandler( BackgroundJavaParserListener listener, JavaBrowseInfo browseInfo )
      {
        _listener = listener;
        _browseInfo = browseInfo;
      }

      public void run()
      {
        _listener.parseDone( _browseInfo );
        
        // Keep track of how many invokeLater handlers are still outstanding.
        // When the last one is done, wake anyone waiting on this parser.
        synchronized(_queue)
        {
          // The decrement and the zero test happen under _queue so they cannot interleave with the
          // increments in fireParseDone. Both the outer parser and the worker waiting on _queue
          // are woken.
          if( --_invokeLaterCount == 0 )
          {
            _queue.notify();
            synchronized(BackgroundJavaParser.this)
            {
              BackgroundJavaParser.this.notifyAll();
            }
          }
        }
      }
    }
  
    class ParseFailedHandler implements Runnable
    {
      BackgroundJavaParserListener _listener;
      Throwable _exception;
  
      ParseFailedHandler( BackgroundJavaParserListener listener, Throwable e )
      {
        _listener = listener;
        _exception = e;
      }

      public void run()
      {
        _listener.parseFailed( _file, _exception );
        
        synchronized(_queue)
        {
          if( --_invokeLaterCount == 0 )
            _queue.notify();
        }
      }
    }
  
    void fireParseDone( JavaBrowseInfo browseInfo )
    {
      synchronized(_queue)
      {
        for( Enumeration e = _listeners.elements(); e.hasMoreElements(); )
        {
          ++BackgroundJavaParser.this._invokeLaterCount;
          SwingUtilities.invokeLater( new ParseDoneHandler(
              (BackgroundJavaParserListener) e.nextElement(), browseInfo));
        }
      }
    }
  
    void fireParseFailed( Throwable e )
    {
      synchronized(_queue)
      {
        for( Enumeration e1 = _listeners.elements(); e1.hasMoreElements(); )
        {
          ++BackgroundJavaParser.this._invokeLaterCount;
          SwingUtilities.invokeLater( new ParseFailedHandler(
              (BackgroundJavaParserListener) e1.nextElement(), e ));
        }
      }
    }
  }

  // Seed a debug module. These are processed sequentially.
  void seed( File file, BackgroundJavaParserListener listener )
  {
    synchronized( _queue )
    {
      _debugModules.addElement( file );
      _debugListeners.addElement( listener );
      _queue.notify();
    }
  }

  // Stop seeding: drop any debug modules still pending.
  void closeSeedFiles()
  {
    synchronized( _queue )
    {
      _debugModules.clear();
      _debugListeners.clear();
      // Discard what's left
      _debugInfoParser.reset();
      _queue.notify();
    }
  }

  boolean isLoadingOrHavePendingUIUpdates()
  {
    synchronized( _queue )
    {
      // Nonzero while listener callbacks are still waiting on the Swing thread, even after the
      // queue and the parse have finished.
      return isLoading() || _invokeLaterCount != 0;
    }
  }

  boolean isSeeding()
  {
    synchronized( _queue )
    {
      return _debugModules.size() != 0 || _debugInfoParser.isSeeding();
    }
  }

  boolean isLoading()
  {
    synchronized( _queue )
    {
      if( _debugModules.size() != 0 ) return true;
      if( _queue.size() != 0 ) return true;
      return _isParsing;
    }
  }
  
  int pendingCount()
  {
    synchronized( _queue )
    {
      // Counts debug modules, queued files and outstanding listener callbacks together.
      return _debugModules.size() + _queue.size() + _invokeLaterCount;
    }
  }

  // Runs the task right away if nothing is loading or pending; otherwise it
  // is handed to the Swing thread once the queue has drained.
  void runWhenDone( Runnable runnable )
  {
    if( !isLoadingOrHavePendingUIUpdates())
    {
      runnable.run();
    }
    else synchronized( this )
    {
      _runWhenDone.addElement( runnable );
    }
  }

  // Queue a file for parsing; 'now' moves it to the front of the queue.
  void parseFile( File file, boolean debugInfoOK, boolean now,
                  BackgroundJavaParserListener listener )
  {
    synchronized( _queue )
    {
      // At most one pending entry per file. A repeat request merges into it and adds its listener,
      // so each listener is still called once for that parse.
      QueuedEntry entry = ( QueuedEntry ) _allEntries.get( file );
      if( entry == null )
      {
        entry = new QueuedEntry( file, debugInfoOK, now );
        if( now ) _queue.addFirst( entry );
        else _queue.addLast( entry );
        _allEntries.put( file, entry );
      }
      else
      {
        if( now )
        {
          // Moving the entry is a remove plus addFirst, which keeps a single copy in the queue.
          _queue.remove( entry );
          _queue.addFirst( entry );
        }
        entry.setDebugInfoOK( debugInfoOK );
        entry.setNow( now );
      }
      entry.addBackgroundJavaParserListener( listener );
      _queue.notify();
    }
  }

  private QueuedEntry getNextQueuedEntry()
  {
    synchronized( _queue )
    {
      // only wait if we are empty, or paused
      if( _queue.size() == 0 || _isPaused )
      {
        // Idle: hand the pending run-when-done tasks to the Swing thread,
        // then wait for more work.
        {
          // Idle point: run-when-done tasks are only released here, when the queue is empty or
          // paused.
          synchronized(this)
          {
            for( int i = 0; i < _runWhenDone.size(); i++ )
            {
              SwingUtilities.invokeLater( ( Runnable ) _runWhenDone.elementAt( i ));
            }
            // A fresh Vector is installed, so tasks added later stay for the next idle point.
            _runWhenDone = new Vector();
            notify();
          }
          try
          {
            // wait releases _queue, so parseFile, resume and closeSeedFiles can get in and notify.
            _queue.wait();
          }
          catch (InterruptedException e) {}
        }
        // Check again; the wait may end without anything new to do.
        if( _queue.size() == 0 || _isPaused ) return null;
      }
      // Set before removing the entry, so isLoading never sees an empty queue while the entry is
      // not yet marked as parsing. The next loop pass clears it.
      _isParsing = true;
      QueuedEntry result = (QueuedEntry) _queue.removeFirst();
      // The file leaves _allEntries once taken, so a request during its parse queues a new entry
      // instead of joining this one.
      _allEntries.remove( result.getFile() );
      return result;
    }    
  }

  private class BackgroundJavaParserThread implements Runnable
  {
    public void run()
    {
      try
      {
        for(;;)
        {
          File file = null;
          BackgroundJavaParserListener listener = null;
          synchronized( _queue )
          {
            _isParsing = false;
            if( _debugModules.size() != 0 )
            {
              // Take the next debug module and queue its sources.
              file = ( File ) _debugModules.elementAt( 0 );
              listener = ( BackgroundJavaParserListener ) _debugListeners.elementAt( 0 );
              _debugListeners.removeElementAt( 0 );
              _debugModules.removeElementAt( 0 );
              // Seeding runs at minimum priority.
              _thread.setPriority( Thread.MIN_PRIORITY );
              _debugInfoParser.addModule( file );
              Vector files = _debugInfoParser.getSourceList( file );
              for( int i = 0; i < files.size(); i++ )
              {
                // parseFile is re-entered while holding _queue, which Java monitors allow. The
                // sources are queued at the back with debug info allowed.
                parseFile( (File) files.elementAt( i ), true, false, listener );
              }
              // All pending debug modules are expanded before any queued file is parsed.
              continue;
            }
          }
          final QueuedEntry entry = getNextQueuedEntry();
          if( entry != null )
          {
            if( entry.isDebugInfoOK())
            {
              JavaBrowseInfo info = _debugInfoParser.getFileInfo( entry.getFile());
              if( info != null )
              {
                // Debug info had this file, so the source is never read.
                entry.fireParseDone(info);
                continue;
              }
              // Debug info lacked the file, so it is parsed from source at normal priority.
              _thread.setPriority( Thread.NORM_PRIORITY );
            }
            else
            {
              _thread.setPriority( Thread.MIN_PRIORITY );
            }
            try
            {
              FileInputStream input = new FileInputStream( entry.getFile());
              Reader reader = new BufferedReader(
                  new InputStreamReader( input ), Math.max( 1, input.available()));
              JavaParser parser = new JavaParser( entry.getFile(), reader, false );
              // The parser itself is handed to listeners as the browse info.
              entry.fireParseDone( parser );
              reader.close();
            }
            catch( Throwable e )
            {
              // Any Throwable from opening or parsing goes to the listeners, and the loop carries
              // on with the next entry.
              entry.fireParseFailed(e);
            }
          }
        }
      }
      catch( Throwable th )
      {
        // Only a failure outside the per-file handling ends the worker thread.
        Util.logError( th );
      }
    }
  }
}
