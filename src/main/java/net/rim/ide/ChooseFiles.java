/*
 * Lets the user locate files and directories through Swing choosers, and remembers the last-used
 * directory in IDE properties keyed by a caller-supplied suffix. promptForFile repeatedly shows a
 * browse/search/cancel dialog for a file that could not be found. Browse goes through chooseFile
 * into chooseFiles. Search picks a root with chooseDirectory and then runs RecursiveSearchThread
 * behind a modal progress dialog. The thread and that dialog coordinate only through the dialog's
 * visibility: the thread waits until the dialog is shown, stops when it is closed, and disposes it
 * when done. Each chooser suppresses IDE error logging while open and re-enables it in a finally
 * block.
 */
package net.rim.ide;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * This is a miscellaneous class that provides various utility methods for file selection.
 */
class ChooseFiles
{
    /**
     * Also used by the non-static inner BrowseSearchDialog for buttons, resources, help and the
     * parent frame.
     */
    private IDE _ide;

    /**
     * Counts live instances: the constructor adds one and finalize subtracts one.
     */
    static private ObjectCounter _objectCounter = new ObjectCounter("ChooseFiles");

    /**
     * Passed as the button argument; chooseFileButton maps them to the approve-button resource
     * key, and CHOOSE_OPEN additionally requires the chosen files to exist.
     */
    static final int CHOOSE_OPEN = 0;
    static final int CHOOSE_CREATE = 1;
    static final int CHOOSE_SAVE = 2;
    
    /**
     * Searches a directory tree for a file whose name equals the target exactly, publishing the
     * result through getFile once run has finished.
     */
    static class RecursiveSearchThread extends Thread 
    {
        File             _dir;
        RecursiveSearchFilter _filter;
        File          _file;
        /**
         * Modal progress dialog whose visibility is the cancel signal, and which this thread
         * closes when the search ends.
         */
        JDialog       _dlg;
        JLabel        _label;


        RecursiveSearchThread( JLabel label, JDialog dlg, File dir, String name )
        {
            _dir = dir;
            _label = label;
            _filter = new RecursiveSearchFilter( name );
            
            // This dialog will be disposed by this thread when the search ends
            _dlg = dlg;
        }


        /**
         * Accepts every directory, so the walk can descend, plus files whose name equals the
         * target with case-sensitive comparison.
         */
        class RecursiveSearchFilter implements java.io.FileFilter
        {
            String _target;


            RecursiveSearchFilter( String target )
            {
                _target = target;
            }


            public boolean accept( File pathName )
            {
                if( pathName.isDirectory() )
                    return true;

                return pathName.getName().equals( _target );
            }
        }

        /**
         * Null until a matching file has been stored by run, and stays null if the search is
         * cancelled or finds nothing.
         */
        File getFile()
        {
            return _file;
        }

        public void run()
        {
            // Prevent a race by waiting for the dialog to be visible.
            // After it is visible, the search stops as soon as the dialog is closed,
            // and the dialog is closed when the search is complete.
            while( !_dlg.isVisible() )
                Util.sleep( 10 );

            _file = recursiveSearch( _dir );
            // Disposing the modal dialog releases the caller blocked in dlg.show(), which then
            // reads getFile.
            _dlg.dispose();
        }


        /**
         * Depth-first walk that checks every file of a directory before entering any subdirectory.
         * For example, if A holds subdirectory B and the target file, A/target is returned without
         * visiting B. Each call first checks visibility, so closing the dialog stops the walk at
         * the next directory.
         */
        File recursiveSearch( File dir )
        {
            if( !_dlg.isVisible() )
                return null;
                
            _label.setText( dir.getName() );
            
            // Because of the filter, every plain file in this array is already a name match.
            File[] files = dir.listFiles( _filter );

            // listFiles may return null
            if( files == null )
                return null;

            for( int i = 0; i < files.length; i++ )
            {
                File f = files[i];
                if( f.isFile() )
                    return f;
            }

            // Subdirectories are entered in listing order and the first hit anywhere below ends
            // the whole search.
            for( int i = 0; i < files.length; i++ )
            {
                File f = files[i];

                if( f.isDirectory() )
                {
                    f = recursiveSearch( f );
                    if( f != null )
                        return f;
                }
            }

            return null;
        }
    }

    /**
     * Modal four-button question whose buttons each record a choice and dispose the dialog; select
     * returns that choice. Closing the window without a button leaves _selection at its default 0.
     */
    class BrowseSearchDialog
    {
        private JDialog _dlg;
        private int     _selection;
        
        /**
         * Values start at 1, so the untouched default 0 of _selection matches none of them and
         * falls to the default branch in promptForFile.
         */
        final static int BROWSE = 1;
        final static int SEARCH = 2;
        final static int CANCEL = 3;
        final static int DONTASK = 4;

        void search()
        {
            _selection = SEARCH;
            _dlg.dispose();
        }
        
        void browse()
        {
            _selection = BROWSE;
            _dlg.dispose();
        }
        
        void cancel()
        {
            _selection = CANCEL;
            _dlg.dispose();
        }
        
        void dontAsk()
        {
            _selection = DONTASK;
            _dlg.dispose();
        }


        /**
         * When clsName is given, it is substituted into the title. AutoSearch is the initially
         * selected button.
         */
        BrowseSearchDialog( String clsName, JLabel label )
        {
            Object contents[] = { label };
            JButton search = _ide.makeButton( "AutoSearch" );
            search.addActionListener(new ActionListener() {
                                                      public void actionPerformed(ActionEvent e) {
                                                          search();
                                                      }
                                                  });
            JButton browse = _ide.makeButton( "Browse" );
            browse.addActionListener(new ActionListener() {
                                                      public void actionPerformed(ActionEvent e) {
                                                          browse();
                                                      }
                                                  });
            JButton cancel = _ide.makeButton( "Cancel" );
            cancel.addActionListener(new ActionListener() {
                                                      public void actionPerformed(ActionEvent e) {
                                                          cancel();
                                                      }
                                                  });
            JButton dontAsk = _ide.makeButton( "DontAsk" );
            dontAsk.addActionListener(new ActionListener() {
                                                      public void actionPerformed(ActionEvent e) {
                                                          dontAsk();
                                                      }
                                                  });
            Object[] buttons = { search, browse, cancel, dontAsk };
            JOptionPane pane = new JOptionPane( label, JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, buttons, buttons[0] );
            String title;
            if( clsName != null )
                title = Util.subst( _ide.getResource( "TitleCantFindClassFile" ), clsName );
            else
                title = _ide.getResource( "TitleCantFindFile" );
            
            // createDialog yields a modal dialog, so show in select blocks until one of the button
            // handlers disposes it.
            _dlg = pane.createDialog( _ide.getFrame(), title );

            _ide.getHelp().setID(_dlg, "dialog", "BrowseSearch");
        }

        
        /**
         * Restores the saved geometry before showing and saves it after the modal show returns, so
         * the size and position persist between prompts.
         */
        int select()
        {
            _ide.getWindowManager().restoreDialogLocationAndSize("BrowseSearchDialog", _dlg);
            _dlg.show();
            _ide.getWindowManager().saveDialogLocationAndSize("BrowseSearchDialog", _dlg);
        
            return _selection;
        }
    }

    
    /**
     * Returns null without prompting when called off the Swing thread, in batch mode, or when the
     * suppression property for this extension is set. Otherwise it loops until a file is found, or
     * until the user cancels or chooses not to be asked again. A failed browse or an empty search
     * redisplays the dialog.
     */
    File promptForFile( String clsName, String file, String extension )
    {
        if( !_ide.onSwingThread() )
            return null;

        if( _ide.inBatchMode() )
            return null;

        // Choose the property that suppresses this prompt, based on the extension.
        String dontPrompt;
        // Equivalent to comparing extension with "debug". For example, "debug" selects the
        // debug-info property, while "java" or null (giving ".null") selects the missing-source
        // property.
        if( ( "." + extension ).equals( ".debug" ) )
            dontPrompt = "DebugDontPromptForMissingDebugInfo";
        else
            dontPrompt = "DebugDontPromptForMissingSource";
        if( _ide.getProperties().getBoolProperty( dontPrompt ) )
            return null;

        while( true )
        {
            JLabel label = new JLabel( file );
            BrowseSearchDialog bsd = new BrowseSearchDialog( clsName, label );
            String title;
            File f;
            
            switch( bsd.select() )
            {
                case BrowseSearchDialog.BROWSE:
                    title = _ide.getResource( "TitleBrowseForFile" );
                    if( clsName != null )
                        title = Util.subst( title, clsName );
                    else
                        title = Util.subst( title, file );

                    try
                    {
                        // file doubles as the filter pattern, and extension as the property
                        // suffix, so the directory is remembered under "FileChooser." plus
                        // extension. An IDEError is reported and the loop shows the dialog again.
                        f = chooseFile( file, title, extension, null, CHOOSE_OPEN /* OPEN ... no create if necessary */ );
                    }
                    catch( IDEError e )
                    {
                        _ide.error( e );
                        f = null;
                    }
                    
                    if( f != null )
                        return f;
                  
                    break;
                    
                case BrowseSearchDialog.SEARCH:
                    title = _ide.getResource( "TitleSearchDirectory" );
                    
                    if( clsName != null )
                        title = Util.subst( title, clsName );
                    else
                        title = Util.subst( title, file );

                    // The root directory is remembered under "DirectoryChooser." plus extension;
                    // cancelling returns null and redisplays the question.
                    f = chooseDirectory( _ide.getFrame(), extension, title, "ButtonSearchDirectory" );
                    if( f == null )
                        break;

                    label = new JLabel();
                    // The only button is Cancel; pressing it closes the dialog, which the search
                    // thread notices through isVisible.
                    JOptionPane pane = new JOptionPane( label, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
                                                        new Object[] {Util.stripMnemonic( _ide.getResource( "ButtonCancel" ) ) } );
                    JDialog dlg = pane.createDialog( _ide.getFrame(), _ide.getResource( "TitleSearchingForFile" ) );

                    RecursiveSearchThread t = new RecursiveSearchThread( label, dlg, f, file );
                    // The thread must start before show because show blocks; the thread itself
                    // waits until the dialog becomes visible.
                    t.start();
                    dlg.show();
                    
                    // Null when the user cancelled or nothing matched, which sends the loop back
                    // to the question dialog.
                    f = t.getFile();
                    if( f != null )
                        return f;
                    break;

                        
                case BrowseSearchDialog.DONTASK:
                    // Persisting the property makes later calls return early at the suppression
                    // check; execution then falls into the return null below.
                    _ide.getProperties().putBoolProperty( dontPrompt, true );
                    // Intentional fall through

                case BrowseSearchDialog.CANCEL:
                // Also reached with 0 when the question dialog is closed without pressing a
                // button.
                default:
                    return null;
            }
        }
    }


    public void finalize() throws Throwable 
    {
        _objectCounter.count(-1);
        super.finalize();
    }


    ChooseFiles( IDE ide )
    {
        _ide = ide;
        _objectCounter.count(1);
    }


    // Accepts directories, files with exactly the given name, and files matching a "*suffix" pattern
    static class FindFileFilter extends FileFilter
    {
        private String _name;
        private String _endsWith;

        /**
         * A pattern starting with '*' also matches by suffix: "*.java" stores ".java" and accepts
         * Foo.java. A lone "*" stores an empty suffix, which every name ends with. A null pattern
         * accepts every file.
         */
        FindFileFilter( String name )
        {
            if ( name != null && name.length() > 0 && name.charAt( 0 ) == '*' )
            {
                _endsWith = name.substring(1);
            }
            _name = name;
        }

        public boolean accept( File f )
        {
            // Directories are always shown so the user can navigate, whatever the pattern.
            if( f.isDirectory() )
                return true;

            if ( _name == null )
                return true;

            String name = f.getName();
            if( name.equals( _name ) ) // exactly matches the full name
                return true;
                
            if( _endsWith != null && name.endsWith( _endsWith ) )
                return true;

            return false;
        }

        /**
         * The raw pattern, such as "*.java", is what the chooser lists as the filter name.
         */
        public String getDescription()
        {
            return _name;
        }
    }


    /**
     * Any value other than CHOOSE_CREATE or CHOOSE_SAVE falls through to the Open button key.
     */
    private String chooseFileButton( int button )
    {
        switch( button )
        {
            case CHOOSE_CREATE: return "ButtonCreate";
            case CHOOSE_SAVE: return "ButtonSave";
            default:
            case CHOOSE_OPEN: return "ButtonOpen";
        }
    }

    /**
     * Batch mode raises IDEError carrying the title instead of showing UI. Otherwise it runs a
     * single-selection chooser and returns its one file, or null when cancelled.
     */
    File chooseFile( String file, String title, String prop, String selected, int button ) throws IDEError
    {
        if( _ide.inBatchMode() )
            throw new IDEError( title );

        File[] files = chooseFiles( file, title, prop, selected, false, button );
        if( files == null )
            return null;

        return files[0];
    }


    /**
     * Multi-selection variant of the same chooser.
     */
    File[] chooseFiles( String file, String title, String prop, String selected, int button ) throws IDEError
    {
        return chooseFiles(file,title,prop,selected,true,button);
    }


    /**
     * Requires the Swing thread. Passing a non-null selected skips both reading and saving the
     * remembered directory. Returns null on cancel or an empty selection, otherwise the chosen
     * files.
     */
    File[] chooseFiles( String file, String title, String prop, String selected, boolean multi, int button ) throws IDEError
    {

        _ide.mustBeSwingThread();
        
        try
        {
            // allow holding off of error logging if file isn't found
            _ide.supressLogError();

            // The directory is only remembered when no selection was passed in.
            String propertyName = null;

            if( selected == null )
            {
                propertyName = "FileChooser." + prop;
                selected = _ide.getProperties().getStringProperty( propertyName );
            }

            JFileChooser chooser = new JFileChooser();
            chooser.setMultiSelectionEnabled(multi);
            // An empty stored or given path falls back to the IDE home path. JFileChooser uses the
            // parent when the path is not a directory.
            if( selected.length() != 0 )
            {
				File f = new File( selected );

				// Only the directory is set, not the selected file.
				chooser.setCurrentDirectory(f);
            }
            else
                chooser.setCurrentDirectory( new File( _ide.getHomePath() ) );

			if (file != null)
			{
                FindFileFilter first = null;

                // One filter per ';'-separated pattern
				StringTokenizer t = new StringTokenizer(file,";",false);
				// Each ';'-separated token becomes its own filter. For example, "*.java;*.jar"
				// adds two filters and preselects "*.java".
				while(t.hasMoreTokens())
				{
                    FindFileFilter f = new FindFileFilter(t.nextToken());
                    if (first == null)
                    {
                        first = f;
                    }
					chooser.addChoosableFileFilter(f);
				}

                // Select the first filter by default
                if ( first != null )
                {
                    chooser.setFileFilter( first );
                }
			}

            if( title != null )
                chooser.setDialogTitle( title );

            // The resource text carries a mnemonic marker, which is stripped for the label and
            // extracted separately for the mnemonic.
            String buttonText = _ide.getResource( chooseFileButton( button ) );

            chooser.setApproveButtonText( Util.stripMnemonic( buttonText ) );
            chooser.setApproveButtonMnemonic( Util.getMnemonic( buttonText ) );

            // An open dialog is used for create and save too; only the approve-button text
            // differs.
            int returnVal = chooser.showOpenDialog( _ide.getFrame() );
            if( returnVal != JFileChooser.APPROVE_OPTION )
                return null;

            if(multi)
            {
				File[] f = chooser.getSelectedFiles();

				if (f.length == 0)
					return null;

				// Only the parent of the first selected file is remembered.
				if( propertyName != null )
					_ide.getProperties().putStringProperty( propertyName, f[0].getParent() );

				// Existence is checked only when opening; each missing file is handed to
				// throwError with ErrorFileNotFound and its path.
				if( button == CHOOSE_OPEN )
					for (int i=0; i<f.length; i++)
						if ( !f[i].exists() ) // make sure the selected files exist
							_ide.throwError( "ErrorFileNotFound", f[i].getPath() );

				return f;
			}
            else
            {
				File f = chooser.getSelectedFile();

				if (f == null)
					return null;

				if( button == CHOOSE_OPEN && !f.exists() ) // opening a file, make sure it exists
					_ide.throwError( "ErrorFileNotFound", f.getPath() );

				if( propertyName != null )
					_ide.getProperties().putStringProperty( propertyName, f.getParent() );

				// Wrapped so that chooseFile can uniformly take element 0.
				return new File[] {f};
			}
        }
        finally {
            // Runs on every exit, including cancel and thrown errors, so logging suppression never
            // outlives the dialog.
            _ide.enableLogError();
        }

    }

    /**
     * Directory-only chooser whose approve text comes from the button resource key. The full
     * chosen path is stored under "DirectoryChooser." plus extension, and it returns null on
     * cancel.
     */
    File chooseDirectory( Component parent, String extension, String title, String button )
    {
        _ide.mustBeSwingThread();

        try
        {
            _ide.supressLogError();
            
            String propertyName = "DirectoryChooser." + extension;

            String selected = _ide.getProperties().getStringProperty( propertyName );

            JFileChooser chooser = new JFileChooser();

            if( selected.length() != 0 )
            {
                File f = new File( selected );

                // The stored value is the directory itself, so its parent becomes the current
                // folder with the directory preselected.
                chooser.setCurrentDirectory( f.getParentFile() );
                chooser.setSelectedFile( f );
            }
            else
                chooser.setCurrentDirectory( new File( _ide.getHomePath() ) );

            chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );

            chooser.setDialogTitle( title );

            String buttonText = _ide.getResource( button );

            chooser.setApproveButtonMnemonic( Util.getMnemonic( buttonText ) );

            int returnVal = chooser.showDialog( parent, Util.stripMnemonic( buttonText ) );
            if( returnVal != JFileChooser.APPROVE_OPTION )
                return null;

            File f = chooser.getSelectedFile();

            // Save the chosen directory; next time its parent is shown
            // with this directory selected.
            _ide.getProperties().putStringProperty( propertyName, f.getPath() );

            return f;
        }
        finally {
            _ide.enableLogError();
        }

    }


}
