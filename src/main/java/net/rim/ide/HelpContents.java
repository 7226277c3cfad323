/*
 * Help window that shows HTML pages in a read-only JEditorPane, with Back, Forward and Browse
 * toolbar buttons. Two parallel Vectors hold, for each history step, the page URL and the
 * hyperlink event that led there. _historyIndex points at the current step. A clicked link or a
 * URL or file set from outside is loaded by moveTo first, and added to history only if loading
 * succeeds. addToHistory drops any forward entries, appends, then prunes frame events and
 * collapses duplicates; Back and Forward move the index and replay that step through setURL().
 */
package net.rim.ide;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * HTMLviewing
 */
class HelpContents extends WindowContents
                   implements ActionListener
{
   private JEditorPane _editor;
   private JScrollPane _scroll;
   /**
    * _urlHistory and _frameHistory stay the same length and are indexed together; a _frameHistory
    * entry may be null after deleteOtherURLFrames.
    */
   private Vector _urlHistory;
   private Vector _frameHistory;
   /**
    * Index of the current step; -1 means empty history, so the first addToHistory makes it 0.
    */
   private int _historyIndex;
   private Timer _timer;

   /**
    * Nulls the stored event of each earlier step whose URL differs from u, so setURL reloads such
    * a step by its URL alone.
    */
   private void deleteOtherURLFrames( URL u )
   {
      // Delete all HTMLHyperlinkEvents for URLs other than u that lie before
      // the current history position.

      for ( int i = 0; i < _historyIndex; i++ )
      {
         URL uu = (URL) _urlHistory.elementAt(i);
          if ( !u.equals( uu ) )
         {
            _frameHistory.setElementAt( null, i );
         }
      }
   }

   /**
    * Rebuilds both vectors without any step that repeats the one before it, compared by reference
    * (!=), not equals. Each dropped step at or before the current index lowers the index by one.
    * Example: steps 0 and 1 hold the same URL and event objects, step 2 another, index 2; the
    * result has two steps and index 1, still on the last step.
    */
   private void collapseHistory()
   {
      // Delete dups.
      Vector frames = new Vector();
      Vector urls = new Vector();

      Object lastUrl = null;
      Object lastFrame = null;

      for ( int i = 0; i < _urlHistory.size(); i++ )
      {
         Object url = _urlHistory.elementAt(i);
         Object frame = _frameHistory.elementAt(i);

         if ( url != lastUrl || frame != lastFrame )
         {
            frames.addElement( frame );
            urls.addElement( url );
            lastFrame = frame;
            lastUrl = url;
         }
         else if ( i <= _historyIndex )
         {
            _historyIndex--;
         }
      }

      _urlHistory = urls;
      _frameHistory = frames;
   }

   private void addToHistory( HyperlinkEvent e )
   {
      // Advancing and then truncating from the new index discards the forward entries when a link
      // is followed after going back.
      _historyIndex++;

      while ( _urlHistory.size() > _historyIndex )
      {
         _urlHistory.removeElementAt(_historyIndex);
         _frameHistory.removeElementAt(_historyIndex);
      }

      // Records the page the editor actually shows rather than e's URL; after a frame event this
      // stays the enclosing document.
      URL u = _editor.getPage();
      _urlHistory.addElement( u );
      _frameHistory.addElement( e );
      deleteOtherURLFrames( u );
      collapseHistory();
   }

   /**
    * Re-applies the event stored for the current step; history must be nonempty and that entry
    * non-null.
    */
   public void actionPerformed(ActionEvent e)
   {
      // Refresh.
      moveTo( (HyperlinkEvent) _frameHistory.elementAt( _historyIndex ) );
   }

   /**
    * For a frame event or a nulled entry, first loads the step's URL so the enclosing document is
    * present. Any non-null event is then replayed on top; a plain link event is replayed alone.
    */
   private void setURL()
   {
      HyperlinkEvent e = (HyperlinkEvent) _frameHistory.elementAt(_historyIndex);

      if ( e == null || e instanceof HTMLFrameHyperlinkEvent )
      {
         moveTo( (URL) _urlHistory.elementAt(_historyIndex) );
      }
      if ( e != null )
      {
         moveTo( e );
      }
   }

   private void browse()
   {
      // Browse for a Help file.
      File f;
      try
      {
         f = _ide.getFileChooser().chooseFile(
            Util.wildCard(".html"), _ide.getResource("TitleOpenHtml"),
            "html", null, JFileChooser.FILES_ONLY );
      }
      catch(IDEError e)
      {
         _ide.error(e);
         return;
      }
      // A null file means the chooser was cancelled, so nothing is loaded.
      if ( f == null )
      {
         return;
      }

      String fn = f.getPath();
      setFile( fn );
   }

   /**
    * Does nothing at the first step; only the index moves, no history is added.
    */
   private void back()
   {
      if (_historyIndex <= 0)
      {
         return;
      }
      _historyIndex--;
      setURL();
   }

   private void forward() {
      // Does nothing at the last step.
      if (_historyIndex + 1 >= _urlHistory.size())
      {
         return;
      }
      _historyIndex++;
      setURL();
   }

   /**
    * Loads u. On IOException it reports the error, tries to restore the previous page while
    * ignoring any failure there, and returns false so that the caller skips history.
    */
   private boolean moveTo( URL u )
   {
      URL old = _editor.getPage();

      try
      {
         _editor.setPage( u );
         return true;
      }

      catch( IOException iox )
      {
         _ide.error( new IDEError( iox ) );

         try
         {
            _editor.setPage( old );

         }

         catch ( Throwable x ) {}

         return false;
      }
   }

   /**
    * Events without a URL are refused. Frame events are passed to the HTMLDocument, which updates
    * the targeted frame; the cast assumes the editor holds HTML. Other events load their URL.
    */
   private boolean moveTo( HyperlinkEvent e )
   {
      if (e.getURL() == null)
      {
         return false;
      }
      if ( e instanceof HTMLFrameHyperlinkEvent )
      {
         HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent)e;
         HTMLDocument doc = (HTMLDocument)_editor.getDocument();
         doc.processHTMLFrameHyperlinkEvent(evt);
         return true;
      }

      if ( moveTo( e.getURL() ) )
      {
         return true;
      }

      return false;
   }

   class Hyperactive implements HyperlinkListener
   {
      public void hyperlinkUpdate(HyperlinkEvent e)
      {
         // Only ACTIVATED (clicked) links navigate; hover enter and exit events are ignored.
         if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
         {
            if (moveTo(e))
            {
               addToHistory(e);
            }
         }
      }
   }

   public void finalize() throws Throwable
   {
      super.finalize();
   }

   public HelpContents( Container frame, IDE ide )
   {
      super(frame, ide);

      _urlHistory = new Vector();
      _frameHistory = new Vector();
      // -1 marks an empty history for back(), forward() and addToHistory.
      _historyIndex = -1;
      _editor = new JEditorPane();
      _editor.setVisible(true);
      // A JEditorPane fires hyperlink events only when not editable, so this is required for links
      // to work.
      _editor.setEditable(false);
      _editor.addHyperlinkListener(new Hyperactive());
      _panel.setLayout( new BorderLayout() );

      // Buttons!
      JToolBar butts = new JToolBar();
      butts.setFloatable(false);
      JButton backButton = _ide.makeButton( "Back" );
      backButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            back();
         }
      });
      JButton forwardButton = _ide.makeButton( "Forward" );
      forwardButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            forward();
         }
      });
      JButton browseButton = _ide.makeButton( "HelpBrowse" );
      browseButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            browse();
         }
      });

      butts.add(backButton);
      butts.add(forwardButton);
      butts.add(browseButton);
      _panel.add(butts, BorderLayout.NORTH);
      _scroll = new JScrollPane(_editor);
      _scroll.setVisible(true);
      _panel.add(_scroll, BorderLayout.CENTER);

      _panel.setVisible(true);
   }

   void setURL( String url )
   {
      try
      {
         // format a URL string into a URL object and set the URL
         setURL(new URL("file:///" + url));
      }
      catch ( MalformedURLException mue )
      {
        _ide.error(new IDEError(mue));
      }
  }

  /**
   * Builds an ACTIVATED event for u so that programmatic loads enter history in the same form as
   * clicked links.
   */
  void setURL( URL u )
  {
      // Check if URL is good first.
      if (moveTo(u))
      {
         addToHistory(new HyperlinkEvent(_editor, HyperlinkEvent.EventType.ACTIVATED, u));
      }
   }

    void setFile(String fn)
    {
        try
        {
            // format a URL string into a URL object and set the URL
            URL u = new URL( "file:///" + fn);

            setURL(u);
        }
        catch ( MalformedURLException x )
        {
            _ide.error(new IDEError(x));
        }
     }
}
