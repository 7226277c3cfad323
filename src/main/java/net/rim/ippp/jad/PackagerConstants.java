package net.rim.ippp.jad;

import java.io.File;

/**
 * Useful constants for this package.
 */
public interface PackagerConstants 
{

	/**
	 * The default line separator value for the system JVM.
	 * During runtime, this value will always contain the
	 * appropriate value.
	 */
	public static final String LINE_SEPARATOR = System.getProperty( "line.separator" );
	
	/**
	 * The file separator value for the system JVM.
	 * During runtime, this value will always contain the
	 * appropriate value.
	 */
	public static final String FILE_SEPARATOR = File.separator;
	
	/**
	 * The path separator value for the system JVM.
	 * During runtime, this value will always contain the
	 * appropriate value.
	 */
	public static final String PATH_SEPARATOR = File.pathSeparator;
	
    /**
     * Initial buffer size for storing cod bytes in memory.
     */
    public static final int BUFFER_SIZE = 1024;
    
}
