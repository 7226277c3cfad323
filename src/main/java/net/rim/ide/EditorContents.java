package net.rim.ide;

import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * A view over one JTextArea. Methods other than setEditor and setFont use _editor directly, so a
 * text area must be attached first, either here or by a later setEditor call.
 */
abstract class EditorContents extends WindowContents {
    /**
     * Create the EditorContents. Note that the passed in textarea
     * may be null.
     */
    EditorContents( JTextArea editor, Container frame, IDE ide ) {
        super( frame, ide );
        setEditor( editor );
    }

    /**
     * Create and return a popup menu for the window at the given point.
     */
    abstract JPopupMenu makePopup( Point pt ) throws IDEError;

    /**
     * Create and display a popup menu for the window at the given point.
     */
    abstract void showPopup( Point pt ) throws IDEError;

    abstract void moveToLeft();
    
    abstract boolean hasFocus();

    /**
     * Attach the given text area. A null text area is ignored.
     */
    void setEditor( JTextArea editor ) {
        // Each non-null call adds another mouse listener and drag-and-drop setup, so attaching the
        // same text area twice doubles them.
        if( editor == null ) return;
        _editor = editor;
        _editor.addMouseListener( new EditMouseListener( this ) );
        initDND( _editor );
    }

    /**
     * This routine sets the font, passing it on to any subwidgets.
     */
    void setFont( Font f ) {
        if( f == null ) return;
        super.setFont( f );
        if( _editor != null ) _editor.setFont( f );
    }

    /**
     * Query the text of a indexed line (zero indexed), without its trailing newline.
     */
    String getEditText(int line) {
        try {
            int startPos = _editor.getLineStartOffset( line );
            int endPos = _editor.getLineEndOffset( line );
            int len = endPos - startPos;
            String text = _editor.getText( startPos, len );
            // getLineEndOffset counts the line's newline, but the last line has none, so a '\n' is
            // dropped only when it is really there. For "ab\n" at offsets 10 to 13, len is 3 and
            // the result is "ab". An empty line gives "".
            if( len > 0 && text.length() >= len && text.charAt(len - 1) == '\n' )
                text = text.substring( 0, len - 1 );
            return text;
        }
        catch( BadLocationException x ) {
            return "";
        }
    }

    /**
     * Does nothing by default; subclasses override it to adjust editability.
     */
    void setEditability() {
    }
    
    /**
     * If the given point is within the selection, return the selected text;
     * otherwise return null.
     */
    String mouseInSelection( Point point ) {
        String selection = _editor.getSelectedText();
        if( selection == null ) return null;
        // Both bounds are inclusive, so a point that maps just past the last selected character
        // still counts as inside.
        int where = _editor.viewToModel( point );
        if( where < _editor.getSelectionStart() ) return null;
        if( where > _editor.getSelectionEnd() ) return null;
        return selection;
    }

    /**
     * Return the word at the given document offset on the given line, or null
     * if the line is bogus.
     */
    String wordAt( int line, int offset ) {
        try {
            String lineText = getEditText( line );
            // Util works in columns, not document offsets. With the line starting at 40, offset 43
            // becomes column 3.
            return Util.wordAt( lineText, offset - _editor.getLineStartOffset( line ) );
        }
        catch( BadLocationException x ) {
            return null;
        }
    }

    /**
     * Return the word at the given document offset, or null if the offset is bogus.
     */
    String wordAt( int offset ) {
        try {
            int line = _editor.getLineOfOffset( offset );
            return wordAt( line, offset );
        }
        catch( BadLocationException x ) {
            return null;
        }
    }

    /**
     * Return the document offset of the end of the word at the given offset on
     * the given line, or -1 if there is none.
     */
    int wordEnd( int line, int offset ) {
        try {
            String lineText = getEditText( line );
            int lineStart = _editor.getLineStartOffset( line );
            // A -1 from Util passes through. Any other column is turned back into a document
            // offset.
            int endWord = Util.wordEnd( lineText, offset - lineStart );
            if( endWord == -1 ) return -1;
            return lineStart + endWord;
        }
        catch( BadLocationException x ) {
            return -1;
        }
    }

    /**
     * Return the document offset of the end of the word at the given offset,
     * or -1 if there is none.
     */
    int wordEnd( int offset ) {
        try {
            int line = _editor.getLineOfOffset( offset );
            return wordEnd( line, offset );
        }
        catch( BadLocationException x ) {
            return -1;
        }
    }

    /**
     * Return the document offset of the start of the word at the given offset on
     * the given line, or -1 if there is none.
     */
    int wordStart( int line, int offset ) {
        try {
            String lineText = getEditText( line );
            int lineStart = _editor.getLineStartOffset( line );
            int startWord = Util.wordStart( lineText, offset - lineStart );
            if( startWord == -1 ) return -1;
            return lineStart + startWord;
        }
        catch( BadLocationException x ) {
            return -1;
        }
    }

    /**
     * Return the document offset of the start of the word at the given offset,
     * or -1 if there is none.
     */
    int wordStart( int offset ) {
        try {
            int line = _editor.getLineOfOffset( offset );
            return wordStart( line, offset );
        }
        catch( BadLocationException x ) {
            return -1;
        }
    }

    /**
     * Map a point to a document offset, or -1 when the point is not over text. viewToModel gives
     * the nearest offset even for points past a line's end or below the text. Keeping only points
     * inside the joined boxes of the neighbouring characters rejects those. A BadLocationException
     * from either neighbour lookup also gives -1.
     */
    int pointToOffset( Point p ) {
        try {
            int offset = _editor.viewToModel( p );
            if( offset == -1 ) return -1;
            Rectangle r1 = _editor.modelToView( offset - 1 );
            Rectangle r2 = _editor.modelToView( offset + 1 );
            Rectangle r = r1.union( r2 );
            if( !r.contains( p ) ) return -1;
            return offset;
        }
        catch( BadLocationException ble ) {
        }
        return -1;
    }

    /**
     * Return the line at the given point, 0 if the point is not over text,
     * or -1 on error.
     */
    int lineAt( Point p ) {
        try {
            int offset = pointToOffset( p );
            // A point off the text gives 0, the same value as the first line.
            if( offset == -1 ) return 0;
            return _editor.getLineOfOffset( offset );
        }
        catch( BadLocationException ble ) {
        }
        return -1;
    }

    /**
     * Return the word at the given point, or the empty string if the point
     * is not over text.
     */
    String wordAt( Point p ) {
        int offset = pointToOffset( p );
        // Off the text this returns "", while wordAt(int) can still return null for a bad offset.
        if( offset == -1 ) return "";
        return wordAt( offset );
    }

    /**
     * If the given point is within the selection, return the selected word; otherwise return
     * the word under the given point.
     */
    String wordAtOrSelection( Point p ) {
        String selection = mouseInSelection( p );
        if( selection != null ) return selection;
        return wordAt( p );
    }

    /**
     * Select the word at the given point.
     */
    void selectWordAt( Point point ) {
        try {
            int offset = pointToOffset( point );
            if( offset == -1 ) return;
            int line = _editor.getLineOfOffset( offset );
            String lineText = getEditText( line );
            int lineStart = _editor.getLineStartOffset( line );
            Util.WordRange range = Util.wordRange( lineText, offset - lineStart );
            if( range == null ) return;
            // Setting and then moving the caret leaves the mark at the word start and the caret at
            // its end, so the whole word is selected.
            _editor.setCaretPosition( lineStart + range.start );
            _editor.moveCaretPosition( lineStart + range.end );
        }
        catch( BadLocationException ble ) {
        }
    }

    JPopupMenu makePopup() throws IDEError {
        Rectangle r = null;
        try {
            r = _editor.modelToView( _editor.getCaretPosition() );
        }
        catch( BadLocationException ble ) {}
        // Without a view of the caret, the popup falls back to the component's origin.
        if( r == null ) r = new Rectangle();
        // The menu point is the vertical middle of the caret's line. A caret box at y 32 with
        // height 16 gives y 40.
        return makePopup( new Point( r.x, r.y + r.height / 2 ) );
    }

    void showPopup() throws IDEError {
        Rectangle r = null;
        try {
            r = _editor.modelToView( _editor.getCaretPosition() );
        }
        catch( BadLocationException ble ) {}
        if( r == null ) r = new Rectangle();
        // This anchors at the bottom of the caret's line instead, y 48 for the same box, so the
        // menu opens below the line.
        showPopup( new Point( r.x, r.y + r.height ) );
    }

    /**
     * Mouse handling for the text area. It acts only while contents reports focus.
     */
    static class EditMouseListener extends MouseAdapter {
        EditMouseListener( EditorContents contents ) {
            this.contents = contents;
        }

        public void mousePressed( MouseEvent e ) {
	        if( !contents.hasFocus() ) return;
            Point p = e.getPoint();
            int offset = contents._editor.viewToModel( p );
            // -1 means the point maps to no document position.
            if( offset == -1 ) return;

            // Change the position of the cursor to the mouse, but
            // only if the cursor is not in a selection.
            if( contents.mouseInSelection( e.getPoint() ) == null )
                contents._editor.setCaretPosition( offset );
        }

        public void mouseReleased( MouseEvent e ) {
	        if( !contents.hasFocus() ) return;
            try {
                Point p = e.getPoint();
                int modifiers = e.getModifiers();
                // The right button is checked first, so it wins if both masks are set.
                if( (modifiers & MouseEvent.BUTTON3_MASK) != 0 ) {
                    contents.showPopup( e.getPoint() );
                }
                else if( (modifiers & MouseEvent.BUTTON1_MASK) != 0 ) {
                    // Any count of two or more qualifies, so a triple click also runs doubleClick.
                    if( e.getClickCount() >= 2 ) contents.doubleClick();
                }
            }
            catch( IDEError idee ) {
                // Errors from the popup go to the IDE instead of escaping the listener.
                contents._ide.error( idee );
            }
        }

        private final EditorContents contents;
    }

    void workaroundSwingsCaretProblems() {
        // Force the caret and the selection to be visible.
        _editor.getCaret().setVisible( true );
        _editor.getCaret().setSelectionVisible( true );
    }

    void grabFocus() {
        // Request the focus later, once pending events have been processed.
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                _editor.requestFocus();
                workaroundSwingsCaretProblems();
            }
        } );
    }

    /**
     * Return the current line, or the line count if the cursor is out of the document.
     */
    int getCurrentLine() {
        try {
            return _editor.getLineOfOffset( _editor.getCaretPosition() );
        }
        catch( BadLocationException ble ) {
        }
        // On failure this is one past the last valid line index.
        return _editor.getLineCount();
    }

    /**
     * Return the current column, or 0 if the cursor is out of the document.
     */
    int getCurrentColumn() {
        try {
            int pos = _editor.getCaretPosition();
            int line = _editor.getLineOfOffset( pos );
            // Columns count characters, so a tab counts as one. Caret 57 on a line starting at 50
            // gives column 7.
            return pos - _editor.getLineStartOffset( line );
        }
        catch( BadLocationException x ) {
            return 0;
        }
    }

    /**
     * Move the cursor to the beginning of the given index as zero indexed.
     * Return 'true' if successful.
     */
    boolean moveTo( int index ) {
        try {
            // An out-of-range index throws, so the caret stays where it was.
            _editor.setCaretPosition( _editor.getLineStartOffset( index ) );
            return true;
        }
        catch( BadLocationException x ) {
            return false;
        }
    }

    /**
     * Scrolls _editor as it is when the task runs, not when it is created.
     */
    class ScrollToVisible implements Runnable {
        ScrollToVisible( Rectangle r ) { _r = r; }
        public void run() { _editor.scrollRectToVisible( _r ); }
        private Rectangle _r;
    }

    /**
     * Given a line, make sure it's visible.
     */
    void scrollToVisible( int line ) {
        try {
            int lineStartOffset = _editor.getLineStartOffset( line );
            scrollToVisible( line, lineStartOffset, lineStartOffset );
        }
        catch( BadLocationException e ) {
        }
    }

    /**
     * Given a line, and a start and end offset on the line, make sure
     * they are visible.
     */
    void scrollToVisible( int line, int startOffset, int endOffset ) {
        try {
            Rectangle r = _editor.modelToView( startOffset );
            // A null view means the text is not laid out yet, so nothing scrolls.
            if( r == null ) return;
            r = r.union( _editor.modelToView( endOffset ) );

            // Extend the rectangle to cover up to four lines above and below.
            int topMargin = line - 4;
            if( topMargin < 0 ) topMargin = 0;
            int bottomMargin = line + 4;
            // Line 10 in a 12-line text gives lines 6 to 11. Line 2 gives lines 0 to 6.
            if( bottomMargin >= _editor.getLineCount() ) bottomMargin = _editor.getLineCount() - 1;
            Rectangle topRect = _editor.modelToView( _editor.getLineStartOffset( topMargin ) );
            Rectangle bottomRect = _editor.modelToView( _editor.getLineStartOffset( bottomMargin ) );
            // The height runs from the top of the first margin line to the bottom of the last one.
            r.height = bottomRect.y + bottomRect.height - topRect.y;
            r.y = topRect.y;

            // Widen the rectangle to the left so it spans the visible width.
            int widthDiff = _editor.getVisibleRect().width - r.width;
            // The right edge stays put. With x 900, width 20 and a 600-pixel view, the rectangle
            // becomes x 320, width 600, which shows as much as possible to the left of the target.
            if( widthDiff > 0 ) { r.x -= widthDiff; r.width += widthDiff; }

            // Scroll later, on the event thread.
            SwingUtilities.invokeLater( new ScrollToVisible( r ) );
        }
        catch( BadLocationException e ) {
        }
    }

    /**
     * Positive amounts scroll down, negative scroll up.
     */
    void scroll( int amount ) {
        Rectangle r = _editor.getVisibleRect();
        // amount is in pixels, so 20 shifts the visible area 20 pixels down.
        r.y += amount;
        SwingUtilities.invokeLater( new ScrollToVisible( r ) );
    }

    void moveToLine( int line ) throws IDEError {
        // Editability and updateContents come first, so the caret is placed on the text as it
        // stands after that update.
        setEditability();
        super.updateContents();
        moveTo( line );
        moveToLeft();
        scrollToVisible( line );
    }

    void moveToColumn( int column ) throws IDEError {
        try {
            // The column is added to the current caret, not to the line start, so caret 100 plus 5
            // gives 105. A position outside the document raises IllegalArgumentException, and the
            // caret stays unchanged.
            _editor.setCaretPosition( _editor.getCaretPosition() + column );
        }
        catch( IllegalArgumentException x ) {
        }
    }

    boolean canCopy() {
        return _editor.getSelectedText() != null;
    }
    void copy() {
        _editor.copy();
    }
    void cut() {
        _editor.cut();
    }
    boolean canCut() {
        return _editor.isEditable() && _editor.getSelectedText() != null;
    }
    void paste() {
        if( !_editor.isEditable() ) return;
        // Clipboard text is detabbed with the IDE's tab size before it is inserted.
        String detabbedText = Util.detab( _ide.fromClipboard(), _ide.getTabSize() );
        paste( detabbedText );
    }
    void paste( String text ) {
        // Checked again because paste(String) can also be called directly.
        if( !_editor.isEditable() ) return;
        if( text == null ) return;
        String selected = _editor.getSelectedText();
        // A selection is replaced. Otherwise the text goes in at the caret.
        if( selected != null ) _editor.replaceSelection( text );
        else {
            int pos = _editor.getCaretPosition();
            _editor.insert( text, pos );
        }
    }
    boolean canPaste() {
        return _editor.isEditable();
    }

	/**
	 * Return the text of the current line after the cursor if direction is 1,
	 * otherwise the text before it. Return the empty string on error.
	 */
	String getString( int direction ) {
        // Forward text runs to the line end offset, so it keeps the line's newline. For "abc\n"
        // starting at 20 with the caret at 21, direction 1 gives "bc\n" and any other value gives
        // "a".
        try {
            int line = getCurrentLine();
    		int pos = _editor.getCaretPosition();
            Document d = _editor.getDocument();
		    if( direction == 1 )
                return d.getText( pos, _editor.getLineEndOffset( line ) - pos );
            else
    		    return d.getText( _editor.getLineStartOffset( line ), pos - _editor.getLineStartOffset( line ) );
        }
        catch( BadLocationException x ) {
    	    return "";
        }
	}

    /**
     * Return the end offset of the last line.
     */
    int getEndOffset() {
        try {
            return _editor.getLineEndOffset( _editor.getLineCount() - 1 );
        }
        catch( BadLocationException x ) {
    	    return 0;
        }
    }

	/**
	 * Always true here.
	 */
	boolean getEOL( int direction ) {
        return true;
    }

	/**
	 * Move to the top of the window if direction is positive.
	 * Otherwise move to the very end of the window's buffer.
	 * Return true if this move is successful.
	 */
	boolean top( int direction ) {
        try {
            if( direction > 0 ) _editor.setCaretPosition( 0 );
            else {
                int lastLine = _editor.getLineCount() - 1;
                // Both clamps keep the target at 0 or more, even for an empty text.
                if( lastLine < 0 ) lastLine = 0;
                int lineEnd = _editor.getLineEndOffset( lastLine ) - 1;
                if( lineEnd < 0 ) lineEnd = 0;
                _editor.setCaretPosition( lineEnd );
            }
        }
        catch( BadLocationException e ) {
            return false;
        }
        return true;
    }

    /**
	 * Move the cursor down if direction is 1. Move up otherwise. If there
	 * was a selection in the window, the cursor moves to its end or start
	 * instead. Return true if this move is successful.
	 */
	boolean move( int direction ) {
        try {
            int start = _editor.getSelectionStart();
            int end = _editor.getSelectionEnd();
    		// With a selection, any positive direction collapses it to its end and anything else
    		// to its start. Without one, only 1 moves down.
    		if( start != end ) {
        		if( direction > 0 ) _editor.setCaretPosition( end );
        		else _editor.setCaretPosition( start );
            }
            else {
                int line = getCurrentLine();
                int pos;
                // Down goes to the start of the next line. Up goes one before the current line's
                // start, onto the previous line's newline, so a line starting at 40 moves up to
                // 39. From the first line that is -1, and past the last line getLineStartOffset
                // throws; both cases return false.
                if( direction == 1 ) pos = _editor.getLineStartOffset( line + 1 );
                else pos = _editor.getLineStartOffset( line ) - 1;
                if( pos < 0 || pos >= getEndOffset() ) return false;
                _editor.setCaretPosition( pos );
            }
        }
        catch( BadLocationException x ) {
    	    return false;
        }
    	return true;
	}
	
    /**
     * Select 'length' characters: forward from the cursor plus 'index' if
     * direction is 1, otherwise backward from the line start plus 'index' plus 'length'.
     */
    void hilite( int direction, int index, int length ) {
        try {
            int pos;
		    // pos is read from the caret before moveTo puts the caret at the line start. Forward
		    // with caret 105, index 2 and length 3 selects 107 to 110, with the caret at 110.
		    if( direction == 1 ) pos = _editor.getCaretPosition() + index;
		    else pos = _editor.getLineStartOffset( getCurrentLine() ) + index + length;

            int line = getCurrentLine();
            moveTo( line );

            if( direction == 1 ) {
                scrollToVisible( line, pos, pos + length );

                // Select forward
                _editor.setCaretPosition( pos );
                _editor.moveCaretPosition( pos + length );
            }
            else {
                // Select backward
                _editor.setCaretPosition( pos );
                // Backward with the line at 100, index 2 and length 3, pos is 105, the selection
                // is 102 to 105, and the caret ends at 102.
                _editor.moveCaretPosition( pos - length );

                scrollToVisible( line, pos - length, pos );
            }
        }
        catch( BadLocationException x ) {
        }
    }
    
    /**
     * Return the word under the cursor.  Return null if there is no word under the cursor.
     */
    String getWordAtCursor() {
        String hilite = wordAt( _editor.getCaretPosition() );
        // An empty word is also reported as null.
        if( hilite == null || hilite.length() == 0 ) return null;
        return hilite; 
    }

	/**
	 * Return the string at the selection.  Return null
	 * if there is no selection.
	 */
	String getHilite() {
        return _editor.getSelectedText();
    }

	/**
	 * Move the cursor to the end of the selection if direction is positive,
	 * otherwise to its start. Return true.
	 */
	boolean prepareCursor(int direction) {
        int selStart = _editor.getSelectionStart();
        int selEnd = _editor.getSelectionEnd();
		if( selStart == -1 ) return true;
		// Without a selection, start and end both equal the caret, so this leaves it in place.
		if( direction > 0 ) _editor.setCaretPosition( selEnd );
		else _editor.setCaretPosition( selStart );
        return true;
	}

    void activated() {
        grabFocus();
    }
    
    void closing() {
        // A blink rate of 0 stops the caret blinking before the window closes.
        _editor.getCaret().setBlinkRate( 0 );
        super.closing();
    }
    
    // The text area being edited.
    protected JTextArea _editor;
}
