package net.rim.utility.text;

import java.io.FileReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * Abstracts the mapping of locale IDs such as "en-us" to
 * corresponding windows ids such as 1033. The source of these values
 * is a property file with the following format:<br/>
 * 1) locale.1.desc=English - United states<br/>
 * locale.1.shortcode=en-us<br/>
 * locale.1.lcid=1033<br/>
 * locale.1.encoding=iso-8859-15<br/>
 * 
 */

public class LocaleId {
	private static final String LCID_PROPERTY_FILE = "lcid.property";

	/**
	 * Set before the file is read, so a failed load is never retried. fromShortCode then returns
	 * ENGLISH_US for everything.
	 */
	private static final AtomicBoolean initialized = new AtomicBoolean(false);

	private static Map localeIds = new HashMap();

	/**
	 * A default initialization.
	 */
	public static void init() {
		init(IPProxyServiceApplication.getRootPath() + LCID_PROPERTY_FILE);
	}

	/**
	 * 
	 * @param lcidFilePath
	 *            path to the lcid.property file.
	 */
	public static void init(String lcidFilePath) {
		// only the first call loads the mappings
		if (!initialized.compareAndSet(false, true)) {
			return;
		}

		final String PROPERTY_DESCRIPTION = "desc";
		final String PROPERTY_SHORTCODE = "shortcode";
		final String PROPERTY_LCID = "lcid";
		final String PROPERTY_ENCODING = "encoding";

		// Entries are built aside and assigned to localeIds in one step only after the whole file
		// parses. Any exception leaves the previous map in place.
		Map localeIdsTemp = new HashMap();
		try {
			int count = 1;
			String description = null;
			Properties props = new Properties();
			Reader reader = new FileReader(lcidFilePath);
			props.load(reader);
			reader.close();

			// Iterate through all the locales.
			while ((description = getLocaleProperty(props, PROPERTY_DESCRIPTION, count)) != null) {
				String shortCode = getLocaleProperty(props, PROPERTY_SHORTCODE, count);
				String lcidString = getLocaleProperty(props, PROPERTY_LCID, count);
				String encoding = getLocaleProperty(props, PROPERTY_ENCODING, count);
				++count;
				if (shortCode == null || lcidString == null || encoding == null)
					break;
				
				// A non-numeric lcid throws NumberFormatException. The catch below then discards
				// every entry read so far.
				LocaleId lcid = new LocaleId(description, shortCode, Integer
						.parseInt(lcidString), encoding);
				// A duplicate short code replaces the earlier entry, including a parent entry
				// added for a child.
				localeIdsTemp.put(shortCode, lcid);

				// map parent locale too
				final int componentEnd = shortCode.indexOf('-');
				// "en-us" is also registered as "en" unless "en" is already present, so the first
				// child listed becomes the parent's entry.
				if (componentEnd > 0) {
					String parentShortCode = shortCode.substring(0, componentEnd);
					if (!localeIdsTemp.containsKey(parentShortCode))
						localeIdsTemp.put(parentShortCode, lcid);
				}
			}
			localeIds = localeIdsTemp;
		} catch (Exception e) {
			if (SharedLogger.isLoggingEnabled(LogService.LEVEL_WARN)) {
				String msg = e.getMessage();
				// Some exceptions carry no message, so the exception's own string is logged
				// instead.
				if (msg == null)
					msg = e.toString();
				SharedLogger.log(LogService.LEVEL_DEBUG, "Failed to load LocaleID mappings. " + msg);
			}
		}
	}

	/**
	 * Not stored in the map. It is only returned as the fallback.
	 */
	public static final LocaleId ENGLISH_US = new LocaleId("English - United States", "en-us", 1033, "iso-8859-15");

	/**
	 * Returns an instance of LocalID class that can be used to query its data
	 * members. Returns English(US) locale id if the specified short code is not
	 * defined in the lcid.property file.
	 */
	public static LocaleId fromShortCode(String shortCode) {
		// The match is exact and case-sensitive. "EN-US", or any lookup before init, returns
		// ENGLISH_US.
		LocaleId localeId = (LocaleId) localeIds.get(shortCode);

		if (localeId == null)
			localeId = ENGLISH_US;

		return localeId;
	}

	/**
	 * Returns the short form of the locale ID such as "en-us" or "en"
	 */
	public String getShortCode() {
		return shortCode;
	}

	/**
	 * Returns Windows ID of the locale such as 1033
	 */
	public int getId() {
		return _id;
	}

	/**
	 * Returns the encoding to use.
	 */
	public String getEncoding() {
		return _encoding;
	}

	/**
	 * Returns a short description for the locale, e.g., "English - United States".
	 */
	public String getDescription() {
		return description;
	}

	private LocaleId(String description, String shortCode, int id, String encoding) {
		this.description = description;
		this.shortCode = shortCode;
		this._id = id;
		this._encoding = encoding;
	}

	private static String getLocaleProperty(Properties props, String propertyName, int count) {
		String key = "locale." + count + "." + propertyName;
		String value = props.getProperty(key);
		// Values are trimmed, so trailing spaces in the file do not end up in codes or the lcid.
		if (value != null) value = value.trim();
		return value;
	}

	private final String description;

	private final int _id;

	private final String shortCode;

	private final String _encoding;
}
