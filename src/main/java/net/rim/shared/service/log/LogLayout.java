package net.rim.shared.service.log;

import org.apache.log4j.Layout;

/**
 * Provides layout-related constant values.
 */
public abstract class LogLayout extends Layout {

	/** The platform line separator. */
	public static final String	NEWLINE		= System.getProperty("line.separator");

	/** Suffix for a normal MDS layout. */
	public static final String	MDS_TYPE	= "mds";

	/** Suffix for a BES layout. */
	public static final String	BES_TYPE	= "bes";

	/** Suffix for an XML layout. */
	public static final String	XML_TYPE	= "xml";

	/** Suffix for a layout used to dump HTML. */
	public static final String	HTML_TYPE	= "html";

	/** Suffix for a layout which dumps materials into .csv format. */
	public static final String	CSV_TYPE	= "csv";

	/** Suffix for a squid-style layout. */
	public static final String	SQUID_TYPE	= "squid";

	/** Initial memory allocation for a StringBuilder used for rendering a layout in most implementations. */
	public static final int		BUFFER_SIZE	= 256;

	/**
	 * Text that subclasses put in front of each formatted line and of the header and footer. null
	 * adds nothing.
	 */
	protected String			prefix		= null;
}
