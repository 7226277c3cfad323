/*
 * Holds the IDE's bookmarks in a list that is re-sorted and announced to the IDE after every add,
 * delete or replace. Bookmarks are saved to the IDE properties as a vector of semicolon-separated
 * strings and rebuilt from them, with unparseable entries skipped. The class also cycles through
 * bookmarks, toggles one on the cursor line, and supplies a drop-down whose first entry is a
 * header, so list position i is shown at combo index i + 1. Selecting an entry jumps to it when
 * the popup closes.
 */
package net.rim.ide;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class Bookmarks
{
  private IDE _ide;
  /**
   * Position in the sorted list used by next; the order can change whenever the list is re-sorted.
   */
  private int _index;
  private Bookmark _lastLocation;
  private Vector _v = new Vector();
  private JComboBox _bookmarkDropDown;
  private ComboBoxModel _bookmarkModel;
  private static ObjectCounter _objectCounter = new ObjectCounter( "BookMarks" );

  public void finalize() throws Throwable 
  {
    _objectCounter.count( -1 );
    super.finalize();
  }

  Bookmarks( IDE ide )
  {
    _ide = ide;
    _objectCounter.count( 1 );
  }

  public void addBookmark( Bookmark b )
  {
    _v.addElement( b );
    changed();
  }

  public void deleteBookmark( Bookmark b )
  {
    b.cleanup();
    _v.remove( b );
    changed();
  }

  // Substitute the new bookmark in place of the old one
  public void replaceBookmark( Bookmark oldMark, Bookmark newMark )
  {
    int index = _v.indexOf( oldMark );
    if( index == -1 )
    {
      return;
    }
    _v.insertElementAt( newMark, index );
    _v.removeElementAt( index + 1 );
    changed();
  }

  public int getNumBookmarks()
  {
    return( _v.size() );
  }

  Bookmark getBookmark( int i )
  {
    return( ( Bookmark ) _v.elementAt( i ));
  }
  
  /**
   * Clearing the selection before choosing index 0 makes the combo fall back to its header entry
   * even if index 0 was already selected.
   */
  private void changed()
  {
    Util.stringSort( _v );
    _ide.notifyBookmarksChanged();
    if( _bookmarkDropDown != null )
    {
      _bookmarkDropDown.setSelectedItem( null );
      _bookmarkDropDown.setSelectedIndex( 0 );
    }
  }

  boolean hasNext()
  {
    return getNumBookmarks() != 0;
  }

  /**
   * Advances before moving, wrapping at the end: with three bookmarks an index of 2 becomes 3 and
   * wraps to 0. With none, the index goes 1 then 0, and the second check returns without moving.
   */
  void next() throws IDEError
  {
    _index++;
    if( _index >= getNumBookmarks() )
    {
      _index = 0;
    }
    // No bookmarks at all
    if( _index >= getNumBookmarks() )
    {
      return;
    }
    Bookmark bookmark = getBookmark( _index );
    bookmark.moveTo();
  }

  void bookmarkCurrentLocation()
  {
    _lastLocation = bookmarkForCurrentLocation( "Last Location" );
  }

  boolean haveLastLocation()
  {
    return _lastLocation != null;
  }

  /**
   * Requires haveLastLocation to be true, since the last location stays null until
   * bookmarkCurrentLocation finds an open source.
   */
  void gotoLastLocation() throws IDEError
  {
    _lastLocation.moveTo();
  }

  void saveSettings()
  {
    Vector newV = new Vector();
    for( int i = 0; i < getNumBookmarks(); i++ )
    {
      newV.addElement( getBookmark( i ).toSaveString() );
    }
    _ide.getProperties().put( "Bookmarks", newV );
  }

  /**
   * Each restored mark goes through addBookmark, so the list is re-sorted and the IDE notified
   * once per entry.
   */
  void restoreSettings()
  {
    Vector marks = _ide.getProperties().getStringVectorProperty( "Bookmarks" );
    for( int i = 0; i < marks.size(); i++ )
    {
      Bookmark mark = makeBookmark( _ide, marks.elementAt( i ).toString());
      if( mark != null )
      {
        addBookmark( mark );
      }
    }
  }

  static String getBookmarkString( String name, String path, int lineNum, int column )
  {
    return( name + Bookmark.SEPARATOR + path + Bookmark.SEPARATOR
        + lineNum + Bookmark.SEPARATOR + column );
  }

  static Bookmark makeBookmark( IDE ide, String name )
  {
    return( new Bookmark( ide ).setValue( name ));
  }

  static Bookmark makeBookmark( IDE ide, String name, String path, int lineNum, int column )
  {
    return( makeBookmark( ide, getBookmarkString( name, path, lineNum, column )));
  }

  void showDialog() throws IDEError
  {
  }

  /**
   * The bookmark is looked up by the cursor's SourceLine object. When no bookmark is found, the
   * name comes from the browser's description of that line; browser errors are ignored, and the
   * fallback name uses the file name and a one-based line number.
   */
  void toggleBookmark()
  {
    SourceContents source = _ide.getWindowManager().getTopMostSource();
    if( source == null )
    {
      return;
    }
    File file = source.getSource().getFile();
    int currentLine = source.getCurrentLine();
    SourceLine line = source.getLine( currentLine );
    Bookmark mark = findBookmark( line );
    if( mark == null )
    {
      String name = null;
      try
      {
        name = _ide.getBrowser().getDescriptiveString(
            source.getSource(), currentLine );
      }
      catch( Throwable th )
      {
      }
      if( name == null )
      {
        name = Util.subst( _ide.getResource( "BookmarkNameFileLine" ), file.getName(),
                           Integer.toString( currentLine + 1));
      }
      mark = makeBookmark( _ide, getBookmarkString(
          name, file.getPath(), source.getCurrentLine(), source.getCurrentColumn()));
      if( mark != null )
      {
        addBookmark( mark );
      }
    }
    else
    {
      deleteBookmark( mark );
    }
  }

  /**
   * True whenever a source window is on top, since toggling then either adds or removes a mark.
   */
  boolean canToggleBookmark()
  {
    SourceContents source = _ide.getWindowManager().getTopMostSource();
    return source != null;
  }
  
  boolean canDeleteBookmark()
  {
    SourceContents source = _ide.getWindowManager().getTopMostSource();
    if( source == null )
    {
      return false;
    }
    return hasBookmark( source.getLine( source.getCurrentLine()));
  }

  // Create a bookmark at the current cursor position, or null when no
  // source is open.
  Bookmark bookmarkForCurrentLocation( String name )
  {
    SourceContents source = _ide.getWindowManager().getTopMostSource();
    if( source == null )
    {
      return null;
    }
    else
    {
      return makeBookmark( _ide, getBookmarkString( name, source.getSource().getFilePath(),
          source.getCurrentLine(), source.getCurrentColumn()));
    }
  }

  /**
   * Adds a header at index 0, so getSize is count + 1; with no bookmarks every index returns the
   * no-bookmarks text.
   */
  class MyComboBoxModel extends DefaultComboBoxModel implements ComboBoxModel
  {
    Bookmarks _v;

    MyComboBoxModel( Bookmarks bookmarks )
    {
      _v = bookmarks;
    }

    public Object getElementAt( int i )
    {
      if( _v.getNumBookmarks() == 0 )
      {
        return _ide.getResource( "BookmarkNoBookmarks" );
      }
      if( i == 0 )
      {
        return _ide.getResource( "BookmarkBookmarks" );
      }
      else
      {
        return _v.getBookmark( i - 1 );
      }
    }

    public int getSize()
    {
      int size = _v.getNumBookmarks() + 1;
      return size;
    }
  }

  /**
   * Jumps only when the popup closes after an action event fired while it was open, so opening and
   * dismissing it without a choice does nothing. Header text items are not Bookmarks and are
   * ignored, and jump errors are reported through the IDE rather than thrown.
   */
  class BookmarkComboBox extends JComboBox
  {
    boolean _anyEvents;
    final void moveTo()
    {
      if( _bookmarkDropDown == null )
      {
        return;
      }
      Object o = getSelectedItem();
      if( !( o instanceof Bookmark ))
      {
        return;
      }
      try
      {
        (( Bookmark ) o ).moveTo();
      }
      catch( IDEError idee )
      {
        _ide.error( idee );
      }
    }
    
    BookmarkComboBox( ComboBoxModel model )
    {
      super( model );
      addActionListener( new ActionListener()
      {
        public void actionPerformed( ActionEvent e )
        {
          // Remember that a selection happened while the popup was open.
          _anyEvents = true;
        }
      });
      addPopupMenuListener( new PopupMenuListener()
      {
        public void popupMenuCanceled( PopupMenuEvent e) {}
        public void popupMenuWillBecomeInvisible( PopupMenuEvent e )
        {
          if( _anyEvents )
          {
            moveTo();
          }
        }
        public void popupMenuWillBecomeVisible( PopupMenuEvent e )
        {
          _anyEvents = false;
        }
      });
      // Start with the header item selected.
      setSelectedIndex( 0 );
    }
  }
  
  /**
   * Each call builds a fresh model and combo box and makes it the one later selection updates go
   * to; showDropDownCombo and both notifyBookmarkSelected methods need this to have been called
   * first.
   */
  JComboBox getComboBox()
  {
    _bookmarkModel = new MyComboBoxModel( this );
    _bookmarkDropDown = new BookmarkComboBox( _bookmarkModel );
    return _bookmarkDropDown;
  }
  
  void showDropDownCombo()
  {
    _bookmarkDropDown.requestFocus();
    _bookmarkDropDown.showPopup();
  }
  
  void notifyBookmarkSelected( Bookmark mark )
  {
    _bookmarkDropDown.setSelectedItem( mark );
  }

  /**
   * With no bookmark on the line, the combo goes back to its header entry.
   */
  void notifyBookmarkSelected( SourceLine line )
  {
    Bookmark mark = findBookmark( line );
    if( mark == null )
    {
      _bookmarkDropDown.setSelectedItem( null );
      _bookmarkDropDown.setSelectedIndex( 0 );
    }
    else
    {
      notifyBookmarkSelected( mark );
    }
  }

  /**
   * Scans from the end by identity, so if two marks share a line, the later one in sorted order is
   * returned.
   */
  Bookmark findBookmark( SourceLine line )
  {
    for( int i = getNumBookmarks() - 1; i >= 0; i-- )
    {
      Bookmark mark = getBookmark( i );
      if( mark.isOnLine( line ))
      {
        return( mark );
      }
    }
    return( null );
  }

  boolean hasBookmark( SourceLine line )
  {
    return( findBookmark( line ) != null );
  }
}
