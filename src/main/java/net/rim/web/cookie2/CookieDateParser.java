/*
 * Turns cookie date strings into Dates by trying three lenient US-locale patterns in turn: the RFC
 * 1123 spaced form, the RFC 1036 hyphenated form, then the asctime form.
 */
package net.rim.web.cookie2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CookieDateParser {
	private SimpleDateFormat rfc1123Format;
	private SimpleDateFormat rfc1036Format;
	private SimpleDateFormat asctimeFormat;

	public CookieDateParser() {
		rfc1123Format = new SimpleDateFormat("E, d MMM y H:m:s z", Locale.US);
		rfc1123Format.setLenient(true);
		rfc1036Format = new SimpleDateFormat("E, d-MMM-y H:m:s z", Locale.US);
		rfc1036Format.setLenient(true);
		asctimeFormat = new SimpleDateFormat("E MMM d H:m:s y", Locale.US);
		asctimeFormat.setLenient(true);
		// asctime dates carry no zone name, so they are read as GMT.
		asctimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Returns the result of the first pattern that parses; when all three fail, the error from the
	 * RFC 1123 attempt is thrown.
	 */
	public Date parse(String s) throws ParseException {
		Date date = null;
		try {
			date = rfc1123Format.parse(s);
			return date;
		} catch (ParseException parseexception) {
			ParseException parseexception1 = parseexception;
			try {
				date = rfc1036Format.parse(s);
				return date;
			} catch (ParseException parseexception2) {
				try {
					date = asctimeFormat.parse(s);
				} catch (ParseException parseexception3) {
					throw parseexception1;
				}
			}
		}
		return date;
	}
}
