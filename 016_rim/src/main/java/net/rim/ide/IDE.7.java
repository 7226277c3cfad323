package net.rim.ide;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.WeakHashMap;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

class IDE implements VMConst
{
    Bookmarks _bookmarks = new Bookmarks( this );
    JavaBrowser _browser;
    Hashtable _macros = new Hashtable();
    ChooseFiles _fileChooser = new ChooseFiles( this );
    WindowManager _windowManager = new WindowManager( this );
    ContextSensitiveHelp _contextSensitiveHelp = new ContextSensitiveHelp( this );
    Debugger _debugger = new Debugger( this );

    // Standard images
    private ImageIcon _imageBookmark = createImageIcon( "bookmark.gif" );
    private ImageIcon _imageNone = createImageIcon( "none.gif" );
    private ImageIcon _imagePlus = createImageIcon( "plus.gif" );
    private ImageIcon _imageMinus = createImageIcon( "minus.gif" );
    private ImageIcon _imageRIMLogo = createImageIcon( "rimlogo.gif" );

    private String _titleFrame;
    private Menu _menu;
    private String _homePath;
    private String _currentFilePath;
    private boolean _generate;
    private boolean _generateManifest;
    private boolean _generateDependencies;
    private boolean _resourceBatch;
    private FindReplace _findReplace;
    private static Thread _mainThread;
    private boolean _ipproxyIsRunning = false;

    private Hashtable _breakOnThrow = new Hashtable();
    private Hashtable _breakOnNew = new Hashtable();

    private boolean _exitOnDebugDone;
    private boolean _ignoreAllDebugEvents;
    private boolean _ignoreSettings;

    private Hashtable _excludeBrowsePackages;
    private Hashtable _excludeBrowseClasses;
    private Hashtable _excludeBrowseMembers;

    // The singular IDE, available statically.
    static IDE TheIDE;

    private Color _colorComment;
    private Color _colorResourceEmpty;
    private Color _colorResourceShouldExist;
    private Color _colorResourceNeedsTranslating;
    private Color _colorResourceSelectionLine;

    // The path to each of the configuration files in the home directory.
    private String _internalAPI = "InternalAPI.rc";
    private String _runtime = "Runtime.rc";
    private String _defaultWindow = "DefaultWindow.rc";
    private String _propertyFile = "Settings.rc";
    private IDEProperties _properties;
    private IDEProperties _ecmaScriptProperties;
    private IDEProperties _defaultProperties;
    private String _defaultBuild = "DefaultBuild.rc";

    private ResourceBundle _resources;
    private WeakHashMap _missingResources = new WeakHashMap();

    private static final Object noMatch;

    // This is the FileSource where we are generating JavaDoc.  We
    // have to mark this so we can restart our macro search after the Javadoc
    // is applied.
    static FileSource _javaDocSource;

    Color getColorComment()
    {
        if ( _colorComment == null )
            _colorComment = _properties.getColorProperty(
                    "ColorComment",
                    0,
                    125,
                    0 );
        return _colorComment;
    }

    boolean setColorResourceEmpty( Color c )
    {
        // The matching getter must have run first, since this field is null until then. Returns
        // true when the colour differs from the current one; the new colour is stored either way.
        boolean change = !_colorResourceEmpty.equals( c );
        _colorResourceEmpty = c;
        _properties.putColorProperty( "ColorResourceEmpty", c );
        return change;
    }

    Color getColorResourceEmpty()
    {
        if ( _colorResourceEmpty == null )
            _colorResourceEmpty = _properties.getColorProperty(
                    "ColorResourceEmpty",
                    Color.lightGray );
        return _colorResourceEmpty;
    }

    boolean setColorResourceSelectionLine( Color c )
    {
        // Same precondition and return rule as setColorResourceEmpty.
        boolean change = !_colorResourceSelectionLine.equals( c );
        _colorResourceSelectionLine = c;
        _properties.putColorProperty( "ColorResourceSelectionLine", c );
        return change;
    }

    Color getColorResourceSelectionLine()
    {
        if ( _colorResourceSelectionLine == null )
        {
            _colorResourceSelectionLine = _properties.getColorProperty(
                "ColorResourceSelectionLine",
                new Color( 0x99, 0x99, 0xFF ) );
        }
        return _colorResourceSelectionLine;
    }

    boolean setColorResourceShouldExist( Color c )
    {
        // Same precondition and return rule as setColorResourceEmpty.
        boolean change = !_colorResourceShouldExist.equals( c );
        _colorResourceShouldExist = c;
        _properties.putColorProperty( "ColorResourceShouldExist", c );
        return change;
    }

    Color getColorResourceShouldExist()
    {
        if ( _colorResourceShouldExist == null )
            _colorResourceShouldExist = _properties.getColorProperty(
                    "ColorResourceShouldExist",
                    Color.yellow );
        return _colorResourceShouldExist;
    }

    boolean setColorResourceNeedsTranslating( Color c )
    {
        // Same precondition and return rule as setColorResourceEmpty.
        boolean change = !_colorResourceNeedsTranslating.equals( c );
        _colorResourceNeedsTranslating = c;
        _properties.putColorProperty( "ColorResourceNeedsTranslating", c );
        return change;
    }

    Color getColorResourceNeedsTranslating()
    {
        if ( _colorResourceNeedsTranslating == null )
            _colorResourceNeedsTranslating =
                _properties.getColorProperty(
                    "ColorResourceNeedsTranslating",
                    Color.pink );
        return _colorResourceNeedsTranslating;
    }

    /**
     * Falls back from the window's own entry to IDEDefault in the defaults table; null if neither
     * exists.
     */
    Font getDefaultFont( String windowName )
    {
        Font f;
        f = getDefaultProperties().getFontProperty( windowName );
        if ( f == null )
        {
            f = getDefaultProperties().getFontProperty(
                "IDEDefault" );
        }
        return f;

    }

    /**
     * The user's entry wins over the defaults; the result can still be null.
     */
    Font getFont( String windowName )
    {
        //now, go get the user preferred settings first.
        Font f = getProperties().getFontProperty( windowName );

        //go get the system defined setting.
        if ( f == null )
            f = getDefaultFont( windowName );

        return f;
    }

    Font makeFont( String fontName, boolean isBold, boolean isItalic, int size )
    {
        // A null name or a size below 1 resets both, so makeFont("Arial", true, false, 0) gives a
        // bold 12-point font with the name replaced too.
        if ( fontName == null || size < 1 )
        {
            fontName = "";
            size = 12;
        }
        int style = Font.PLAIN;
        if ( isBold && isItalic )
            style = Font.BOLD | Font.ITALIC;
        else if ( isBold )
            style = Font.BOLD;
        else if ( isItalic )
            style = Font.ITALIC;
        return new Font( fontName, style, size );
    }

    int getSyntaxBackScanSize()
    {
        String sk = "SyntaxBackScanSize";
        int bs = _properties.getIntProperty( sk );
        // Zero is taken as unset; 5000 is then stored so the value is kept in the settings from
        // then on.
        if ( bs == 0 )
        {
            bs = 5000;
            _properties.putIntProperty( sk, bs );
        }
        return bs;
    }

    void setIndentSize( String size )
    {
        int iSize;
        try
        {
            // A non-numeric string falls through as 0, so it gets the same error as zero or a
            // negative size and nothing is stored.
            iSize = Integer.parseInt( size );
        }
        catch ( NumberFormatException x )
        {
            iSize = 0;
        }

        if ( iSize <= 0 )
            error( "ErrorBadIndentSize" );
        else
            _properties.putIntProperty( "EditorIndent", iSize );
    }

    int getIndentSize()
    {
        int indent = _properties.getIntProperty( "EditorIndent", 4 );
        return indent;
    }

    void setTabSize( String size )
    {
        int iSize;

        try
        {
            // A non-numeric string falls through as 0, so it gets the same error as zero or a
            // negative size and nothing is stored.
            iSize = Integer.parseInt( size );
        }
        catch ( NumberFormatException x )
        {
            iSize = 0;
        }

        if ( iSize <= 0 )
            error( "ErrorBadTabSize" );
        else
            _properties.putIntProperty( "EditorTabSize", iSize );
    }

    int getTabSize()
    {
        return _properties.getIntProperty( "EditorTabSize", 8 );
    }

    String getDefaultOriginalLocale()
    {
        String isoCode = _properties.getStringProperty( "DefaultOriginalLocale" );
        // An empty stored code falls back to "en".
        if ( isoCode.length() == 0 )
            return "en";
        else
            return isoCode;
    }

    void setDefaultOriginalLocale( String isoCode )
    {
        // Only a non-null code of exactly two characters is stored; anything else reports an
        // error.
        if ( isoCode == null || isoCode.length() != 2 )
            error( "ErrorInvalidLocaleCode", isoCode );
        else
            _properties.putStringProperty( "DefaultOriginalLocale", isoCode );
    }

    void setDefaultLocalesToTranslate( Vector isoCodes )
    {
        _properties.putStringVectorProperty( "DefaultLocalesToTranslate", isoCodes );
    }

    Vector getDefaultLocalesToTranslate()
    {
        return _properties.getStringVectorProperty( "DefaultLocalesToTranslate" );
    }

    boolean getBeepWhenBuildDone()
    {
        return _properties.getBoolProperty( "BeepWhenBuildDone", true);
    }

    boolean silentlyMakeWritableIfCheckoutFails()
    {
        return _properties.getBoolProperty( "RCSMakeWritableIfCheckoutFails", true);
    }

    boolean getInfoInDialog()
    {
        return _properties.getBoolProperty( "InfoInDialog" );
    }

    boolean getIgnoreInterProjectDependencies()
    {
        return _properties.getBoolProperty( "IgnoreInterProjectDependencies");
    }

    boolean getIgnoreImportedJars()
    {
        return _properties.getBoolProperty( "IgnoreImportedJars");
    }

    boolean getDebugPrintStrings()
    {
        return getProperties().getBoolProperty( "DebugPrintStrings", true );
    }

    static boolean getDefaultHex()
    {
        return TheIDE.getProperties().getBoolProperty( "DebugDefaultHex" );
    }

    void setDefaultHex( boolean hex )
    {
        getProperties().putBoolProperty( "DebugDefaultHex", hex );
    }

    boolean getChecked( String s )
    {
        return _menu.getChecked( s );
    }

    void setChecked( String s, boolean on )
    {
        _menu.setChecked( s, on );
    }

    DebugAPI getDebugAPI()
    {
        return getDebugger().getDebugAPI();
    }

    /**
     * Get an ImageIcon that can be displayed.
     */
    ImageIcon getNoIcon()
    {
        return _imageNone;
    }
    /**
     * Get an ImageIcon that can be displayed.
     */
    ImageIcon getSourceIcon( SourceLine line )
    {
        ImageIcon image = getDebugger().getExecutionIcon( line );
        // The execution marker takes precedence over a bookmark. The check is by identity, so
        // getExecutionIcon must return this same _imageNone instance to mean no marker.
        if ( image != _imageNone )
            return image;
        if ( _bookmarks.hasBookmark( line ) )
            return _imageBookmark;
        return _imageNone;
    }

    ImageIcon getPlusIcon()
    {
        return _imagePlus;
    }

    ImageIcon getMinusIcon()
    {
        return _imageMinus;
    }

    String getCurrentFileName()
    {
        return _currentFilePath;
    }

    void setCurrentFileName(String name)
    {
        // An unchanged name skips the title refresh; a null name always sets and refreshes.
        if ( name != null && _currentFilePath != null && name.equals(_currentFilePath) )
            return;

        _currentFilePath = name;
        getDebugger().doUpdateTitle(false);
    }

    boolean useResourceEditor( File f )
    {
        if ( f == null )
            return false;
        else
            return useResourceEditor( f.getName() );
    }

    boolean useResourceEditor( String s )
    {
        // Extensions are matched case-sensitively on the name only.
        if ( s != null &&
             ( s.endsWith( ".rrh" ) || s.endsWith( ".rrc" ) ) &&
             getUseResourceEditor() )
        {
            return true;
        }

        return false;
    }

    boolean getUseResourceEditor()
    {
        return true;
    }

    Menu getMenu()
    {
        return _menu;
    }

    boolean inDebugger()
    {
        // True only while a debug API exists and is running or paused.
        return getDebugAPI() != null && ( getDebugAPI().isRunning() || getDebugAPI().isPaused() );
    }

    String getHomePath()
    {
        return _homePath;
    }

   /**
    * Returns the path for the simulation build directory. The path is
    * determined from the Settings File.
    * @return The path for the simulation build directory.
    */
    String getSimulatorPath()
    {
       String path = Util.replaceEnvVars( _properties.getStringProperty( "SimulatorDirectory" ) );
       // Environment variables are expanded before the path is made canonical.
       return Util.getCanonicalFile( new File( path ) ).getPath();
    }

    String getJavaHome()
    {
        return Util.replaceEnvVars( _properties.getStringProperty( "JavaHome" ) );
    }

    ContextSensitiveHelp getHelp()
    {
        return _contextSensitiveHelp;
    }

    ChooseFiles getFileChooser()
    {
        return _fileChooser;
    }

    Debugger getDebugger()
    {
        return _debugger;
    }

    DockingTarget getDockingTarget()
    {
        return _windowManager.getDockingTarget();
    }

    ImageIcon getImageRIMLogo()
    {
        return _imageRIMLogo;
    }

    boolean inBatchMode()
    {
        // Any one of the four flags puts the IDE in batch mode.
        return ( _generate ||
                _generateManifest ||
                _generateDependencies ||
                _resourceBatch );
    }

    Vector getSystemPackages()
    {
        return _properties.getStringVectorProperty( "SystemPackages" );
    }

    IDEProperties getProperties()
    {
        return _properties;
    }

    IDEProperties getECMAProperties()
    {
        return _ecmaScriptProperties;
    }

    IDEProperties getDefaultProperties()
    {
        return _defaultProperties;
    }

    JFrame getFrame()
    {
        return _windowManager.getFrame();
    }

    boolean onSwingThread()
    {
        // _mainThread counts as a Swing thread, as does the event dispatch thread.
        return Thread.currentThread() == _mainThread || SwingUtilities.isEventDispatchThread();
    }

    boolean getEscapeClosesOutput()
    {
        return _properties.getBoolProperty( "EscapeClosesOutput", true );
    }

    String getResource( String res )
    {
        try
        {
            // A key recorded in _missingResources returns null without asking the bundle again.
            // The map holds its keys weakly, so an entry can vanish once the caller's string is no
            // longer referenced, and the bundle is then asked again.
            if ( _missingResources.get( res ) != null )
                return null;
            return _resources.getString( res );
        }
        catch ( MissingResourceException e )
        {
            // A missing key yields null rather than an exception, so callers must handle null.
            _missingResources.put( res, noMatch );
        }
        return null;
    }

    private void loadResources()
    {
        _resources = ResourceBundle.getBundle( "net.rim.ide.Resources" );
        _titleFrame = getResource( "TitleFrame" );
    }

    boolean loadSettings( String name )
    {
        // Reads the named file from the home directory into the user table; an IOException becomes
        // a false return instead of being thrown.
        try
        {
            File f = new File( _homePath + File.separator + name );
            _properties.load( f );
        }
        catch (IOException e)
        {
            return false;
        }

        return true;
    }

    /**
     * Replaces the user table with one built only from DefaultBuild and Runtime, and sets
     * _ignoreSettings so saveSettings will not overwrite the user file.
     */
    void ignoreAllSettings()
    {
        _properties = new IDEProperties( this );
        loadSettings( _defaultBuild );
        loadSettings( _runtime );

        _ignoreSettings = true;
    }

    void disableBrowser()
    {
        _properties.putBoolProperty( "DisableBrowser", true );
    }

    void symbolServerMode()
    {
        // Settings are replaced before the browser is disabled, so the DisableBrowser flag lands
        // in the fresh table instead of being dropped with the old one.
        ignoreAllSettings();
        disableBrowser();
        _exitOnDebugDone = true;
        _ignoreAllDebugEvents = true;
    }

    boolean loadDefaultProperties( String name )
    {
        try
        {
            File f = new File( _homePath + File.separator + name );
            _defaultProperties.load( f );
        }
        catch ( IOException e )
        {
            return false;
        }

        return true;
    }

    /**
     * Load settings from file. The different files loaded from the
     * settings folder constitute the ordering of the values loaded.
     *
     * The first file loaded in is defaultbuild, this will provide us with the
     * default settings for the IDE.
     * If the user settings file cannot be loaded, even from its backup, the
     * default window settings are loaded in its place.
     * Finally the internal API exclusions for the browser are read.
     */
    private void loadSettings()
    {
        // The defaults table gets DefaultBuild, DefaultWindow and Runtime, in that order, while
        // the user table gets DefaultBuild, then the user file, then Runtime last; changing either
        // order changes which file a repeated key is taken from.
        loadDefaultProperties( _defaultBuild );
        loadDefaultProperties( _defaultWindow );
        loadDefaultProperties( _runtime );
        loadSettings( _defaultBuild );

        /* _propertyFile is the user-customizable properties of the IDE. It may
           be missing, contain errors, or contain its backup.  Do our best to load it.
        */
        File f = new File( _homePath + File.separator + _propertyFile );
        // A failed load first restores the user file from its backup and retries; only if that
        // also fails is DefaultWindow loaded in its place.
        if ( !loadSettings( _propertyFile ) )
        {
            Util.restoreFromBackup( f );
            if ( !loadSettings( _propertyFile ) )
                loadSettings( _defaultWindow );
        }
        loadSettings( _runtime );

        // The three exclusion tables are created before the try, so if InternalAPI.rc cannot be
        // read they stay empty rather than null.
        _excludeBrowsePackages = new Hashtable();
        _excludeBrowseClasses = new Hashtable();
        _excludeBrowseMembers = new Hashtable();

        try
        {
            IDEProperties props = new IDEProperties( this );
            f = new File( _homePath + File.separator + _internalAPI );
            props.load( f );
            Vector v = props.getStringVectorProperty( "Packages" );
            for ( int i = v.size() - 1; i >= 0; --i )
            {
                // Each package name is stored with a trailing dot as both key and value, so
                // "net.rim" is kept as "net.rim.".
                String s = v.elementAt( i ).toString() + ".";
                _excludeBrowsePackages.put( s, s );
            }
            _excludeBrowseClasses = props.getHashtableFromVectorProperty( "Classes" );
            _excludeBrowseMembers = props.getHashtableFromVectorProperty( "Members" );
        }
        catch ( IOException ioe )
        {
        }
    }

    /**
     * Save settings to _propertyFile in the settings directory of the IDE.
     */
    private void saveSettings()
    {
        try
        {
            _bookmarks.saveSettings();
            getProperties().putHashtableAsVectorProperty( "BreakOnThrow", _breakOnThrow );
            getProperties().putHashtableAsVectorProperty( "BreakOnNew", _breakOnNew );
            getProperties().putHashtableProperty( "EditorMacros", _macros );

            StringBuffer sb = new StringBuffer( _homePath );
            sb.append( File.separator );
            sb.append( _propertyFile );
            // The tables above are pushed into _properties even when settings are ignored; only
            // the write to disk is skipped, so the user file is left as it was.
            if ( !_ignoreSettings )
            {
                File f = new File( sb.toString() );

                // The backup is taken before the output stream truncates the file, so an
                // interrupted write leaves a copy for loadSettings to restore.
                Util.createBackup( f );

                FileOutputStream out = new FileOutputStream( f );

                _properties.store( out, "Settings file" );

                out.flush();
                out.close();

                /* If we get here, we know that the file was written correctly,
                   so we can erase the backup settings file.
                 */
                Util.eraseBackup( f );
            }
        }
        catch (IOException e)
        {
            error( new IDEError( e ) );
        }
    }

    /**
     * Launches the IPProxy programme if the settings ask for it.
     */
    void launchIPProxy()
    {
        // short circuit if we already are running the proxy.
        if (_ipproxyIsRunning)
            return;

        // if we're not supposed to auto-launch it, then we can exit here
        IDEProperties p = getProperties();
        if (!p.getBoolProperty("IPProxyLaunch"))
            return;

        String ipproxyDir = p.getStringProperty("IPProxyDir");
        String launchcommand = p.getStringProperty("IPProxyLaunchCommand");

        if (null != launchcommand && null != ipproxyDir)
        {
            // The flag records whether the launch command was started, not whether the proxy is
            // up; doIPProxyWork does not wait for the command to finish.
            _ipproxyIsRunning = doIPProxyWork(ipproxyDir, launchcommand);
        }
        else // something didn't verify as it should then
        {
            error(getResource("ErrorMissingIPProxySettings"));
                return;
        }
    }

    /**
     * Shutdown the IPProxy if necessary.
     */
    void shutdownIPProxy()
    {

        // should we bother shutting down?
        if (!_ipproxyIsRunning)
            return;

        // pull out a few properties we'll need
        IDEProperties p = getProperties();
        String ipproxyDir = p.getStringProperty("IPProxyDir");
        String shutdowncommand = p.getStringProperty("IPProxyShutdownCommand");

        if (null != shutdowncommand && null != ipproxyDir)
        {
            // if we got success, set running state to false.
            _ipproxyIsRunning = !doIPProxyWork(ipproxyDir, shutdowncommand);
        }
        else // something didn't verify as it should then
        {
            error(getResource("ErrorMissingIPProxySettings"));
                return;
        }
    }

    /**
     * Launches a commandline via our usual processhandler
     */
    private boolean doIPProxyWork(String ipproxyDir, String command)
    {
        boolean retval = true;
        Runtime r = Runtime.getRuntime();
        try
        {
            File workingDir = new File(ipproxyDir);
            if ( ! workingDir.isDirectory() )
            {
                error( "ErrorBadIPProxyDir" , ipproxyDir );
                return false;
            }
            // The command runs through cmd /c with ipproxyDir as working directory and the
            // inherited environment; ProcessHandler reads its output on its own threads, so this
            // returns at once.
            new ProcessHandler(r.exec("cmd /c " + command, null, workingDir));
        }
        catch(IOException e)
        {
            error(new IDEError(e));
            retval = false;
        }

        return retval;
    }

    /**
     * Do a best effort to figure out what Javadoc should be inserted for a given
     * file location.  This method is unique because we are looking at a FileSource rather than
     * an EditWindow, so we don't have selection handling.  This works only when the
     * FileSource has Browser information associated with it.
     */
    String findJavadoc( FileSource source, int line, boolean atEOL )
    {
        String desc = getResource( "SourceJavadocDescription" );
        BrowseItem bi = _browser.getClosestBrowseItem( source, line, true );
        String javadoc = "/**\n * " + desc;
        String extra = null;

        if ( bi != null )
        {
            if ( bi instanceof BrowseClass )
                extra = getProperties().getStringProperty( "JavadocAdditionalClassText" );
            else if ( bi instanceof BrowseField )
                extra = getProperties().getStringProperty( "JavadocAdditionalFieldText" );
            else if ( bi instanceof BrowseMethod )
            {
                BrowseMethod bm = (BrowseMethod) bi;
                int len = bm.getLocalCount();

                javadoc = "/**\n * " + desc;
                // Only locals flagged as parameters get @param lines, in local order.
                for ( int i = 0; i < len; ++i )
                {
                    BrowseField l = bm.getLocal( i );
                    if ( l.isParm() )
                        javadoc += "\n * @param " + l.getShortName() + " " + desc;
                }
                // Constructors and void methods get no @return line.
                if ( !bm.isConstructor() && !bm.getType().equals( "void" ) )
                    javadoc += "\n * @return " + desc;
                extra = getProperties().getStringProperty( "JavadocAdditionalMethodText" );
            }
        }

        if ( extra != null && extra.length() != 0 )
        {
            // Each line of the additional text becomes its own " * " line after the tags.
            Vector v = Util.stringToVector( extra, "\n" );
            for ( int i = 0; i < v.size(); ++i )
                javadoc += "\n * " + v.elementAt( i );
        }
        // The placeholder description becomes the find/replace search string.
        _findReplace.setSearchStringNotMeta( desc );
        javadoc += "\n */";

        if ( !atEOL )
            javadoc += "\n";
        return javadoc;
    }

    /**
     * Using the macro Hashtable, we will decide what macro we use in an ambiguous
     * situation.  If a specific definition isn't warranted, we return null.
     */
    String findMacro( String bol )
    {
        if ( bol.endsWith( "/**" ) )
        {
            if ( getProperties().getBoolProperty( "JavadocDisabled" ) )
                return null;
            else
                return "/**";
        }
        else if ( !getProperties().getBoolProperty( "EnableMacros", true ) )
            return null;
         Enumeration e = _macros.keys();
        String s;
        // Hashtable enumeration order is unspecified, so when several keys end bol, such as "ab"
        // and "b" for "xab", either may be returned.
        while ( e.hasMoreElements() )
        {
             s = e.nextElement().toString();
            if ( bol.endsWith( s ) )
                return s;
        }
        return null;
    }

    /**
     * Returns the replacement text for a macro key.  For Javadoc, the source
     * is remembered so the search can be restarted once the text is applied.
     */
    String findMacroReplacement( String key, FileSource source, int line, boolean atEOL )
    {
        if ( key.equals( "/**" ) )
        {
            String javadoc = findJavadoc( source, line, atEOL );
            if ( javadoc == null )
                return null;
            // Remembering the source lets finishMacroReplacement save it and restart the search
            // once the text is applied; any other macro clears it.
            _javaDocSource = source;
            // The Javadoc text is prefixed with a backslash and a dollar sign; ordinary macros are
            // returned as stored.
            String ret = "\\$" + javadoc;
            return ret;
        }
        else
        {
            _javaDocSource = null;
            return _macros.get( key ).toString();
        }
    }

    /**
     * On a main thread cycle, we will check to see if we need to restart the
     * macro process.  In the case of generating JavaDoc, we need to restart
     * the search after everything is applied to the file.
     */
    void finishMacroReplacement()
    {
        if ( _javaDocSource == null )
            return;

        // Deferred with invokeLater so the save and search run after the current event has
        // finished. If save throws, _javaDocSource is not cleared.
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                try
                {
                    _javaDocSource.save( false );
                    _javaDocSource = null;
                    search( 1, true, true );
                }
                catch ( IDEError idee )
                {
                }
            }
        } );
    }

    Hashtable getEditorMacros()
    {
        return getProperties().getHashtableProperty( "EditorMacros" );
    }

    void setEditorMacros( Hashtable macros )
    {
        getProperties().putHashtableProperty( "EditorMacros", macros );
        // _macros is re-read from the property table rather than taken from the argument, so it
        // holds whatever that table returns for EditorMacros.
        _macros = getEditorMacros();
    }

    /**
     * Constructing a handler starts two threads at once: one copies the process's standard output
     * to System.out line by line, the other waits for the process to exit and then for the copier
     * to finish. No reference to the handler needs to be kept.
     */
    static final class ProcessHandler
    {
        Process _process;

        public ProcessHandler(Process p)
        {
            _process = p;
            process();
        }

        private void process()
        {
            final Thread io = new Thread()
            {
                public void run()
                {
                    BufferedReader stdInput = null;
                    try
                    {
                        stdInput = new BufferedReader(new InputStreamReader(_process.getInputStream()));
                        String line;
                        while ((line = stdInput.readLine()) != null)
                        System.out.println(line);
                    }
                    catch (Exception ioe)
                    {
                    }
                    finally
                    {
                        // stdInput can still be null here if the reader was never created; that
                        // and any close failure are ignored.
                        try { stdInput.close(); stdInput = null;} catch (Exception e2) {}
                    }
                }
            };
            Thread exitWatch = new Thread()
            {
                public void run()
                {
                    try
                    {
                        _process.waitFor();
                        io.join();
                    }
                    catch (Exception e)
                    {
                    }
                }
            };
            io.start();
            exitWatch.start();
        }
    }
}
