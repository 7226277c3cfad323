/*
 * Holds one process-wide MDSMode that a graph configuration sets in initialize and other code
 * queries. It stays null until setMode is first called, so every isX test returns false until
 * then, and the last setMode call wins.
 */
package net.rim.application.ipproxyservice;

public enum MDSMode 
{
	BES(),
	RELAY(),
	SIMULATOR(),
	MONITOR(),
	PROXY(),
	HOMEBES();
	
	
	private static MDSMode mode = null;
	
	public static void setMode(MDSMode m)
	{
		mode = m;
	}

	public static MDSMode getMode()
	{
		return mode;
	}
	
	public static boolean isBES()
	{
		return BES.equals(mode);
	}

	public static boolean isRELAY()
	{
		return RELAY.equals(mode);
	}

	public static boolean isSIMULATOR()
	{
		return SIMULATOR.equals(mode);
	}
	
	public static boolean isMONITOR()
	{
		return MONITOR.equals(mode);
	}
	
	public static boolean isPROXY()
	{
		return PROXY.equals(mode);
	}
	
	public static boolean isHOMEBES()
	{
		return HOMEBES.equals(mode);
	}
}
