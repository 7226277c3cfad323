/*
 * Holds the jad attribute keys that describe COD files, in plain and indexed forms.
 */
package net.rim.ippp.jad;

public interface CodAttributes 
{
	public static final String COD_URL = "RIM-COD-URL";
	public static final String COD_SIZE = "RIM-COD-Size";
	public static final String COD_MODULE_NAME = "RIM-COD-Module-Name";
	/**
	 * Adding an index to a prefix gives an indexed key, e.g. RIM-COD-URL-1.
	 */
	public static final String COD_URL_PREFIX = COD_URL + "-";
	public static final String COD_SIZE_PREFIX = COD_SIZE + "-";
	public static final String COD_MODULE_NAME_PREFIX = COD_MODULE_NAME + "-";
	
	public static final String TRANSCODED_JAR = "RIM-Transcoded-Jar";
}
