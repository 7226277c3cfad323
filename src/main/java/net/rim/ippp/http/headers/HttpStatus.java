/*
 * Maps HTTP status codes to explanation texts fetched through SharedLogger. A static initializer
 * fills one shared table once, at class load, using a resource key built as HTTP_STATUS_ followed
 * by the code. getStatusText then only reads that table, so after loading every caller sees the
 * same fixed set of texts.
 */
package net.rim.ippp.http.headers;

import java.util.Hashtable;

import net.rim.shared.SharedLogger;

public class HttpStatus 
{
	/** Associate the status codes with text explanations. */
	private static Hashtable statusTexts = new Hashtable();

	/**
	 * The keys cover 100 to 101, 200 to 206, 300 to 305 and 307, 400 to 417 and 500 to 505; any
	 * code outside these, such as 306 or 418, has no entry.
	 */
	static
	{
		// Hashtable rejects null values, so if getResource returned null for any key, the put
		// would throw and class initialization would fail.
		statusTexts.put(new Integer(100), SharedLogger.getResource( "HTTP_STATUS_100" ) );
		statusTexts.put(new Integer(101), SharedLogger.getResource( "HTTP_STATUS_101" ) );
		statusTexts.put(new Integer(200), SharedLogger.getResource( "HTTP_STATUS_200" ) );
		statusTexts.put(new Integer(201), SharedLogger.getResource( "HTTP_STATUS_201" ) );
		statusTexts.put(new Integer(202), SharedLogger.getResource( "HTTP_STATUS_202" ) );
		statusTexts.put(new Integer(203), SharedLogger.getResource( "HTTP_STATUS_203" ) );
		statusTexts.put(new Integer(204), SharedLogger.getResource( "HTTP_STATUS_204" ) );
		statusTexts.put(new Integer(205), SharedLogger.getResource( "HTTP_STATUS_205" ) );
		statusTexts.put(new Integer(206), SharedLogger.getResource( "HTTP_STATUS_206" ) );
		statusTexts.put(new Integer(300), SharedLogger.getResource( "HTTP_STATUS_300" ) );
		statusTexts.put(new Integer(301), SharedLogger.getResource( "HTTP_STATUS_301" ) );
		statusTexts.put(new Integer(302), SharedLogger.getResource( "HTTP_STATUS_302" ) );
		statusTexts.put(new Integer(303), SharedLogger.getResource( "HTTP_STATUS_303" ) );
		statusTexts.put(new Integer(304), SharedLogger.getResource( "HTTP_STATUS_304" ) );
		statusTexts.put(new Integer(305), SharedLogger.getResource( "HTTP_STATUS_305" ) );
		statusTexts.put(new Integer(307), SharedLogger.getResource( "HTTP_STATUS_307" ) );
		statusTexts.put(new Integer(400), SharedLogger.getResource( "HTTP_STATUS_400" ) );
		statusTexts.put(new Integer(401), SharedLogger.getResource( "HTTP_STATUS_401" ) );
		statusTexts.put(new Integer(402), SharedLogger.getResource( "HTTP_STATUS_402" ) );
		statusTexts.put(new Integer(403), SharedLogger.getResource( "HTTP_STATUS_403" ) );
		statusTexts.put(new Integer(404), SharedLogger.getResource( "HTTP_STATUS_404" ) );
		statusTexts.put(new Integer(405), SharedLogger.getResource( "HTTP_STATUS_405" ) );
		statusTexts.put(new Integer(406), SharedLogger.getResource( "HTTP_STATUS_406" ) );
		statusTexts.put(new Integer(407), SharedLogger.getResource( "HTTP_STATUS_407" ) );
		statusTexts.put(new Integer(408), SharedLogger.getResource( "HTTP_STATUS_408" ) );
		statusTexts.put(new Integer(409), SharedLogger.getResource( "HTTP_STATUS_409" ) );
		statusTexts.put(new Integer(410), SharedLogger.getResource( "HTTP_STATUS_410" ) );
		statusTexts.put(new Integer(411), SharedLogger.getResource( "HTTP_STATUS_411" ) );
		statusTexts.put(new Integer(412), SharedLogger.getResource( "HTTP_STATUS_412" ) );
		statusTexts.put(new Integer(413), SharedLogger.getResource( "HTTP_STATUS_413" ) );
		statusTexts.put(new Integer(414), SharedLogger.getResource( "HTTP_STATUS_414" ) );
		statusTexts.put(new Integer(415), SharedLogger.getResource( "HTTP_STATUS_415" ) );
		statusTexts.put(new Integer(416), SharedLogger.getResource( "HTTP_STATUS_416" ) );
		statusTexts.put(new Integer(417), SharedLogger.getResource( "HTTP_STATUS_417" ) );
		statusTexts.put(new Integer(500), SharedLogger.getResource( "HTTP_STATUS_500" ) );
		statusTexts.put(new Integer(501), SharedLogger.getResource( "HTTP_STATUS_501" ) );
		statusTexts.put(new Integer(502), SharedLogger.getResource( "HTTP_STATUS_502" ) );
		statusTexts.put(new Integer(503), SharedLogger.getResource( "HTTP_STATUS_503" ) );
		statusTexts.put(new Integer(504), SharedLogger.getResource( "HTTP_STATUS_504" ) );
		statusTexts.put(new Integer(505), SharedLogger.getResource( "HTTP_STATUS_505" ) );		
	}
	
	/**
	 * Returns the stored text, or null when the code has no entry, for example getStatusText(306)
	 * or getStatusText(600). Lookup works because Hashtable compares keys with equals, so a new
	 * Integer(404) finds the entry stored under another Integer(404).
	 */
	public static String getStatusText(int status)
	{
		return (String)statusTexts.get(new Integer(status));
	}
}
