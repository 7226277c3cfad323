/*
 * A bookmark ties a name to a spot in a source file, keeping both the SourceLine object it was
 * placed on and a saved line number and column. It listens for changes to its file, so edits keep
 * the saved number in step with the line object, and when that object disappears the saved number
 * is used to find a new line. It is built from and saved as a semicolon-separated string made by
 * Bookmarks.getBookmarkString.
 */
package net.rim.ide;

import java.io.File;
import java.util.StringTokenizer;

class Bookmark implements IDEFile.ChangeListener
{
  private String _name;
  private FileSource _source;
  // line where the bookmark was placed - used when file is edited.
  private SourceLine _line;
  // saved line position for this mark
  private int _lineNum;
  // column within the line
  private int _column;
  private IDE _ide;
  static final String SEPARATOR = ";";
  private static ObjectCounter _objectCounter = new ObjectCounter( "BookMark" );

  public void finalize() throws Throwable 
  {
    _objectCounter.count( -1 );
    super.finalize();
  }

  Bookmark( IDE ide )
  {
    _ide = ide;
    _objectCounter.count( 1 );
  }
  
  /**
   * If the stored line object is no longer in the file, the bookmark reattaches by saved line
   * number and raises ErrorBookmarkGone when that number has no line either; it then shows the
   * line, places the cursor at the saved column and reports the selection to the IDE.
   */
  void moveTo() throws IDEError
  {
    if( !_source.getLines().contains( _line ))
    {
      // Original line gone - fall back to pure line number
      _line = _source.getLine( _lineNum );
      if( _line == null )
      {
        _ide.throwError("ErrorBookmarkGone");
      }
    }
    SourceContents source = _ide.showCodeAt( _line );
    source.moveToColumn( _column );
    source.redraw();
    _ide.notifyBookmarkSelected( this );
  }
  
  String getName()
  {
    return( _name );
  }

  String getFileName()
  {
    return( _source.toString());
  }

  File getFile()
  {
    return( _source.getFile());
  }

  int getLineNum()
  {
    return( _lineNum );
  }

  int getColumn()
  {
    return( _column );
  }

  Bookmark setValue( String value )
  {
    StringTokenizer tokenizer = new StringTokenizer( value, SEPARATOR, false );
    try
    {
      _name = tokenizer.nextToken();
      String file = tokenizer.nextToken();
      _lineNum = Integer.parseInt( tokenizer.nextToken() );
      _column = Integer.parseInt( tokenizer.nextToken() );
      _source = _ide.addSourceFile( new File( file ));
      _line = _source.getLine( _lineNum );
    }
    catch( Throwable e )
    {
      return null;
    }
    _source.addChangeListener( this );
    return this;
  }

  public String toSaveString()
  {
    return Bookmarks.getBookmarkString( _name, _source.getFilePath(), _lineNum, _column );
  }

  public String toString()
  {
    return _name;
  }

  SourceLine getLine()
  {
    return( _line );
  }

  /**
   * Runs after edits: once the line object is confirmed or re-found by number, its current index
   * becomes the saved number, so later saves and fallbacks use the up-to-date position.
   */
  public void changed()
  {
    if( !_source.getLines().contains( _line ))
    {
      //line vanished - fall back to pure line numbers.
      _line = _source.getLine( _lineNum );
    };
    if( _line != null )
    {
      _lineNum = _line.getIndex();
    }
  }

  /**
   * Unregisters from the file so it stops calling changed on this bookmark.
   */
  void cleanup()
  {
    _source.removeChangeListener( this );
  }

  /**
   * Matches by object identity, not by line number or text.
   */
  boolean isOnLine( SourceLine line )
  {
    return _line == line;
  }
}
