package net.rim.utility.text;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * Maps Windows code page numbers into charset names recognized by the JRE.
 * 
 */

public class CodePageCharset {
	private static Hashtable codePages = new Hashtable();

	static {
		for (int i = 1250; i <= 1258; i++)
			codePages.put(new Integer(i), "windows-" + i);
		// 28591..28605 map to ISO-8859-1..15 (28591 - 28590 = 1). Any name the JRE lacks is caught
		// by the isSupported check in toString.
		for (int i = 28591; i <= 28605; i++)
			codePages.put(new Integer(i), "ISO-8859-" + (i - 28590));
		codePages.put(new Integer(437), "US-ASCII");
		codePages.put(new Integer(874), "x-windows-874");
		codePages.put(new Integer(932), "Shift_JIS");
		codePages.put(new Integer(936), "x-mswin-936");
		codePages.put(new Integer(949), "x-windows-949");
		codePages.put(new Integer(950), "x-windows-950");
                codePages.put(new Integer(20936), "GB2312");
                codePages.put(new Integer(54936), "GB18030");
		codePages.put(new Integer(65001), "UTF-8");
		
		// The property holds comma-separated "codepage,charset" pairs, and these override the
		// built-in entries. Code pages go through Integer.decode, so "0x4E4" works. An odd
		// trailing element is ignored. A bad number stops parsing at that pair but keeps earlier
		// pairs.
		String charsetMapping = RimPublicProperties.getInstance().getProperty("windows.charset");
		
		try {
			if (charsetMapping != null) {
				String[] codePageMapping = charsetMapping.split(",");
				
				for (int i = 0; i + 1 < codePageMapping.length; i +=2) 
					codePages.put(Integer.decode(codePageMapping[i].trim()), codePageMapping[i+1].trim()); //Will eventually overwrite any code pages that have been defined already
			}
		}
		catch (Throwable t) {
			SharedLogger.logStackTraceOfThrowable(t);
		}
	}

	/**
	 * Returns a string converted from the specified byte buffer, using a charset
	 * that has been converted from the code page value, or the platform default
	 * charset if the code page is unknown or its charset is not supported.
	 */
	public static String toString(byte[] buffer, int codePage) {
		// codePage is boxed to Integer to match the keys. Unknown or unsupported code pages fall
		// back to the platform default charset.
		if (codePages.containsKey(codePage) && Charset.isSupported((String)codePages.get(codePage))) {
			try {
				return new String(buffer, (String) codePages.get(codePage));
			} catch (UnsupportedEncodingException e) {
				SharedLogger.log(LogService.LEVEL_WARN, "Missing codepage mapping: " + codePage);
			}
		}
		return new String(buffer);
	}
}
