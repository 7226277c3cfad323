package net.rim.ippp.logging2;

/**
 * The LogTarget interface provides a common uniform way of interacting with
 * devices that log information.
 **/
public interface LogTarget2 {
    public static final String LOG_NAME = "LOG";

	// Log levels.
	public static final int LEVEL_0 = 0;
	/**
	 * Levels are the plain ints 0 to 5 and are passed straight to log() and setLevel().
	 */
	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int LEVEL_3 = 3;
	public static final int LEVEL_4 = 4;
	public static final int LEVEL_5 = 5;

	/**
	 * Log some information at the given level.
	 **/
	public void log( int levelValue, Object msg, Throwable t);
	/**
	 * Same as the three-argument form but with no Throwable attached.
	 */
	public void log(int level, Object source);

	/* Sets the log level.
	 */
	public void setLevel(int level);

	/**
	 * This function will configure the level setting for the particular
	 * key.
	 */

	public void setLevelFor(String key, int level);

}
