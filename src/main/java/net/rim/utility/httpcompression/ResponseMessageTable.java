/*
 * Maps HTTP status codes to reason-phrase text taken from logger resources. The table is filled
 * once, when the class is initialised. MessageLineCoder uses it in both directions. When encoding,
 * a status line whose phrase equals the table entry is sent without the phrase. When decoding, a
 * line with no phrase gets the table entry appended. Both ends must therefore resolve the same
 * resource text for a phrase to survive the round trip.
 */
package net.rim.utility.httpcompression;

import java.util.Hashtable;

import net.rim.shared.SharedLogger;

/**
 * Response message table.
 */
public class ResponseMessageTable
{
	/**
	 * Keyed by boxed status code, with the phrase string as the value. The table is only read
	 * after the static block has run.
	 */
	private static Hashtable _table = new Hashtable();
	/**
	 * Holds 40 codes. 306 and every code outside these ranges are absent.
	 */
	static
	{
		_table.put(new Integer(100), SharedLogger.getResource("HTTP_STATUS_100"));
		_table.put(new Integer(101), SharedLogger.getResource("HTTP_STATUS_101"));
		_table.put(new Integer(200), SharedLogger.getResource("HTTP_STATUS_200"));
		_table.put(new Integer(201), SharedLogger.getResource("HTTP_STATUS_201"));
		_table.put(new Integer(202), SharedLogger.getResource("HTTP_STATUS_202"));
		_table.put(new Integer(203), SharedLogger.getResource("HTTP_STATUS_203"));
		_table.put(new Integer(204), SharedLogger.getResource("HTTP_STATUS_204"));
		_table.put(new Integer(205), SharedLogger.getResource("HTTP_STATUS_205"));
		_table.put(new Integer(206), SharedLogger.getResource("HTTP_STATUS_206"));
		_table.put(new Integer(300), SharedLogger.getResource("HTTP_STATUS_300"));
		_table.put(new Integer(301), SharedLogger.getResource("HTTP_STATUS_301"));
		_table.put(new Integer(302), SharedLogger.getResource("HTTP_STATUS_302"));
		_table.put(new Integer(303), SharedLogger.getResource("HTTP_STATUS_303"));
		_table.put(new Integer(304), SharedLogger.getResource("HTTP_STATUS_304"));
		_table.put(new Integer(305), SharedLogger.getResource("HTTP_STATUS_305"));
		_table.put(new Integer(307), SharedLogger.getResource("HTTP_STATUS_307"));
		_table.put(new Integer(400), SharedLogger.getResource("HTTP_STATUS_400"));
		_table.put(new Integer(401), SharedLogger.getResource("HTTP_STATUS_401"));
		_table.put(new Integer(402), SharedLogger.getResource("HTTP_STATUS_402"));
		_table.put(new Integer(403), SharedLogger.getResource("HTTP_STATUS_403"));
		_table.put(new Integer(404), SharedLogger.getResource("HTTP_STATUS_404"));
		_table.put(new Integer(405), SharedLogger.getResource("HTTP_STATUS_405"));
		_table.put(new Integer(406), SharedLogger.getResource("HTTP_STATUS_406"));
		_table.put(new Integer(407), SharedLogger.getResource("HTTP_STATUS_407"));
		_table.put(new Integer(408), SharedLogger.getResource("HTTP_STATUS_408"));
		_table.put(new Integer(409), SharedLogger.getResource("HTTP_STATUS_409"));
		_table.put(new Integer(410), SharedLogger.getResource("HTTP_STATUS_410"));
		_table.put(new Integer(411), SharedLogger.getResource("HTTP_STATUS_411"));
		_table.put(new Integer(412), SharedLogger.getResource("HTTP_STATUS_412"));
		_table.put(new Integer(413), SharedLogger.getResource("HTTP_STATUS_413"));
		_table.put(new Integer(414), SharedLogger.getResource("HTTP_STATUS_414"));
		_table.put(new Integer(415), SharedLogger.getResource("HTTP_STATUS_415"));
		_table.put(new Integer(416), SharedLogger.getResource("HTTP_STATUS_416"));
		_table.put(new Integer(417), SharedLogger.getResource("HTTP_STATUS_417"));
		_table.put(new Integer(500), SharedLogger.getResource("HTTP_STATUS_500"));
		_table.put(new Integer(501), SharedLogger.getResource("HTTP_STATUS_501"));
		_table.put(new Integer(502), SharedLogger.getResource("HTTP_STATUS_502"));
		_table.put(new Integer(503), SharedLogger.getResource("HTTP_STATUS_503"));
		_table.put(new Integer(504), SharedLogger.getResource("HTTP_STATUS_504"));
		_table.put(new Integer(505), SharedLogger.getResource("HTTP_STATUS_505"));
	}
	
	/**
	 * get response message according to status code.
	 * @param statuscode status code.
	 * @return response message according to status code.
	 */
	public static String getResponseMessage (int statuscode)
	{
		// Returns null for a code that is not in the table. In that case the encoder keeps the
		// line as sent and the decoder appends nothing.
		return (String)_table.get(new Integer(statuscode));
	}
}
