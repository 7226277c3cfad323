/*
 * Maps numeric Windows-style codepage numbers to Java charset names and decodes byte arrays with
 * them. A static table is filled once at class load from fixed ranges, fixed entries and an
 * optional property. Lookups fall back to the platform default charset.
 */
package net.rim.ippp.text;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class CodepageDecoder {

	/**
	 * Shared by all callers and only written during static initialisation, so lookups never see it
	 * change.
	 */
	static private Hashtable<Integer, String> codepageNames = new Hashtable<Integer, String>();

	static {
		//Windows code pages
		for (int codepage = 1250; codepage <= 1258; codepage++) {
			codepageNames.put(codepage, "windows-"+codepage);
		}
		
		//ISO-8859 code pages
		for (int codepage = 28591; codepage <= 28605; codepage++) {
			// Offsets the number into the ISO part, e.g. 28591 becomes ISO-8859-1 and 28605
			// becomes ISO-8859-15.
			codepageNames.put(codepage, "ISO-8859-" + (codepage - 28590));
		}
		
		//others
		codepageNames.put(437, "US-ASCII");
		codepageNames.put(874, "x-windows-874");
		codepageNames.put(932, "Shift_JIS");
		codepageNames.put(936, "x-mswin-936");
		codepageNames.put(949, "x-windows-949");
		codepageNames.put(950, "x-windows-950");
		codepageNames.put(20936, "GB2312");
		codepageNames.put(54936, "GB18030");	
		codepageNames.put(65001, "UTF-8");
		//extra mappings as comma-separated pairs: codepage,charset,...
		String charsets = RimPublicProperties.getInstance().getProperty("windows.charset"); 
		try {
			if (charsets != null) {
				String[] sets = charsets.split(",");
				for (int i = 0; i + 1 < sets.length; i+=2) {
					// Integer.decode also accepts hex such as 0x3A8. A configured pair replaces
					// any built-in entry with the same number, and an unpaired last element is
					// ignored.
					codepageNames.put(Integer.decode(sets[i].trim()), sets[i+1].trim());
				}
			}
		} catch(Throwable t) {
			// A bad pair stops the loop, but pairs already added stay in the table.
			SharedLogger.logStackTraceOfThrowable(t);
		}
	}
	
	public static String decodeBytes(byte[] bytes, int codepage) {	
		if (codepageNames.containsKey(codepage) && Charset.isSupported(codepageNames.get(codepage))) {
			try
			{
			   return new String(bytes, codepageNames.get(codepage));
			}
			catch (UnsupportedEncodingException e)
			{
				SharedLogger.log( LogService.LEVEL_WARN, "Missing codepage mapping: " + codepage);
			}
		}
		// Used for unmapped or unsupported codepages and after the warning, decoding with the
		// platform default charset.
		return new String(bytes);
	}
}
