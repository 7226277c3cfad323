/*
 * Exposes the IDE to scripts as one object whose functions are all registered in the constructor.
 * Each function is an anonymous HostFunction that reaches the IDE through the captured outer
 * object. Most menu-backed functions follow one pattern: check whether the action is enabled, run
 * it, and turn a disabled state or a caught IDEError (reported through the IDE) into false.
 * Windows, projects, files and command output are returned wrapped in nested script types.
 * ESProject builds an ESFileNode for each file, each ESFileNode holds an ESFile, and an ESFile
 * loads its source from the IDE only when one of its functions runs.
 */
package net.rim.ide;

import java.util.Iterator;
import java.util.HashMap;
import java.io.File;
import java.util.Vector;

import net.rim.ecmascript.runtime.ESArray;
import net.rim.ecmascript.runtime.ESObject;
import net.rim.ecmascript.runtime.HostFunction;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;

/**
 * The "ide" object of the IDE's scripts: it opens files and windows, runs the menu commands
 * (saving, building, debugging), reports progress, runs commands and revision control, and
 * hands out the workspace's projects and their files.
 */
class ES_IDE extends ESObject
{
    /**
     * Passed as the owner name to every host function built here; the nested types use their own
     * NAME.
     */
    final String NAME = "ide";
    /**
     * The IDE every function acts on; the functions reach it through their captured _es field
     * rather than directly.
     */
    IDE _ide;

    /**
     * Every function is registered here, including one per tool window name known at this moment;
     * windows added later get no function on this object.
     */
    ES_IDE(IDE ide)
    {
        super();
        _ide = ide;

        // version()
        addHostFunction( new HostFunction( NAME, "version" )
            {
                // Each function captures the outer object in a field like this one, and run
                // reaches the IDE only through that field.
                private final ES_IDE _es = ES_IDE.this;

                /**
                 * Returns a fixed identifying string and ignores any arguments. The IDE is never touched.
                 */
                public long run() throws ThrownValue
                {
                   return Value.makeStringValue("RIM JDE JavaScript");
                }
            } );
        // open( path ): a workspace, or a file (returns its window)
        addHostFunction( new HostFunction( NAME, "open" )
            {
                private final ES_IDE _es = ES_IDE.this;

                /**
                 * Opens the path given as the first argument and returns a script object for it.
                 */
                public long run() throws ThrownValue
                {
                    String arg = Value.getStringValue(getParm(0));
                    // When no string can be taken from the argument, null is returned and nothing is opened.
                    if (arg == null)
                        return Value.NULL;

                    try
                    {
                        // The File is built before the suffix test, so both branches use the same
                        // path.
                        File file = new File(arg);
                        // The suffix check is case-sensitive, so a path ending ".JDW" opens as an ordinary
                        // file window.
                        if (arg.endsWith(".jdw"))
                        {
                            // A workspace opens into the IDE itself rather than a window, so the
                            // ide object is returned.
                            _es._ide.workspaceOpen(file);
                            return Value.makeObjectValue(_es);
                        }

                        // Unlike getWindow, this gives a specific wrapper only to source windows;
                        // output, tabbed, table and list windows all come back as plain ESWindow.
                        WindowContents wc = _es._ide.getWindowManager().openFile(file);
                        // Source windows get the source-specific wrapper; every other window gets the plain
                        // one.
                        if (wc instanceof SourceContents)
                            return Value.makeObjectValue(new ESSourceWindow(_es._ide, wc));
                        else
                            return Value.makeObjectValue(new ESWindow(_es._ide, wc));
                    }
                    catch (Throwable t)
                    {
                        // Any failure, errors included, is printed and turned into null rather than raised to
                        // the script.
                        t.printStackTrace();
                        return Value.NULL;
                    }
                }

            } );
        // update()
        addHostFunction( new HostFunction( NAME, "update" )
            {
                private final ES_IDE _es = ES_IDE.this;

                public long run() throws ThrownValue
                {
                    // Refreshes the IDE and returns the script object itself, so further calls can be chained
                    // on it.
                    _es._ide.update();
                    return Value.makeObjectValue(_es);
                }
            } );
        // toFront()
        addHostFunction( new HostFunction( NAME, "toFront" )
            {
                private final ES_IDE _es = ES_IDE.this;

                public long run() throws ThrownValue
                {
                    // Like update, this returns the ide object, so calls can be chained after it.
                    _es._ide.jumpToFront();
                    return Value.makeObjectValue(_es);
                }
            } );
        // projectNames()
        addHostFunction( new HostFunction( NAME, "projectNames" )
            {
                private final ES_IDE _es = ES_IDE.this;

                public long run() throws ThrownValue
                {
                    // Returns one project name per project, in the order the IDE lists them, as a script
                    // array.
                    Vector v = _es._ide.getProjects();
                    // A missing project vector is treated as empty, so this gives an empty array
                    // where projects() gives null.
                    if (v == null)
                        v = new Vector();
                    ESArray esa = new ESArray();
                    for (int i = 0;i < v.size();i++)
                    {
                        // Names are asked of the IDE rather than of the nodes, so each element is
                        // passed back to getProjectName.
                        esa.append(Value.makeStringValue(_es._ide.getProjectName(v.elementAt(i))));
                    }
                    return Value.makeObjectValue(esa);
                }
            } );
        // projects()
        addHostFunction( new HostFunction( NAME, "projects" )
            {
                private final ES_IDE _es = ES_IDE.this;

                public long run() throws ThrownValue
                {
                    Vector v = _es._ide.getProjects();
                    ESArray esa;

                    // With no project vector, null is returned instead of an empty array.
                    if (v == null)
                        return Value.NULL;

                    esa = new ESArray();
                    for (int i = 0;i < v.size();i++)
                    {
                        // A project that fails to wrap is dropped silently. The array may therefore be shorter
                        // than the project count.
                        try
                        {
                            // The cast is inside the try, so an element that is not a project node
                            // is skipped in the same way as a failed wrap.
                            WorkspaceProjectNode pn = (WorkspaceProjectNode)v.elementAt(i);

                            /* This project might be invalid */
                            esa.append(Value.makeObjectValue(new ES_IDE.ESProject(_es, pn)));
                        }
                        catch (Throwable t)
                        {
                            ;
                        }
                    }

                    return Value.makeObjectValue(esa);
                }
            } );
        // saveAll()
        addHostFunction( new HostFunction( NAME, "saveAll" )
            {
                private final ES_IDE _es = ES_IDE.this;

                public long run() throws ThrownValue
                {
                    try
                    {
                        // Saves all files with no enable check. Returns false after reporting an IDEError,
                        // otherwise true.
                        _es._ide.menuFileSaveAll();
                    }
                    catch ( IDEError idee )
                    {
                        _es._ide.error( idee );
                        return Value.FALSE;
                    }
                    return Value.TRUE;
                }
            } );
        // debugGo(), debugStop(), debugContinue(), debugBreakNow(), debugGC()
        addHostFunction( new HostFunction( NAME, "debugGo" )
            {
                private final ES_IDE _es = ES_IDE.this;

                public long run() throws ThrownValue
                {
                    // The enable check is inside the try, so an IDEError it throws is also
                    // reported and turned into false; the debug, build and file functions below
                    // all do the same.
                    try
                    {
                        // Starts the debugger only if that action is enabled. Returns false when it is
                        // disabled, or after reporting an IDEError; otherwise returns true.
                        if ( !_es._ide.enableMenuDebugGo() )
                            return Value.FALSE;
                        _es._ide.menuDebugGo();
                    }
                    catch ( IDEError idee )
                    {
                        _es._ide.error( idee );
                        return Value.FALSE;
                    }
                    return Value.TRUE;
                }
            } );
        addHostFunction( new HostFunction( NAME, "debugStop" )
            {
                private final ES_IDE _es = ES_IDE.this;

                public long run() throws ThrownValue
                {
                    try
                    {
                        // Stops the debugger only if that action is enabled. Returns false when it is
                        // disabled, or after reporting an IDEError; otherwise returns true.
                        if ( !_es._ide.enableMenuDebugStop() )
                            return Value.FALSE;
                        _es._ide.menuDebugStop();
                    }
                    catch ( IDEError idee )
                    {
                        _es._ide.error( idee );
                        return Value.FALSE;
                    }
                    return Value.TRUE;
                }
            } );
        addHostFunction( new HostFunction( NAME, "debugContinue" )
            {
                private final ES_IDE _es = ES_IDE.this;

                /**
                 * Continues the debugger only if that action is enabled. Returns false when it is disabled, or
                 * after an IDEError has been reported; otherwise true.
                 */
                public long run() throws ThrownValue
                {
                   try
                   {
                      if ( !_es._ide.enableMenuDebugContinue() )
                         return Value.FALSE;
                      _es._ide.menuDebugContinue();
                   }
                   catch ( IDEError idee )
                   {
                      _es._ide.error( idee );
                      return Value.FALSE;
                   }
                   return Value.TRUE;
                }
            } );
        addHostFunction( new HostFunction( NAME, "debugBreakNow" )
            {
                private final ES_IDE _es = ES_IDE.this;

                /**
                 * Breaks into the debugger only if that action is enabled. Returns false when it is disabled,
                 * or after an IDEError has been reported; otherwise true.
                 */
                public long run() throws ThrownValue
                {
                   try
                   {
                      if ( !_es._ide.enableMenuDebugBreakNow() )
                         return Value.FALSE;
                      _es._ide.menuDebugBreakNow();
                   }
                   catch ( IDEError idee )
                   {
                      _es._ide.error( idee );
                      return Value.FALSE;
                   }
                   return Value.TRUE;
                }
            } );
        addHostFunction( new HostFunction( NAME, "debugGC" )
            {
                private final ES_IDE _es = ES_IDE.this;

                /**
                 * Runs the debug GC action only if it is enabled. Returns false when it is disabled, or after
                 * an IDEError has been reported; otherwise true.
                 */
                public long run() throws ThrownValue
                {
                   try
                   {
                      if ( !_es._ide.enableMenuDebugGC() )
                         return Value.FALSE;
                      _es._ide.menuDebugGC();
                   }
                   catch ( IDEError idee )
                   {
                      _es._ide.error( idee );
                      return Value.FALSE;
                   }
                   return Value.TRUE;
                }
            } );
        // clearDebugOutput(), clearBuildOutput()
        addHostFunction( new HostFunction( NAME, "clearDebugOutput" )
            {
                private final ES_IDE _es = ES_IDE.this;

                /**
                 * Clears the debug output first, then refreshes it so the empty state is shown. Always returns
                 * true.
                 */
                public long run() throws ThrownValue
                {
                    _es._ide.getDebugMessages().clearOutput();
                    _es._ide.getDebugMessages().updateOutput();
                    return Value.TRUE;
                }
            } );
        addHostFunction( new HostFunction( NAME, "clearBuildOutput" )
            {
                private final ES_IDE _es = ES_IDE.this;

                /**
                 * Clears the build output first, then refreshes it so the empty state is shown. Always returns
                 * true.
                 */
                public long run() throws ThrownValue
                {
                    _es._ide.getBuildMessages().clearOutput();
                    _es._ide.getBuildMessages().updateOutput();
                    return Value.TRUE;
                }
            } );
        // build(), clean(), cleanAll()
        addHostFunction( new HostFunction( NAME, "build" )
            {
                private final ES_IDE _es = ES_IDE.this;

                /**
                 * Runs the build generate action only if it is enabled. Returns false when it is disabled, or
                 * after reporting an IDEError; otherwise returns true.
                 */
                public long run() throws ThrownValue
                {
                    try
                    {
                        if ( !_es._ide.enableMenuBuildGenerate() )
                            return Value.FALSE;
                        _es._ide.menuBuildGenerate();
                    }
                    catch ( IDEError idee )
                    {
                        _es._ide.error( idee );
                        return Value.FALSE;
                    }
                    return Value.TRUE;
                }
            } );
        addHostFunction( new HostFunction( NAME, "clean" )
            {
                private final ES_IDE _es = ES_IDE.this;

                /**
                 * Runs the build clean action only if it is enabled. Returns false when it is disabled, or
                 * after reporting an IDEError; otherwise returns true.
                 */
                public long run() throws ThrownValue
                {
                    try
                    {
                        if ( !_es._ide.enableMenuBuildClean() )
                            return Value.FALSE;
                        _es._ide.menuBuildClean();
                    }
                    catch ( IDEError idee )
                    {
                        _es._ide.error( idee );
                        return Value.FALSE;
                    }
                    return Value.TRUE;
                }
            } );
        addHostFunction( new HostFunction( NAME, "cleanAll" )
            {
                private final ES_IDE _es = ES_IDE.this;

                /**
                 * Runs the build clean-all action only if it is enabled. Returns false when it is disabled, or
                 * after reporting an IDEError; otherwise returns true.
                 */
                public long run() throws ThrownValue
                {
                    try
                    {
                        if ( !_es._ide.enableMenuBuildCleanAll() )
                            return Value.FALSE;
                        _es._ide.menuBuildCleanAll();
                    }
                    catch ( IDEError idee )
                    {
                        _es._ide.error( idee );
                        return Value.FALSE;
                    }
                    return Value.TRUE;
                }
            } );
        // exit()
        addHostFunction( new HostFunction( NAME, "exit" )
            {
                private final ES_IDE _es = ES_IDE.this;

                /**
                 * Calls the exit action with no enable check, then returns the IDE script object.
                 */
                public long run() throws ThrownValue
                {
                    // Unlike saveAll, this has no try block, so nothing thrown here is reported
                    // through the IDE's error method.
                    _es._ide.menuFileExit();
                    return Value.makeObjectValue(_es);
                }
            } );
        // closeAll(), eraseFileSystem(), eraseNvStore(), closeWorkspace()
        addHostFunction( new HostFunction( NAME, "closeAll" )
            {
                private final ES_IDE _es = ES_IDE.this;

                /**
                 * Closes all files only if that action is enabled. Returns false when it is disabled, or after
                 * reporting an IDEError; otherwise returns true.
                 */
                public long run() throws ThrownValue
                {
                    try
                    {
                        if ( !_es._ide.enableMenuFileCloseAll() )
                            return Value.FALSE;
                        _es._ide.menuFileCloseAll();
                    }
                    catch ( IDEError idee )
                    {
                        _es._ide.error( idee );
                        return Value.FALSE;
                    }
                    return Value.TRUE;
                }
            } );
        addHostFunction( new HostFunction( NAME, "eraseFileSystem" )
            {
                private final ES_IDE _es = ES_IDE.this;

                public long run() throws ThrownValue
                {
                    try
                    {
                        // Erases the filesystem only if that action is enabled. Returns false when it is
                        // disabled, or after reporting an IDEError; otherwise returns true.
                        if ( !_es._ide.enableMenuFileEraseFilesystem() )
                            return Value.FALSE;
                        _es._ide.menuFileEraseFilesystem();
                    }
                    catch ( IDEError idee )
                    {
                        _es._ide.error( idee );
                        return Value.FALSE;
                    }
                    return Value.TRUE;
                }
            } );
        addHostFunction( new HostFunction( NAME, "eraseNvStore" )
            {
                private final ES_IDE _es = ES_IDE.this;

                public long run() throws ThrownValue
                {
                    try
                    {
                        // Erases the NV store only if that action is enabled. Returns false when it is
                        // disabled, or after reporting an IDEError; otherwise returns true.
                        if ( !_es._ide.enableMenuFileEraseNvStore() )
                            return Value.FALSE;
                        _es._ide.menuFileEraseNvStore();
                    }
                    catch ( IDEError idee )
                    {
                        _es._ide.error( idee );
                        return Value.FALSE;
                    }
                    return Value.TRUE;
                }
            } );
        addHostFunction( new HostFunction( NAME, "closeWorkspace" )
            {
                private final ES_IDE _es = ES_IDE.this;

                public long run() throws ThrownValue
                {
                    try
                    {
                        // Closes the workspace only if that action is enabled. Returns false when it is
                        // disabled, or after reporting an IDEError; otherwise returns true.
                        if ( !_es._ide.enableMenuFileCloseWorkspace() )
                            return Value.FALSE;
                        _es._ide.menuFileCloseWorkspace();
                    }
                    catch ( IDEError idee )
                    {
                        _es._ide.error( idee );
                        return Value.FALSE;
                    }
                    return Value.TRUE;
                }
            } );
        // one function per tool window, named after it, that opens it: e.g. Output()
        Vector names = ide.getWindowManager().getWindowNames();
        // The window names are read once, at construction; a null list adds no functions.
        for ( int i = 0; names != null && i < names.size(); i++ )
        {
            // Each element's string form serves both as the function name and as the window to
            // open.
            final String item = names.elementAt( i ).toString();
            addHostFunction( new HostFunction( NAME, item )
                {
                    private final ES_IDE _es = ES_IDE.this;
                    // Copies the loop's final local into a field, so each function keeps its own
                    // window name.
                    private final String _item = item;

                    /**
                     * Each instance is bound to one item when it is built. Every call opens that item's window.
                     */
                    public long run() throws ThrownValue
                    {
                        return _es.openWindow(_item);
                    }
                } );
        }
        // progress( x, total ), unknownProgress()
        addHostFunction( new HostFunction( NAME, "progress" )
            {
                private final ES_IDE _es = ES_IDE.this;

                public long run() throws ThrownValue
                {
                    // The first two arguments are passed on unchanged to the script progress display, as
                    // current and total. Always returns true.
                    int x = Value.getIntegerValue(getParm(0));
                    int total = Value.getIntegerValue(getParm(1));
                    // No range or sign check is made here, so the current value may exceed the
                    // total or be negative.
                    ECMAScript.updateScriptProgress(x, total);
                    return Value.TRUE;
                }
            } );
        addHostFunction( new HostFunction( NAME, "unknownProgress" )
            {
                private final ES_IDE _es = ES_IDE.this;

                public long run() throws ThrownValue
                {
                    // Reports script progress as unknown. Always returns true.
                    ECMAScript.unknownScriptProgress();
                    return Value.TRUE;
                }
            } );
        // runCommand( command ): its output lines
        addHostFunction( new HostFunction( NAME, "runCommand" )
            {
                private final ES_IDE _es = ES_IDE.this;

                public long run() throws ThrownValue
                {
                    // Runs the command given as the first argument. The output lines collected in the vector
                    // come back as a script string vector.
                    String cmd = Value.getStringValue(getParm(0));
                    Vector output = new Vector();
                    // runCommandGetOutput fills the vector in place; if it adds nothing, the
                    // script gets an empty array.
                    _es._ide.runCommandGetOutput(cmd, output);

                    return Value.makeObjectValue(new ES_IDE.ESStringVector(_es, output));
                }
            } );
        // rcsAddFile( path ), rcsRevert( path ), rcsCheckOut( path )
        addHostFunction( new HostFunction( NAME, "rcsAddFile" )
            {
                private final ES_IDE _es = ES_IDE.this;

                public long run() throws ThrownValue
                {
                    // Returns rcsAddFile's boolean result for the path given as the first argument.
                    String file = Value.getStringValue(getParm(0));
                    // The path is wrapped in a File as given, so a relative path resolves against
                    // the process working directory.
                    return Value.makeBooleanValue(_es._ide.rcsAddFile(new File(file)));
                }
            } );
        addHostFunction( new HostFunction( NAME, "rcsRevert" )
            {
                private final ES_IDE _es = ES_IDE.this;

                public long run() throws ThrownValue
                {
                    // Returns rcsRevert's boolean result for the path given as the first argument.
                    String file = Value.getStringValue(getParm(0));
                    return Value.makeBooleanValue(_es._ide.rcsRevert(new File(file)));
                }
            } );
        addHostFunction( new HostFunction( NAME, "rcsCheckOut" )
            {
                private final ES_IDE _es = ES_IDE.this;

                public long run() throws ThrownValue
                {
                    // Returns rcsCheckOut's boolean result for the path given as the first argument.
                    String file = Value.getStringValue(getParm(0));
                    return Value.makeBooleanValue(_es._ide.rcsCheckOut(new File(file)));
                }
            } );
    }

    /**
     * Opens a tool window by name; its script object, or null.
     */
    long openWindow( String name )
    {
        // A name the window manager returns no contents for becomes script null.
        WindowContents wc = _ide.getWindowManager().openWindow( name );
        if ( wc == null )
            return Value.NULL;
        return getWindow( _ide, wc );
    }

    /**
     * The script object for a window, of the kind that suits its contents.
     */
    static long getWindow( IDE ide, WindowContents wc )
    {
        // The instanceof tests run in order, so contents that match several types get the first
        // wrapper listed, and anything unmatched falls back to ESWindow.
        if ( wc == null )
            return Value.NULL;
        ESObject window;
        if ( wc instanceof SourceContents )
            window = new ESSourceWindow( ide, wc );
        else if ( wc instanceof OutputContents )
            window = new ESOutputWindow( ide, (OutputContents) wc );
        else if ( wc instanceof TabbedContents )
            window = new ESTabbedWindow( ide, (TabbedContents) wc );
        else if ( wc instanceof TableContents )
            window = new ESTableWindow( ide, wc );
        else if ( wc instanceof ListContents )
            window = new ESListWindow( ide, (ListContents) wc );
        else
            window = new ESWindow( ide, wc );
        return Value.makeObjectValue( window );
    }

    /**
     * The lines a command printed, as a script array.
     */
    static class ESStringVector extends ESArray
    {
        /**
         * Elements are converted with toString and appended in vector order.
         */
        ESStringVector( ES_IDE es, Vector strings ) throws ThrownValue
        {
            for ( int i = 0; i < strings.size(); i++ )
                append( Value.makeStringValue( strings.elementAt( i ).toString() ) );
        }
    }

    /**
     * A project of the workspace: name(), fullName(), dependencies(), and the array files of
     * its file nodes.
     */
    static class ESProject extends ESObject
    {
        final String NAME = "project";
        ES_IDE _es;
        /**
         * The node every function of this object reads; dependencies also compares against it to
         * skip the project itself.
         */
        WorkspaceProjectNode _pn;

        /**
         * The files array is built once, at construction, from the project's files at that moment,
         * so later changes to the project are not reflected.
         */
        ESProject( ES_IDE es, WorkspaceProjectNode pn ) throws ThrownValue
        {
            _es = es;
            _pn = pn;
            addHostFunction( new HostFunction( NAME, "name" )
                {
                    private final ES_IDE.ESProject _project = ESProject.this;

                    public long run() throws ThrownValue
                    {
                        // Returns the bound project's display name as a script string.
                        return Value.makeStringValue(_project._pn.getDisplayName());
                    }
                } );
            addHostFunction( new HostFunction( NAME, "fullName" )
                {
                    private final ES_IDE.ESProject _project = ESProject.this;

                    public long run() throws ThrownValue
                    {   
                        // Returns the bound project's full name as a script string.
                        return Value.makeStringValue(_project._pn.getFullName());
                    }
                } );
            addHostFunction( new HostFunction( NAME, "dependencies" )
                {
                    private final ES_IDE.ESProject _project = ESProject.this;

                    public long run() throws ThrownValue
                    {    
                        HashMap dependencies = new HashMap();
                        // Dependencies are collected as map keys, so each project appears only once. Result order
                        // follows HashMap iteration and is not stable.
                        _project._pn.generateDependencyTree(dependencies);
                        ESArray esa = new ESArray();
                        for (Iterator i = dependencies.keySet().iterator(); i.hasNext(); )
                        {   
                            WorkspaceProjectNode p = (WorkspaceProjectNode)i.next();
                            // The dependency tree also holds the project itself. It is skipped so that only
                            // dependencies are returned.
                            if (p.equals(_project._pn))
                                continue;
                            // Each dependency is wrapped in a new ESProject, which builds its own
                            // files array every time dependencies is called.
                            esa.append(Value.makeObjectValue(new ES_IDE.ESProject(_project._es, p)));
                        }
                        return Value.makeObjectValue(esa);
                    }
                } );
            ESArray files = new ESArray();
            // Indexes 0 to getNumFiles() - 1 are fetched through getSourceFile; each file becomes
            // an ESFileNode, which in turn wraps its file in an ESFile.
            for ( int i = 0; i < pn.getNumFiles(); i++ )
                files.append( Value.makeObjectValue( new ESFileNode( es, pn.getSourceFile( i ) ) ) );
            // Added as a field with the ReadOnly flag rather than as a function, so scripts reach
            // it as project.files without a call.
            addField( "files", ESObject.ReadOnly, Value.makeObjectValue( files ) );
        }
    }

    /**
     * A file of a project: name(), fullName(), and its source (an ESFile).
     */
    static class ESFileNode extends ESObject
    {
        final String NAME = "fileNode";
        ES_IDE _es;
        WorkspaceFileNode _fn;

        /**
         * The source ESFile is built here but loads nothing; the file's text is looked up only
         * when size or lines runs.
         */
        ESFileNode( ES_IDE es, WorkspaceFileNode fn ) throws ThrownValue
        {
            _es = es;
            _fn = fn;
            addHostFunction( new HostFunction( NAME, "name" )
                {
                    private final ES_IDE.ESFileNode _fileNode = ESFileNode.this;

                    public long run() throws ThrownValue
                    {
                        return Value.makeStringValue(_fileNode._fn.getDisplayName());
                    }
                } );
            addHostFunction( new HostFunction( NAME, "fullName" )
                {
                    private final ES_IDE.ESFileNode _fileNode = ESFileNode.this;

                    public long run() throws ThrownValue
                    {
                        return Value.makeStringValue(_fileNode._fn.getFullName());
                    }
                } );
            // Takes fn.getFile() once, so the source keeps the file the node held at construction.
            addField( "source", ESObject.ReadOnly, Value.makeObjectValue( new ESFile( es, fn.getFile() ) ) );
        }
    }

    /**
     * The source of a file: size() and lines() (which fills this array with the lines).
     */
    static class ESFile extends ESArray
    {
        final String NAME = "file";
        ES_IDE _es;
        /**
         * The key used to look up the IDE's loaded source on every size or lines call.
         */
        private File _f;

        /**
         * Extends ESArray so that lines can append into this object and return it.
         */
        ESFile( ES_IDE es, File f ) throws ThrownValue
        {
            _es = es;
            _f = f;
            addHostFunction( new HostFunction( NAME, "size" )
                {
                    private final ES_IDE.ESFile _file = ESFile.this;

                    public long run() throws ThrownValue
                    {
                        // Returns the size reported by the file's source as a script integer.
                        return Value.makeIntegerValue(_file.getFileSource().getSize());
                    }
                } );
            addHostFunction( new HostFunction( NAME, "lines" )
                {
                    private final ES_IDE.ESFile _file = ESFile.this;

                    public long run() throws ThrownValue
                    {
                        // Appends every source line to this file object and returns it. Calling it again appends
                        // all the lines a second time.
                        FileSource fs = _file.getFileSource();
                        Vector v = fs.getLines();
                        // The loop bound comes from the line vector, while each string is fetched by index from
                        // the source.
                        for (int i = 0;i < v.size();i++)
                        {
                            _file.append(Value.makeStringValue(fs.getLineString(i)));
                        }
                        return Value.makeObjectValue(_file);
                    }
                } );
        }

        /**
         * The loaded source of the file (loaded now when needed).
         */
        FileSource getFileSource() throws ThrownValue
        {
            // An IDEError from either lookup or load is rethrown through ThrownValue.typeError
            // with the error's text, so it reaches the script as a thrown value.
            try
            {
                FileSource fs = _es._ide.findSource( _f );
                // An already loaded source is reused; only a null from findSource makes the IDE
                // add the file, and the added source is returned.
                return fs != null ? fs : _es._ide.addSourceFile( _f );
            }
            catch ( IDEError e )
            {
                throw ThrownValue.typeError( e.toString() );
            }
        }
    }
}
