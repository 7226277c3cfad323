package net.rim.sdk;

import java.io.Reader;
import java.util.Vector;

/**
 * <p>This abstract class defines the standard compiler methods.</p>
 */

public abstract class AbstractCompiler
{
    //Compiler status indicator
    public static final int FAILURE = 0;
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int INFORMATION = 3;
    public static final int VERBOSE = 5;

    /**
     * Static, so it applies to every compiler; when false, no trace output is printed.
     */
    public static boolean DEBUG = false;
    /**
     * With DEBUG on, the default lets every level up to 5 print, including tracetok.
     */
    public static int ERRORLEVEL = VERBOSE;
    
    /** Reader used to read the source file */
    private Reader _reader;

    /** Full path to the source file */
    private String _path;

    /** The source file name */
    private String _name;

    /** The line number in the source being parsed*/
    protected int _line = 1;
    
    /** Internal List of Files to monitor while compiling */
    private Vector _fileList;
    
	/**
	 * Creates a AbstractCompiler object
	 * @param reader the stream to parse
	 * @param path The full path to the source file
	 * @param name The source file name
	 */
	protected AbstractCompiler(Reader reader, String path, String name)
	{
		// With no file list, addFile does nothing.
		this(reader, path, name, null);
	}
	    
    /**
     * Creates a AbstractCompiler object
     * @param reader the stream to parse
     * @param path The full path to the source file
     * @param name The source file name
     * @param fileList Vector of files to monitor while compiling, or null
     */
    protected AbstractCompiler(Reader reader, String path, String name, Vector fileList)
    {
        _reader = reader;
        _path = path;
        _name = name;
        // The caller's Vector is kept, not copied, so addFile changes are visible to the caller.
        _fileList = fileList;
    }
    
    /**
     * Adds a filepath to the internal list of files to monitor during compilation.
     * Does nothing if no list was given.
     * 
     * @param filePath the path to add
     */
    public void addFile(String filePath) {
    	
    	if(_fileList == null) return;
    	_fileList.add(filePath);
    }
  
    /**
     * Generate CompilerParser Error.
     */
    protected void error(int errorcode)
        throws CompilerException
    {
        // Always throws, reporting the current _line, which starts at 1; advance _line before
        // calling.
        throw new CompilerException(_path,_name,_line,errorcode,null);
    }
    
    /**
     * Generate CompilerParser Error.
     */
    protected void error(String msg)
        throws CompilerException
    {
        throw new CompilerException(_path,_name,_line,-2147483646,msg);
    }
    
    /**
     * Returns the name of the file that is being compiled
     */
    public String getName()
    {
        return _name;
    }
    
    /**
     * Returns the path of the file that is being compiled
     */
    public String getPath()
    {
        return _path;
    }
    
    /**
     * Returns the reader used to read the tokens
     */
    protected Reader getReader()
    {
        return _reader;
    }
    
	/**
	 * Generate trace messages.
	 */
    protected void trace(int level, String msg)
    {
        // Levels above ERRORLEVEL are dropped, e.g. with ERRORLEVEL 2 ERROR and WARNING print but
        // INFORMATION does not.
        if (!DEBUG || (level > ERRORLEVEL)) return;
        System.out.println(msg);
    }

	/**
	 * Generate trace messages.
	 */
    protected void trace(String msg)
    {
        // Ignores ERRORLEVEL; only DEBUG controls this output.
        if (!DEBUG) return;
        System.out.println(msg);
    }

    protected void tracetok(String msg)
    {
        if (!DEBUG) return;
        if (ERRORLEVEL >= VERBOSE)
        {
            System.out.print("tok=");
            System.out.println(msg);
        }
    }
    
}
