package net.rim.ide;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class IDE implements VMConst
{
    ChooseFiles                  _fileChooser           = new ChooseFiles( this );
    WindowManager                _windowManager         = new WindowManager( this );
    OutputMessages[]             _outputMessages;
    private String               _titleFrame;
    private String               _editFilename;
    private boolean              _yesToAll                   = false;
    private static byte[]        _emergencyMemory;
    private Hashtable            _breakOnThrow               = new Hashtable();
    private Hashtable            _breakOnNew                 = new Hashtable();
    private boolean              _ignoreAllDebugEvents;
    private int                  _supressLogError;
    static IDE                   TheIDE;
    private Color                _colorPlain;
    private Color                _colorBackground; 
    private Color                _colorError;      
    private Color                _colorKeyword;    
    private Color                _colorJavadoc;    
    private Color                _colorXml;        
    private Color                _colorNumber;
    private Color                _colorLiteral;
    private Color                _colorBraceMatch;
    private Color                _colorComment;
    private IDEProperties        _properties;

    //////////////////////////////////////////////////

    class InfoLater  implements Runnable
    {
        Object _msg;
        
        InfoLater( Object msg )
        {
            _msg = msg;
        }
        
        /**
         * Focus is popped in finally so the pushed focus is restored even if the dialog throws.
         */
        public void run()
        {
            _windowManager.pushFocus();
            try {
                displayInfo( _msg.toString(), null );
            } finally {
                _windowManager.popFocus();
            }
        }
    }
    
    class ErrorLater implements Runnable
    {
        Object _msg;
        
        ErrorLater( Object msg )
        {
            _msg = msg;
        }
        
        public void run()
        {
            _windowManager.pushFocus();
            try {
                errorDialog( _msg );
            } finally {
                _windowManager.popFocus();
            }
        }
    }
    
    //////////////////////////////////////////////////

    void menuWindowClose()  throws IDEError
    {
        _windowManager.needActive();
        _windowManager.closeWindow( _windowManager.getActiveContents() );
    }

    boolean enableMenuWindowCloseOutput()
    {
        WindowContents outputContents = _windowManager.findContents( "Output" );
        return outputContents != null;
    }

    void menuWindowCloseOutput()  throws IDEError
    {
        WindowContents outputContents = _windowManager.findContents( "Output" );
        if( outputContents != null ) {
            _windowManager.closeWindow( outputContents );
        }
    }

    boolean enableMenuWindowShowPopup()
    {
        return _windowManager.getActiveContents() != null;
    }

    void menuWindowShowPopup()  throws IDEError
    {
        _windowManager.getActiveContents().showPopup();
    }

    boolean enableMenuWindowTile()
    {
        // Tile, both tile directions and cascade share this check, and all of them are enabled
        // only when at least one window can be tiled.
        Vector v = new Vector();
        _windowManager.getWindowsToTile( v, false );
        return v.size() != 0;
    }

    void menuWindowTile()  throws IDEError
    {
        _windowManager.tile();
    }

    boolean enableMenuWindowTileVertical()
    {
        return enableMenuWindowTile();
    }

    void menuWindowTileVertical()  throws IDEError
    {
        _windowManager.tileVertical();
    }

    boolean enableMenuWindowTileHorizontal()
    {
        return enableMenuWindowTile();
    }

    void menuWindowTileHorizontal()  throws IDEError
    {
        _windowManager.tileHorizontal();
    }

    boolean enableMenuWindowCascade()
    {
        return enableMenuWindowTile();
    }

    void menuWindowCascade()  throws IDEError
    {
        _windowManager.cascade();
    }

    boolean enableMenuWindowToFile()
    {
        return _windowManager.getActiveContents() != null;
    }

    void menuWindowToFile()  throws IDEError
    {
        _windowManager.needActive();
        File f = _fileChooser.chooseFile( "*.txt", getResource( "TitleWindowDump" ), "windowDump", null, 2 );
        if (f == null)
            return;

        // An existing file is overwritten only after the user confirms. A null choice from the
        // chooser means the user cancelled.
        if (f.exists() && ! askYesNo( "QuestionOverWriteFile", f.getPath() ))
            return;

        windowToFile( _windowManager.getActiveContents(), f );
    }

    boolean enableMenuWindowToClipboard()
    {
        return _windowManager.getActiveContents() != null;
    }

    void menuWindowToClipboard()  throws IDEError
    {
        _windowManager.needActive();
        StringBuffer buffer  = new StringBuffer();
        WindowContents active = _windowManager.getActiveContents();
        // Cursor 1 is set up before the walk and torn down in the finally block, so the cursor is
        // released even if reading the contents throws.
        active.prepareCursor( 1 );
        try
        {
            // Painting is off while the cursor walks from the top, and the saved position is
            // restored afterwards, so the user's view is left where it was.
            active.setNoPaint( true );
            int lastpos = active.savePosition();
            if( active.top( 1 ) ){
                do{
                    String str = Util.makePrintable( active.getString( 1 ) );
                    buffer.append( str );
                    // Segments without an end-of-line mark are joined to the next one. Only a real
                    // line end adds "\n".
                    if( active.getEOL( 1 ) )
                        buffer.append( "\n" );
                }while( active.move( 1 ) );
            }
            active.restorePosition( lastpos );
            active.setNoPaint( false );
        }
        finally
        {
            active.destroyCursor();
        }
        toClipboard( buffer );
    }

    //////////////////////////////////////////////////

    void throwError( String res, Object word1, Object word2, Object word3, Object word4 )  throws IDEError
    {
        throw new IDEError( Util.subst( getResource (res), word1, word2, word3, word4 ) );
    }

    void throwError( String res, Object word1, Object word2, Object word3 )  throws IDEError
    {
        throw new IDEError( Util.subst( getResource (res), word1, word2, word3 ) );
    }

    void throwError( String res, Object word1, Object word2 )  throws IDEError
    {
        throw new IDEError( Util.subst( getResource (res), word1, word2 ) );
    }

    void throwError( String res, Object word )  throws IDEError
    {
        throw new IDEError( Util.subst( getResource (res), word ));
    }

    void throwError( String res )  throws IDEError
    {
        throw new IDEError( getResource (res) );
    }

    //////////////////////////////////////////////////

    static void freeEmergencyMemory()
    {
        _emergencyMemory = null;
    }

    /**
     * This is a counter, not a flag, so suppression nests. Every supressLogError() call needs a
     * matching enableLogError(), or logging stays off.
     */
    void supressLogError()
    {
        _supressLogError++;
    }

    void enableLogError()
    {
        _supressLogError--;
    }

    /**
     * OutOfMemoryError is checked first so it always ends the IDE, even while logging is
     * suppressed; fatal() exits and does not return. Communication errors are never logged. Other
     * errors open the viewer only when the suppression count is zero and the crash-log control
     * file exists.
     */
    void logError( Throwable e )
    {
        if( e instanceof OutOfMemoryError )
            fatal( e );
        if( e instanceof IDECommunicationError )
            return;
        if( _supressLogError != 0 )
            return;
        if( IDECrashLog.controlFile.exists() )
            runAssociatedViewer( diagnoseError( false, "IDE Logged Error.\n", e ) );
    }


    void fatal( Throwable e )
    {
        runAssociatedViewer( diagnoseError( true, "IDE Fatal Error.\n", e ) );
        Util.errorExit();
    }

    void errorDialog( Object msg )
    {
        errorDialog( msg, null );
    }


    /**
     * This must run on the Swing thread. It shows nothing when the user has set the dontTell
     * property or cancelled a debugger connect. In batch mode it prints the message and exits, and
     * for a null message it also prints a stack trace of the caller.
     */
    private void errorDialog( Object msg, String dontTellOption )
    {
        mustBeSwingThread();
        if( dontTellOption != null && getProperties().getBoolProperty( dontTellOption ) )
            return;
        if( getDebugger().getConnectCancelled() )
            return;
        if( inBatchMode() )
        {
            Util.sayln( "Error: " + (msg == null ? "null" : msg.toString()));
            if( msg == null )
                new Throwable().printStackTrace();
            Util.errorExit();
        }
        // The busy cursor is reset before the modal dialog so the dialog does not open under a
        // wait cursor.
        _windowManager.normalCursor();
        errorTone();
        new MessageDialog( this, msg, dontTellOption, "TitleErrorDialog", 0 ).show();
    }


    void infoDialog( Object msg )
    {
        infoDialog( msg, null );
    }


    /**
     * Unlike errorDialog, this drops the message without a word when called off the Swing thread.
     */
    void infoDialog( Object msg, String dontTellOption )
    {
        if( !onSwingThread() )
            return;
        if(  dontTellOption != null && getProperties().getBoolProperty( dontTellOption ) )
            return;
        forceInfoDialog( msg, dontTellOption );
    }

    void forceInfoDialog( Object msg )
    {
        forceInfoDialog( msg, null );
    }


    /**
     * This skips both the thread check and the dontTell check that infoDialog applies.
     */
    private void forceInfoDialog( Object msg, String dontTellOption )
    {
        new MessageDialog( this, msg, dontTellOption, "TitleFrame", 1 ).show();
    }


    void error( String msg )
    {
        errorDialog( getResource (msg) );
    }


    void error( String msg, Object word1 )
    {
        errorDialog( Util.subst( getResource (msg), word1 ) );
    }


    void error( String msg, Object word1, Object word2 )
    {
        errorDialog( Util.subst( getResource (msg), word1, word2 ) );
    }


    void error( String msg, Object word1, Object word2, Object word3 )
    {
        errorDialog( Util.subst( getResource (msg), word1, word2, word3 ) );
    }


    void error( String msg, Object word1, Object word2, Object word3, Object word4 )
    {
        errorDialog( Util.subst( getResource (msg), word1, word2, word3, word4 ) );
    }


    void errorDontTell( String dontTellOption, String msg )
    {
        errorDialog( getResource (msg), dontTellOption );
    }


    void errorDontTell( String dontTellOption, String msg, Object word1 )
    {
        errorDialog( Util.subst( getResource (msg), word1 ), dontTellOption );
    }


    void errorDontTell( String dontTellOption, String msg, Object word1, Object word2 )
    {
        errorDialog( Util.subst( getResource (msg), word1, word2 ), dontTellOption );
    }


    void errorDontTell( String dontTellOption, String msg, Object word1, Object word2, Object word3 )
    {
        errorDialog( Util.subst( getResource (msg), word1, word2, word3 ), dontTellOption );
    }


    void errorDontTell( String dontTellOption, String msg, Object word1, Object word2, Object word3, Object word4 )
    {
        errorDialog( Util.subst( getResource (msg), word1, word2, word3, word4 ), dontTellOption );
    }

    /**
     * Batch mode prints to the console. Otherwise the message goes to a dialog or the status bar,
     * as the setting decides.
     */
    private void displayInfo( String msg, String dontTellOption )
    {
        if( inBatchMode() ) 
            Util.sayln( msg );
        else {
            if( getInfoInDialog() )
                infoDialog( msg, dontTellOption );
            else
                _windowManager.setStatus( msg );
        }
    }


    void info( String msg )
    {
        displayInfo( getResource (msg), null );
    }

    void info( String msg, Object word1)
    {
        displayInfo( Util.subst( getResource (msg), word1 ), null );
    }

    /**
     * Silent errors only beep. Communication errors go to the info path, and all others go to an
     * error dialog. Both are posted with invokeLater when called off the Swing thread, because the
     * dialog code needs the event thread.
     */
    void error( IDEError e )
    {
        String msg = e.toString();
        if( e instanceof IDESilentError )
            Util.errorTone();
        else if ( e instanceof IDECommunicationError )
        {
            if( onSwingThread() )
                displayInfo( msg, null );
            else
                SwingUtilities.invokeLater( new InfoLater( msg ) );
        }
        else
        {
            if( onSwingThread() )
                errorDialog( msg );
            else
                SwingUtilities.invokeLater( new ErrorLater( msg ) );
        }
    }


    String ask( String res )
    {
        return ask( res, "" );
    }


    boolean askYesNoDefaultNo( String res, Object word1)
    {
        return askYesNoDialogDefaultNo( Util.subst( getResource (res), word1 ), null );
    }


    boolean askYesNo( String res, Object word1 )
    {
        return askYesNoDialog( Util.subst( getResource (res), word1 ), null );
    }

    int askYesNoCancel( String res, Object word1 )
    {
        return askYesNoCancel( res, word1, false );
    }

    int askYesNoCancel( String res, Object word1, boolean yesToAll )
    {
        return askYesNoCancelDialog( Util.subst( getResource (res), word1 ), "", yesToAll );
    }

    boolean askYesNo( String res )
    {
        return askYesNoDialog( getResource (res), null );
    }


    int askYesNoCancelDialog( Object msg, String title, boolean yesToAll )
    {
        mustBeSwingThread();
        // A different mode is passed to AskDialog when yesToAll is requested. The returned int is
        // whatever AskDialog.ask() gives back.
        AskDialog ask = new AskDialog( this, null, msg, title, yesToAll ? 3 : 2 , null );
        return ask.ask();
    }

    boolean askYesNoDialogDefaultNo( Object msg, String answerSetting )
    {
        return askYesNoDialog( msg, answerSetting, JOptionPane.NO_OPTION );
    }

    boolean askYesNoDialog( Object msg, String answerSetting )
    {
        return askYesNoDialog( msg, answerSetting, JOptionPane.YES_OPTION );
    }

    /**
     * Only an explicit Yes returns true. No, cancel or closing the dialog count as false. defawlt
     * picks the preselected answer.
     */
    boolean askYesNoDialog( Object msg, String answerSetting, int defawlt )
    {
        mustBeSwingThread();
        AskDialog ask = new AskDialog( this, null, msg, "", 0, answerSetting, defawlt );
        return ask.ask() == JOptionPane.YES_OPTION;
    }

    boolean optionsDialog( String helpID, Object options, String title )
    {
        mustBeSwingThread();
        AskDialog ask = new AskDialog( this, helpID, options, title, 1 , null );
        return ask.ask( true ) == JOptionPane.YES_OPTION;
    }

    String ask( String res, String initialValue )
    {
        // A null initial value is replaced by "" before the dialog opens.
        return ask( getFrame(), res, initialValue == null ? "" : initialValue );
    }

    /**
     * A null result means the user cancelled. Otherwise the entered value comes back as text.
     */
    String ask( Component parent, String res, String initialValue )
    {
        mustBeSwingThread();
        Object value = JOptionPane.showInputDialog( parent, null, getResource (res), JOptionPane.QUESTION_MESSAGE, null, null, initialValue );
        if( value == null )
            return null;
        return value.toString();
    }

    //////////////////////////////////////////////////

    void numberTooBig( String str, boolean isLong )  throws IDEError
    {
        if( isLong )
            TheIDE.throwError( "ErrorNumberTooBigForLong", str );
        else
            TheIDE.throwError( "ErrorNumberTooBigForInteger", str );
    }

    //////////////////////////////////////////////////

    JButton makeButton( String name )
    {
        // The resource key is "Button" plus name. Its text carries the mnemonic, which is stripped
        // from the label, and every click is logged under name.
        String text = getResource( "Button" + name );
        JButton button = new JButton( Util.stripMnemonic( text ) );
        button.setMnemonic( Util.getMnemonic( text ) );
        button.addActionListener( new LogButtonClick( name ) );
        return button;
    }

    JLabel makeLabel( String resId )
    {
        return new JLabel( getResource( resId ) );
    }

    JCheckBox makeCheckBox( String name )
    {
        String text = getResource( "CheckBox" + name );
        JCheckBox checkBox = new JCheckBox( Util.stripMnemonic( text ) );
        checkBox.setMnemonic( Util.getMnemonic( text ) );
        return checkBox;
    }

    class LogButtonClick implements ActionListener
    {
        private String _name;

        LogButtonClick( String name )
        {
            _name = name;
        }

        public void actionPerformed( ActionEvent e )
        {
            logEvent( "Button click: " + _name );
        }
    }

    /**
     * Any failure, including a missing resource, returns null instead of throwing, so callers must
     * handle a missing icon.
     */
    ImageIcon createImageIcon( String filename )
    {
        try
        {
            String path = "/resources/images/" + filename;
            return new ImageIcon( getClass().getResource( path ) );
        }
        catch( Throwable t )
        {
            return null;
        }
    }

    /**
     * A missing sample makes the stream null, and the reader construction then fails. This returns
     * null in that case. The caller owns and closes the returned reader.
     */
    BufferedReader getFileContents( String filename )
    {
        try
        {
            String path = "/resources/samples/" + filename;
            InputStreamReader isr = new InputStreamReader( getClass().getResourceAsStream( path ) );
            return new BufferedReader( isr );
        }
        catch( Throwable t )
        {
            return null;
        }
    }

    //////////////////////////////////////////////////
    boolean ignoreAllDebugEvents()
    {
        return _ignoreAllDebugEvents;
    }

    //////////////////////////////////////////////////

    private void getBreakOnNames( Hashtable h, Vector v )
    {
        Enumeration e = h.keys();
        for(; e.hasMoreElements(); ) {
            v.addElement( e.nextElement() );
        }
    }

    boolean haveBreakOnThrow()
    {
        return _breakOnThrow.size() != 0;
    }

    boolean getBreakOnThrow( String name )
    {
        return _breakOnThrow.get( name ) != null;
    }

    /**
     * The table works as a set, with each name mapped to itself. A null name makes Hashtable
     * throw.
     */
    void setBreakOnThrow( String name )
    {
        _breakOnThrow.put( name, name );
    }

    void clearBreakOnThrow( String name )
    {
        if( _breakOnThrow.get( name ) != null )
            _breakOnThrow.remove( name );
    }

    void getBreakOnThrowNames( Vector v )
    {
        getBreakOnNames( _breakOnThrow, v );
    }

    boolean haveBreakOnNew()
    {
        return _breakOnNew.size() != 0;
    }

    boolean getBreakOnNew( String name )
    {
        return _breakOnNew.get( name ) != null;
    }

    void setBreakOnNew( String name )
    {
        _breakOnNew.put( name, name );
    }

    void clearBreakOnNew( String name )
    {
        if( _breakOnNew.get( name ) != null )
            _breakOnNew.remove( name );
    }

    void getBreakOnNewNames( Vector v )
    {
        getBreakOnNames( _breakOnNew, v );
    }

    //////////////////////////////////////////////////
    void comError( Throwable x )  throws IDEError
    {
        getDebugger().comError( x );
    }

    String getTitleFrame()
    {
        return _titleFrame;
    }

    OutputMessages getBuildMessages()
    {
        return _outputMessages[0];
    }

    OutputMessages getDebugMessages()
    {
        return _outputMessages[1];
    }

    /**
     * With no Output window open, this falls back to index 0, the build messages.
     */
    int getOutputIndex()
    {
        OutputContents outputContents = (OutputContents)_windowManager.findContents( "Output" );
        if( outputContents == null )
            return 0;
        return outputContents.getOutputIndex();
    }

    void setOutputIndex( int i )
    {
        OutputContents outputContents = (OutputContents)_windowManager.findContents( "Output" );
        if( outputContents == null )
            return;
        outputContents.setOutputIndex( i );
    }

    void showBuildOutput()
    {
        // Callers on any thread may use this, because opening the window and selecting output 0
        // are posted to the event thread.
        SwingUtilities.invokeLater(new Runnable()
                                    {
                                        public void run()
                                        {
                                            getWindowManager().openWindow( "Output" );
                                            setOutputIndex( 0 );
                                        }
                                    });
    }

    void clearAllOutput()
    {
        // Index 0 holds build messages and index 1 holds debug messages, so both are cleared.
        for( int i = 0; i < _outputMessages.length; i++ )
            if( i < 2 || i > 4 )  // outputs 2 to 4 are kept
                _outputMessages[i].clearOutput();
    }

    /**
     * The index is clamped rather than rejected. With 6 outputs, -1 gives 0 and 9 gives 5. The
     * array must not be empty, or the clamp yields -1 and the access throws.
     */
    OutputMessages getOutputMessages( int index )
    {
        if( index < 0 )
            index = 0;
        if( index >= _outputMessages.length )
            index = _outputMessages.length-1;
        return _outputMessages[ index ];
    }

    OutputMessages getOutputMessages()
    {
        return getOutputMessages( getOutputIndex() );
    }

    WindowManager getWindowManager()
    {
        return _windowManager;
    }

    String getEditFilename()
    {
        return _editFilename;
    }

    /**
     * This needs TheIDE to be set before the first call.
     */
    static boolean getDockingWindowsUseFrame()
    {
        return TheIDE.getProperties().getBoolProperty( "DockingWindowsUseFrame" );
    }

    //////////////////////////////////////////////////

    void setYesToAll( boolean yta )
    {
        _yesToAll = yta;
    }

    boolean getYesToAll()
    {
        return _yesToAll;
    }

    /**
     * The old color must already be loaded by getColorKeyword(); a null field makes equals()
     * throw. The property is written even when nothing changed, and the return value reports
     * whether anything did.
     */
    boolean setColorKeyword( Color c )
    {
        boolean change = !_colorKeyword.equals( c );
        _colorKeyword = c;
        _properties.putColorProperty("ColorKeyword", c);
        return change;
    }

    Color getColorError()
    {
        if ( _colorError == null )
            _colorError = _properties.getColorProperty("ColorError", 255, 20, 20 );
        return _colorError;
    }

    /**
     * The color loads on first use from properties. The default RGB is 0,51,255 when nothing is
     * saved.
     */
    Color getColorKeyword()
    {
        if ( _colorKeyword == null )
            _colorKeyword = _properties.getColorProperty("ColorKeyword", 0, 51, 255 );
        return _colorKeyword;
    }


    boolean setColorJavadoc( Color c )
    {
        boolean change = !_colorJavadoc.equals( c );
        _colorJavadoc = c;
        _properties.putColorProperty("ColorJavadoc", c);
        return change;
    }

    Color getColorJavadoc()
    {
        if ( _colorJavadoc == null )
            _colorJavadoc = _properties.getColorProperty("ColorJavadoc", 0, 125, 0 );
        return _colorJavadoc;
    }

    boolean setColorXml( Color c )
    {
        boolean change = !_colorXml.equals( c );
        _colorXml = c;
        _properties.putColorProperty("ColorXml", c);
        return change;
    }

    Color getColorXml()
    {
        if ( _colorXml == null )
            _colorXml = _properties.getColorProperty("ColorXml", 0, 51, 255 );
        return _colorXml;
    }


    boolean setColorBackground( Color c )
    {
        boolean change = !_colorBackground.equals( c );
        _colorBackground = c;
        _properties.putColorProperty("ColorBackground", c);
        return change;
    }

    Color getColorBackground()
    {
        if ( _colorBackground == null )
            _colorBackground = _properties.getColorProperty("ColorBackground", Color.white );
        return _colorBackground;
    }

    boolean setColorPlain( Color c )
    {
        boolean change = !_colorPlain.equals( c );
        _colorPlain = c;
        _properties.putColorProperty("ColorPlain", c);
        return change;
    }

    Color getColorPlain()
    {
        if ( _colorPlain == null )
            _colorPlain = _properties.getColorProperty("ColorPlain", Color.black );
        return _colorPlain;
    }

    boolean setColorNumber( Color c )
    {
        boolean change = !_colorNumber.equals( c );
        _colorNumber = c;
        _properties.putColorProperty("ColorNumber", c);
        return change;
    }

    Color getColorNumber()
    {
        if ( _colorNumber == null )
            _colorNumber = _properties.getColorProperty("ColorNumber", 204, 102, 0 );
        return _colorNumber;
    }

    boolean setColorLiteral( Color c )
    {
        boolean change = !_colorLiteral.equals( c );
        _colorLiteral = c;
        _properties.putColorProperty("ColorLiteral", c);
        return change;
    }

    Color getColorLiteral()
    {
        if ( _colorLiteral == null )
            _colorLiteral = _properties.getColorProperty("ColorLiteral", 255, 0, 0 );
        return _colorLiteral;
    }

    /**
     * The property key is "ColorBracesMatch", not the method name, and it must match the key used
     * in getColorBraceMatch().
     */
    boolean setColorBraceMatch( Color c )
    {
        boolean change = !_colorBraceMatch.equals( c );
        _colorBraceMatch = c;
        _properties.putColorProperty("ColorBracesMatch", c);
        return change;
    }

    Color getColorBraceMatch()
    {
        if ( _colorBraceMatch == null )
            _colorBraceMatch = _properties.getColorProperty("ColorBracesMatch", 0, 0, 0 );
        return _colorBraceMatch;
    }

    boolean setColorComment( Color c )
    {
        boolean change = !_colorComment.equals( c );
        _colorComment = c;
        _properties.putColorProperty("ColorComment", c);
        return change;
    }

}
