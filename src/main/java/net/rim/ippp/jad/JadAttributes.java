/*
 * Names the MIDlet jad attribute keys, plus a filter key and the jar type string; JadFile
 * implements this interface to look these keys up in its parsed attribute map.
 */
package net.rim.ippp.jad;

public interface JadAttributes 
{
	/**
	 * JadFile.validate rejects a jad that lacks a non-empty value for the name, version or vendor
	 * key.
	 */
	public static final String MIDLET_NAME = "MIDlet-Name";
	public static final String MIDLET_VERSION = "MIDlet-Version";
	public static final String MIDLET_VENDOR = "MIDlet-Vendor";
	public static final String MIDLET_JAR_URL = "MIDlet-Jar-URL";
	public static final String MIDLET_JAR_SIZE = "MIDlet-Jar-Size";
	public static final String MIDLET_PREFIX = "MIDlet-";
	
	public static final String MICROEDITION_PROFILE = "MicroEdition-Profile";
	public static final String MICROEDITION_CONFIGURATION = "MicroEdition-Configuration";
	
	public static final String MIDLET_DESCRIPTION = "MIDlet-Description";
	public static final String MIDLET_ICON = "MIDlet-Icon";
	public static final String MIDLET_INFO_URL = "MIDlet-Info-URL";
	public static final String MIDLET_DATA_SIZE = "MIDlet-Data-Size";
	public static final String MIDLET_JAR_RSA_SHA1 = "MIDlet-Jar-RSA-SHA1";

	public static final String RIM_HTTP_FILTER = "RIM-HTTP-Filter";
	
	public static final String JAR_TYPE = "jar";
}
