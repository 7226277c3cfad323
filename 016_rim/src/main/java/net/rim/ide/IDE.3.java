package net.rim.ide;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Matcher;

class IDE implements VMConst
{
    WindowManager _windowManager = new WindowManager( this );

    private String _launcher;

    private PatternMatcher _searchPatternMatcher = new Perl5Matcher();

    private FindReplace _findReplace;

    private boolean _inRIMMode;

    ResourceDB _rdb;

    private Vector _filesToErase = new Vector();

    private File _runCommandWorkingDirectory;
    private Properties _envVars = new Properties();
    private IDEProperties _properties;

    private class RunCommandTask implements ProgressRunnable
    {
        Object _synch = new Object();
        private String _cmd;
        private int _rc;
        private Process _runningProcess;

        RunCommandTask( String cmd )
        {
            _cmd = cmd;
            // Stays -1 if the process failed to start or run() never finished.
            _rc = -1;
        }

        public void stop()
        {
            synchronized( _synch )
            {
                if( _runningProcess == null )
                    return;
                _runningProcess.destroy();
                _runningProcess = null;
            }
        }


        /**
         * Runs cancellable, so the launcher gets "-c". It does not use the build environment.
         */
        public void run( Progress progress ) throws IDEError
        {
            synchronized( _synch ) {
                _runningProcess = runExternalCommand( _cmd, true, false );
            }
            // The wait runs outside _synch so that stop() can take the lock and destroy the
            // process while it is still running.
            _rc = waitForExternalCommand( _runningProcess );
            progress.done();
        }

        public int getReturnCode()
        {
            return _rc;
        }
    }

    private static class StreamReader extends Thread
    {
        private final IDE ide;
        InputStream _in;
        boolean _done;
        Vector _output;

        StreamReader( IDE thisOne, InputStream in, Vector output )
        {
            ide = thisOne;
            _in = in;
            _done = false;
            _output = output;
        }

        public void run()
        {
            // The monitor is held for the whole read, so a waitFor() that gets in first waits and
            // releases it, and one that comes after finds _done set. Either way waitFor() returns
            // only after the stream has ended or failed.
            synchronized( this )
            {
                BufferedReader rdr = new BufferedReader( new InputStreamReader( _in ) );
                try
                {
                    for( ; ; )
                    {
                        String line = rdr.readLine();
                        if( line == null )
                            break;
                        if( _output != null )
                            _output.addElement( line );
                        else
                            ide.getBuildMessages().addLine( line );
                    }
                }
                catch( Throwable t )
                {
                }
                // Any read error ends reading but still marks the reader done and wakes the
                // waiter, so waitFor() cannot hang on a broken stream.
                _done = true;
                notify();
            }
        }

        synchronized void waitFor()
        {
            if( _done )
                return;
            try
            {
                wait();
            }
            catch (InterruptedException x) {}
        }
    }

    /**
     * Updates the Resource Editor windows
     */
    void updateAllResourceWindows()
    {
        Enumeration e = _windowManager.getResourceWindows();
        while( e.hasMoreElements() )
        {
            ResourceEditorContents contents = (ResourceEditorContents) e.nextElement();
            contents.updateOptionBar();

        }
    }

    void openLanguageResource( String rrhPath, TreeSet resourcePaths )
        throws IDEError
    {
        openLanguageResource( rrhPath, resourcePaths, null );
    }


    void openRDBFile( File f )
    {
        ResourceDB rdb = openResourceDB( f );

        RdbContents rc = (RdbContents) _windowManager.openWindow( "Rdb" );
        rc.setResourceDB( rdb );
        _windowManager.activateWindow( rc );
        // A failed redraw is ignored, and the contents are still updated.
        try { rc.redraw(); } catch( IDEError idee ) {}
        rc.updateContents();
    }


    /**
     * Compiles the rdb file and add the results into the DB
     * @param f File handle of the rdb file to be compiled
     * @return ResourceDB of the compiled rdb file.
     */
    public ResourceDB openResourceDB( File f )
    {
        ResourceDB rdb = null;
        String path = "";

        // Maybe it would be better to handle IOException
        // more specifically.
        try
        {

            // Any failure, including in the compiler, is printed and gives null. _rdb is replaced
            // only on success.
            path = f.getCanonicalPath();

            rdb = IDEResourceCompiler.compileResourceDB(this, path);


            _rdb = rdb;

        }
        catch( Throwable t )
        {
            t.printStackTrace();
        }

        return rdb;

    }


    /**
     * Update the resource file
     * @param rFile ResourceFile object of the file to be updated.
     * @param origFile ResourceFile original resource file.
     * @return boolean status of operation
     */
    public boolean updateResourceFile( ResourceFile rFile, ResourceFile origFile )
    {
        // check if there is at least one rdb file opened in the IDE
        if( _rdb == null )
        {
            info( "ResourceDBNoneActive" );
            return false;
        }
        // if the resource file is compiled correctly, add
        // the compiled result to the rdb file
        return _rdb.updateResourceFile( rFile, origFile );
    }


    /**
     * Generate an output resource file
     * @param rFile ResourceFile post file.
     * @param oFile ResourceFile master file.
     * @return boolean status of operation.
     */
    public boolean generateResourceFile( ResourceFile rFile, ResourceFile oFile )
    {
        // check if there is at least one rdb file opened in the IDE
        if( _rdb == null )
        {
            info( "ResourceDBNoneActive" );
            return false;
        }
        // if the resource file is compiled correctly, add
        // the compiled result to the rdb file
        return _rdb.generateResourceFile( rFile, oFile );
    }


    void setBuildConfig( String config )
    {
        WorkspaceFilesContents wrk = findWorkspaceFilesContents();
        // With no workspace the key is just "BuildConfiguration" and window titles are left
        // unchanged.
        _properties.putStringProperty( ( wrk == null ? "" : wrk.getName() ) + "BuildConfiguration", config );
        if( wrk == null )
            return;
        // fix window titles
        getDebugger().doUpdateTitle( false );
    }

    void loadBuildConfig( String config )
    {
        setBuildConfig( config );
        WorkspaceFilesContents wrk = findWorkspaceFilesContents();
        wrk.loadBuildConfig();
    }

    String getBuildConfig( String workspaceName )
    {
        if( workspaceName == null )
            workspaceName = "";
        String config = _properties.getStringProperty( workspaceName + "BuildConfiguration" );
        // An empty stored value falls back to "Release".
        if( config.length() == 0 )
            return "Release";
        return config;
    }

    // delete all matching files in directory
    void eraseAll( String projectName, String dstPath, String extension )
    {
        String sibling = "";

        for( int i = 0; ; i++ )
        {
            StringBuffer sb = new StringBuffer( dstPath );
            sb.append( File.separator );
            sb.append( projectName );
            sb.append( sibling );
            sb.append( extension );

            File f = new File( sb.toString() );
            if( !f.exists() )
                break;

            // Files are only condemned here. They are deleted in doneBuild unless deploy takes
            // them off the list first.
            _filesToErase.addElement( f );
            getBuildMessages().buildInfoLine( "InfoBuildCondemn", f.getPath(), "" );

            // Sibling files are probed in sequence. i=0 has no sibling part, the next name uses
            // makeSiblingExtension("1"), then "2", and so on. The first missing name ends the
            // scan.
            sibling = Util.makeSiblingExtension( Integer.toString( i + 1 ) );
        }
    }

    /**
     * Copy application and library files to the simulator
     *
     * @return 0 if the copy was successful
     */
    int deploy( String projectName, String srcPath, String extension, boolean erase )
    {
        String dstPath = Util.replaceEnvVars( getSimulatorPath() );

        if( erase )
        {
            // Undeploy deletes nothing yet. It only queues the existing destination files for
            // doneBuild.
            eraseAll( projectName, dstPath, extension );
            return 0;
        }

        int rc = 0;
        String sibling = "";

        for( int i = 0; ; i++ )
        {
            String name = projectName + sibling + extension;

            File srcFile = new File( srcPath + File.separator + name );
            if( !srcFile.exists() )
                break;

            // only copy if the file has changed

            File dstFile = new File( dstPath + File.separator + name );
            // Any difference in timestamp triggers a copy, not only a newer source. A missing
            // destination reports 0, so it is always copied.
            if( srcFile.lastModified() != dstFile.lastModified() )
            {
                getBuildMessages().buildInfoLine( "InfoBuildCopy",
                                    srcFile.getPath() + ":" + srcFile.lastModified(),
                                    dstFile.getPath() + ":" + dstFile.lastModified() );
                rc = copyFile( srcFile, dstFile );
                // Stops at the first failed copy and returns 1. Later siblings are neither copied
                // nor taken off the condemned list.
                if( rc != 0 )
                    break;
            }
            else
            {
                getBuildMessages().buildInfoLine( "InfoBuildSkipCopy",
                                    srcFile.getPath() + ":" + srcFile.lastModified(),
                                    dstFile.getPath() + ":" + dstFile.lastModified() );
            }

            // remove from condemned list

            getBuildMessages().buildInfoLine( "InfoBuildUnCondemn", dstFile.getPath(), "" );
            // Vector.remove(Object) drops only the first equal entry, and eraseAll can queue the
            // same file more than once, so keep removing until none is left. A file copied or
            // confirmed up to date in this build must not be deleted by doneBuild.
            while( _filesToErase.remove( dstFile ) )
                ;

            sibling = Util.makeSiblingExtension( Integer.toString( i + 1 ) );
        }

        return rc;
    }

    int deploy( String projectName, String srcPath, boolean erase )
    {
        // Deploys each extension in turn and stops at the first non-zero result.
        for( int i = 0; i < Util.deployableFileExtensions.length; i++ )
        {
            int rc = deploy( projectName, srcPath, Util.deployableFileExtensions[ i ], erase );
            if( rc != 0 )
                return rc;
        }
        return 0;
    }

    /**
     * Copy raw files
     * @param srcFile the input file.
     * @param dstFile the output file.
     */
    int copyFile( File srcFile, File dstFile )
    {
        try
        {
            // Returns 0 on success and 1 after an IOException, which is shown in the build
            // messages.
            Util.copyFile( srcFile, dstFile );
            return 0;
        }
        catch( IOException e )
        {
            getBuildMessages().addLine( e );
            return 1;
        }
    }

    /**
     * Run external commands which do not require arguments.
     */
    int runCommand( String cmd )
    {
        return runCommand( cmd, null, null );
    }

    /**
     * Run external commands with one specified argument
     */
    int runCommand( String cmd, Object arg1 )
    {
        return runCommand( cmd, arg1, null );
    }

    void startBuild()
    {
        // Resets per-build state, so working directory, environment and condemned files from an
        // earlier build do not carry over.
        _runCommandWorkingDirectory = null;
        _envVars = Util.cloneEnvVars();
        _filesToErase = new Vector();
    }

    void doneBuild()
    {
        for( int i = 0; i < _filesToErase.size(); i++ )
        {
            File f = (File) _filesToErase.elementAt( i );
            getBuildMessages().buildInfoLine( "InfoBuildErase", f.getPath(), "" );
            // The result of delete() is not checked. The list is replaced in startBuild, not
            // cleared here.
            f.delete();
        }
    }

    int runCancellableCommand( String cmd )
    {
        RunCommandTask task = new RunCommandTask( cmd );
        try
        {
            new Progress( this, cmd, task, true ).run();
        }
        catch( IDEError e )
        {
            error( e );
        }
        // -1 when the process could not start or the task did not complete.
        return task.getReturnCode();
    }

    int runAssociatedViewer( String name )
    {
        // name must be fully qualified
        if( name == null )
            return -1;

        // Without a launcher the viewer cannot be started, so -1 is returned.
        if( _launcher == null )
            return -1;

        try
        {
            // Blocks the caller, polling every 100 ms until the viewer exits.
            Process runningProcess = Runtime.getRuntime().exec( _launcher + " -s " + Util.quoteFile( name ) );
            if( runningProcess == null )
                return -1;

            for( ; ; )
            {
                try
                {
                    int rc = runningProcess.exitValue();
                    runningProcess = null;
                    return rc;
                }
                catch( IllegalThreadStateException itse )
                {
                    Util.sleep( 100 );
                }
            }
        }
        catch( Throwable e )
        {
            // Runtime.exec throws this if it can't start the command.
            return -1;
        }
    }

    private void tone( String name )
    {
        if( _launcher == null )
            return;

        try
        {
            // Started without waiting. Any failure to play the tone is ignored.
            Runtime.getRuntime().exec( _launcher + " -tone " + name, null, null );
        }
        catch( Throwable th )
        {
        }
    }

    void beep()
    {
        tone( "asterisk" );
    }

    void errorTone()
    {
        tone( "exclam" );
    }

    // Start an external command and return as soon as possible.
    // If the command uses inputs or outputs, use
    // waitForExternalCommand to connect/process these as soon
    // as possible.
    private Process runExternalCommand( String cmd, boolean cancellable, boolean useEnv )
    {
        getBuildMessages().addLine( cmd );
        try
        {
            // Prefixes are added inside out. With a launcher, cancellable and RIM mode the result
            // is: launcher -j"<java home>" -c cmd.
            String finalCmd = cmd;
            if( _launcher != null )
            {
                if( cancellable )
                    finalCmd = "-c " + finalCmd;
                if( _inRIMMode )
                    finalCmd = "-j\"" + getJavaHome() + "\" " + finalCmd;
                finalCmd = _launcher + " " + finalCmd;
            }

            // The environment is cloned lazily here. The "set" pseudo-command adds to _envVars,
            // and those values reach only commands started with useEnv true.
            if( useEnv && _envVars.size() == 0 )
                _envVars = Util.cloneEnvVars();
            return Runtime.getRuntime().exec( finalCmd,
                                              ( useEnv ? Util.propertiesToArray( _envVars ) : null ),
                                              _runCommandWorkingDirectory );
        }
        catch( Throwable e )
        {
            logError( e );
            getBuildMessages().addLine( e.toString() );
            // Callers get null here after the error is logged. waitForExternalCommand turns a null
            // process into -1.
            return null;
        }
    }

    // Wait for a process to complete, piping its input and output.
    // If Vector output is specified, write output there,
    // otherwise, write it to the Messages window.
    private int waitForExternalCommand( Process runningProcess )
    {
        return waitForExternalCommand( runningProcess, null );
    }

    private int waitForExternalCommand( Process runningProcess, Vector output )
    {
        if( runningProcess == null )
            return -1;

        try
        {
           // Both streams are drained on their own threads so the child never blocks on a full
           // pipe. With an output Vector, stdout and stderr lines are mixed into it in arrival
           // order.
           StreamReader stdOut = new StreamReader( this, runningProcess.getInputStream(), output );
           StreamReader stdErr = new StreamReader( this, runningProcess.getErrorStream(), output );

           stdOut.start();
           stdErr.start();

           stdOut.waitFor();
           stdErr.waitFor();

            // The exit code is polled only after both streams hit end of stream, checking every
            // 100 ms until the process has exited.
            for( ; ; )
            {
                if( runningProcess == null )
                    return -1;
                try
                {
                    return runningProcess.exitValue();
                }
                catch( IllegalThreadStateException itse )
                {
                    Util.sleep( 100 );
                }
            }
         }
         catch( Throwable e )
         {
            getBuildMessages().addLine( e.toString() );
            return -1;
        }
    }

    /**
     * Run external commands with two specified arguments.
     */
    int runCommand( String cmd, Object arg1, Object arg2 )
    {
        // some commands look like other commands..
        // these are executed internally.

        if( cmd.equals( "cd" ) )
        {
            // Affects only external commands started later in this build. startBuild resets it to
            // null.
            _runCommandWorkingDirectory = new File( arg1.toString() );
            return 0;
        }
        else if( cmd.equals( "set" ) )
        {
            _envVars.setProperty( arg1.toString(), arg2.toString() );
            return 0;
        }
        else if( cmd.equals( "echo" ) )
        {
            getBuildMessages().addLine( arg1 );
            return 0;
        }
        else if( cmd.equals( "deploy" ) )
        {
            return deploy( arg1.toString(), arg2.toString(), false );
        }
        else if( cmd.equals( "undeploy" ) )
        {
            return deploy( arg1.toString(), arg2.toString(), true );
        }
        else if( cmd.equals( "copy" ) )
        {
            return copyFile( new File( arg1.toString() ), new File( arg2.toString() ) );
        }
        return waitForExternalCommand( runExternalCommand( cmd, false, true ) );
    }

    int runCommandGetOutput( String cmd, Vector output )
    {
        return waitForExternalCommand( runExternalCommand( cmd, false, true ), output );
    }

    private boolean rcsCommand( String cmd, File f )
    {
        return rcsCommand( cmd, f, false, false );
    }

    private boolean rcsCommand( String cmd, File f, boolean isCheckout, boolean wasReadWrite )
    {
        cmd = _properties.getStringProperty( cmd );
        if( cmd == null )
            return false;
        if( cmd.length() == 0 )
            return false;

        // cmd is a property key. Its value is a command template, and the quoted file path is
        // substituted into it.
        cmd = Util.subst( cmd, Util.quoteFile( f.getPath() ) );

        if( _properties.getBoolProperty( "RCSBackground" ) )
        {
            // In background mode success means only that the command started. The result check is
            // left to RCSWaiter.
            Process p = runExternalCommand( cmd, false, false );
            if( p == null )
                return false;
            new RCSWaiter( this, cmd, p, f, isCheckout, wasReadWrite ).start();
            return true;
        }
        else
        {
            // In the foreground, success means exit code 0. Only then are open files checked for
            // staleness.
            if( runCancellableCommand( cmd ) == 0 )
            {
                checkForStaleFiles();
                return true;
            }
            return false;
        }
    }

    private boolean haveRcsCommand( String cmd )
    {
        if( !_properties.getBoolProperty( "RCSEnable" ) )
            return false;
        cmd = _properties.getStringProperty( cmd );
        if( cmd == null )
            return false;
        if( cmd.length() == 0 )
            return false;
        return true;
    }

    boolean canRcsRevert()
    {
        return haveRcsCommand( "RCSRevertCommand" );
    }

    boolean rcsRevert( File f )
    {
        if( !_properties.getBoolProperty( "RCSEnable" ) )
            return false;
        if( rcsCommand( "RCSRevertCommand", f) )
            return true;
        error( "ErrorRCSFailed", f.getName() );
        return false;
    }

    boolean canRcsAddFile()
    {
        return haveRcsCommand( "RCSAddFileCommand" );
    }

    boolean rcsAddFile( File f )
    {
        if( !_properties.getBoolProperty( "RCSEnable" ) )
            return false;
        return rcsCommand( "RCSAddFileCommand", f );
    }

    private boolean markReadWrite( File f )
    {
        // Goes through runCommand, so it uses the build environment and any "cd" directory.
        // Succeeds only on exit code 0.
        return runCommand( "attrib -r " + f.getPath() ) == 0;
    }

    private boolean markReadOnly( File f )
    {
        return runCommand( "attrib +r " + f.getPath() ) == 0;
    }

    boolean canRcsCheckOut()
    {
        return haveRcsCommand( "RCSCheckOutCommand" );
    }

    void rcsOnCheckoutFailed( File f, boolean wasReadWrite )
    {
        rcsCommand( "RCSIfCheckoutFailsCommand", f );
        // A file that was writable before the checkout is left as it was.
        if( wasReadWrite )
            return;
        if( silentlyMakeWritableIfCheckoutFails() )
            return;
        if( askYesNo( "QuestionRCSFailedForceReadWrite", f.getName() ) )
            markReadWrite( f );
        else
            markReadOnly( f );
    }

    boolean rcsCheckOut( File f )
    {
        if( !_properties.getBoolProperty( "RCSEnable" ) )
            return false;
        // Writability is recorded before anything changes, so a failure never alters a file that
        // was already writable.
        boolean wasReadWrite = f.canWrite();
        // In background mode the file is made writable up front, since the checkout result is not
        // known yet.
        if( _properties.getBoolProperty( "RCSBackground" ) ||
            silentlyMakeWritableIfCheckoutFails() )
        {
            markReadWrite( f );
        }
        // A checkout counts as failed if the command fails or the file is still read-only
        // afterwards.
        if( !rcsCommand( "RCSCheckOutCommand", f, true, wasReadWrite ) ||
            !f.canWrite() )
            rcsOnCheckoutFailed( f, wasReadWrite );

        try
        {
            _windowManager.redrawWindow( "Workspace" );
        }
        catch( IDEError e )
        {
            error( e );
        }

        // Always returns true once RCS is enabled, even after a failed checkout.
        return true;
    }

    boolean autoAddFile( File f )
    {
        // True means nothing needs adding: the file is missing or read-only.
        if( !f.exists() )
            return true;

        if( !f.canWrite() )
            return true;

        if( !_properties.getBoolProperty( "RCSEnable" ) )
            return false;

        if( !askYesNo( "QuestionRCSAddFile", f.getName() ) )
            return false;

        return rcsAddFile( f );
    }

    boolean autoCheckOut( File f )
    {
        // True means the file can be saved as it is, or does not exist yet.
        if( !f.exists() )
            return true;

        if( f.canWrite() )
            return true;

        if( !_properties.getBoolProperty( "RCSEnable" ) )
        {
            if( !askYesNo( "QuestionForceReadWrite", f.getName() ) )
            {
                info( "InfoCantSave", f.getName() );
                return false;
            }
            return markReadWrite( f );
        }

        // With RCSQuietCheckout set, the checkout runs without asking.
        if( _properties.getBoolProperty( "RCSQuietCheckout" ) ||
            askYesNo( "QuestionRCSCheckOut", f.getName() ) )
        {
            return rcsCheckOut( f );
        }
        else
        {
            info( "InfoCantSave", f.getName() );
            return false;
        }
    }

    private WindowContents getSource()
        throws IDEError
    {
        if (_windowManager.getActiveContents() instanceof SourceContents )
        {
            return (SourceContents) _windowManager.getActiveContents();
        }

        if (_windowManager.getActiveContents() instanceof WindowContents )
        {
            return (WindowContents) _windowManager.getActiveContents();
        }

        throwError( "ErrorSelectSource" );
        return null;
    }

    private void editCut()
        throws IDEError
    {
        // Ensure that the frame has contents
        if (_windowManager.getActiveContents() == null)
        {
           return;
        }
        _windowManager.getActiveContents().cut();
        _windowManager.grabFocus();
    }

    private void editCopy()
        throws IDEError
    {
        // Ensure that the frame has contents
        if (_windowManager.getActiveContents() == null)
        {
           return;
        }
        _windowManager.getActiveContents().copy();

        _windowManager.grabFocus();
    }

    private void editPaste()
        throws IDEError
    {
        // Ensure that the frame has contents
        if (_windowManager.getActiveContents() == null)
        {
           return;
        }

        _windowManager.getActiveContents().paste();
        _windowManager.grabFocus();

    }

    /**
     * Performs the global Undo operation
     */
    private void editUndo()
        throws IDEError
    {
        ((SourceContents)getSource()).undo();

        _windowManager.grabFocus();
    }

    /**
     * Performs the global Redo operation
     */
    private void editRedo()
        throws IDEError
    {
        ((SourceContents)getSource()).redo();
        _windowManager.grabFocus();
    }

    public void searchFor( String searchString, boolean meta )
    {
        try
        {
            if( meta )
                setSearchStringMeta( searchString );
            else
                setSearchStringNoMeta( searchString );

            menuEditNext();
            jumpToFront();
        }
        catch (IDEError e )
        {
            error( e );
        }
    }

    private void search( int direction, boolean reportFailure, boolean allowWrap )
        throws IDEError
    {
        _windowManager.needActive();

        Pattern pattern = _findReplace.getSearchPattern();
        WindowContents active = _windowManager.getActiveContents();
        active.setNoPaint( true );
        boolean wrap = false;
        boolean top = false;
        // prepareCursor can say the current position should be searched before the first move.
        boolean supressMove = active.prepareCursor( direction );
        try
        {
            int lastpos = active.savePosition();
            for( ; ; )
            {
                if( supressMove || (top ? active.top( direction ) : active.move( direction )) )
                {
                    supressMove = false;
                    top = false;
                    String str = active.getString( direction );
                    PatternMatcherInput input = new PatternMatcherInput( str );
                    MatchResult match = null;
                    // For backward or zero direction, all matches in the string are consumed and
                    // the last one is kept.
                    if( direction <= 0 )
                    {
                        // match backwards for last from start search
                        while( _searchPatternMatcher.contains( input, pattern ) )
                            match = _searchPatternMatcher.getMatch();
                    }
                    else if( _searchPatternMatcher.contains( input, pattern ) )
                        match = _searchPatternMatcher.getMatch();

                    // nothing here, move on
                    if( match == null )
                        continue;

                    // Found before any wrap: clear the status and highlight it.
                    if( !wrap )
                    {
                        if( !_properties.getBoolProperty( "AskSearchWrap" ) )
                        {
                            // Clear any error posted previously.
                            // Not needed if search wrap is asked because
                            // active.redraw() will erase the previous error.
                            _windowManager.setStatus( "" );
                        }
                        active.redraw();
                        active.setNoPaint( false );
                        active.hilite( direction, match.beginOffset( 0 ), match.length() );
                        return;     // search found it
                    }
                    if( _properties.getBoolProperty( "AskSearchWrap" ) )
                    {
                        if( askYesNo( "QuestionSearchWrapped" ) )
                        {
                            active.redraw();
                            active.setNoPaint( false );
                            active.hilite( direction, match.beginOffset( 0 ), match.length() );
                            return;     // search found it, after a wrap
                        }
                        // else stop searching, but no failure report
                        reportFailure = false;
                    }
                    else
                    {
                        // Tell the user on the status bar that we're wrapping.
                        _windowManager.setStatus( getResource( "InfoSearchWrapped" ) );
                        active.redraw();
                        active.setNoPaint( false );
                        active.hilite( direction, match.beginOffset( 0 ), match.length() );
                        return;     // search found it, after a wrap
                    }
                }
                // At most one wrap. The second pass starts from top(direction), and a second
                // failure ends the search.
                if( !allowWrap || wrap )
                    break;
                // Search again from top of buffer

                top = true;
                wrap = true;
            }

            // Not found: restore the saved position, then report only if asked.
            active.redraw();
            active.restorePosition( lastpos );
            active.setNoPaint( false );
            if( reportFailure )
                throwError( "ErrorSearchStringNotFound" );
        }
        finally
        {
            // Runs on every exit, including the error thrown for a missing string.
            active.destroyCursor();
        }
    }

    private boolean searchNoWrap( int direction )
    {
        try
        {
            search( direction, true, false );
            return true;
        }
        catch( IDEError e )
        {
            // Any IDEError, not only a missing match, gives false.
            return false;
        }
    }
}
