/*
 * Holds one log message with its level, timestamp, optional throwable, a sequence number, and an
 * event id taken from a two-digit marker in the text. A static translate method looks text up in a
 * resource bundle that is loaded on first use. The sequence number comes from a static counter
 * shared by all instances, and resetEventCount sets it back to zero.
 */
package net.rim.shared.service.log;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LogEvent {
	/**
	 * Stays null when loading fails, so each later translate call tries to load the bundle again.
	 */
	private static ResourceBundle resourceBundle = null;
	private static int messageCount = 0;

	public int getMessageCount() {
		return this.count;
	}

	/**
	 * Load log resource bundle.
	 */
	private static void loadResourceBundle() throws Exception {
		try {
			if (resourceBundle == null) {
				try {
					// Tries LogService2.locale first and falls back to English. A failure of the
					// fallback is rethrown with an NO_RB prefix, which translate turns into
					// returning the input.
					resourceBundle = ResourceBundle.getBundle("logresourcebundle", LogService2.locale);
				} catch (final MissingResourceException ex) {
					try {
						resourceBundle = ResourceBundle.getBundle("logresourcebundle", Locale.ENGLISH);
					} catch (final Exception e) {
						throw new Exception("NO_RB: " + e.getMessage());
					}
				}
			}
		} catch (final Exception e) {
			throw e;
		}
	}

	/**
	 * Translate a log message string into the current locale. If translation can not take place, then the original string is returned unchanged.
	 *
	 * @param message
	 *        string to be translated.
	 * @return localized string related to name.
	 */
	public static String translate(final String message) {
		if (message == null) {
			return null;
		}

		// Any failure returns the message unchanged: a bundle that cannot be loaded, a missing
		// key, or a value that is not a String (ClassCastException).
		if (resourceBundle == null) {
			try {
				loadResourceBundle();
				if (resourceBundle == null) {
					return message;
				}
			} catch (final Exception e) {
				return message;
			}
		}

		try {
			return (resourceBundle.getString(message));
		} catch (final MissingResourceException ex) {
			return message;
		} catch (final ClassCastException ex1) {
			return message;
		}
	}

	/**
	 * Level 4 is the one levelName reports as DEBUG.
	 */
	LogEvent(final String message) {
		this(4, message, null);
	}

	LogEvent(final int level, final String message) {
		this(level, message, null);
	}

	LogEvent(final int level, final String message, final Throwable throwable) {
		this(level, message, throwable, false);
	}

	LogEvent(final int level, final String message, final Throwable throwable, final boolean suppressGeneratedId) {
		// A count of -1 marks an event without a generated id and leaves the shared counter
		// untouched.
		if (suppressGeneratedId) {
			this.count = -1;
		} else {
			this.count = LogEvent.messageCount++;
		}
		this.level = level;
		if (LogService2.locale == null) {
			this.timestamp = Calendar.getInstance().getTime();
		} else {
			this.timestamp = Calendar.getInstance(LogService2.locale).getTime();
		}
		this.throwable = throwable;

		this.message = message;

		// extract event id
		if (message != null) {
			// The id comes only from the first '#', and only when two digits follow it. "Start #12
			// done" gives eventId 12 and the message "Start  done". "a#1 b#34" gives eventId 0,
			// because the first '#' is followed by "1 ", yet the message becomes "a#1 b", since
			// replaceAll strips every '#' plus two digits.
			final int i = message.indexOf("#");
			if (i != -1) {
				final int l = message.length();
				int n = 0;

				// i + 2 < l guarantees that both digit positions exist before charAt reads them.
				if ((i + 2 < l) && Character.isDigit(message.charAt(i + 1)) && Character.isDigit(message.charAt(i + 2))) {
					try {
						n = Integer.parseInt(message.substring(i + 1, i + 3));
					} catch (final NumberFormatException ex) {
						n = 0;
					}
				}
				this.eventId = n;
				this.message = message.replaceAll("#" + "\\d\\d", "");
			} else {
				this.message = message;
			}
		}
	}

	public static void resetEventCount() {
		LogEvent.messageCount = 0;
	}

	/**
	 * The names are padded to five characters so that columns line up. Any level outside 0 to 4
	 * reads as "DEV  ".
	 */
	String levelName() {
		switch (this.level) {
			case 4:
				return "DEBUG";
			case 1:
				return "ERROR";
			case 2:
				return "WARNG";
			case 3:
				return "INFO ";
			case 0:
				return "EVENT";
			default:
				return "DEV  ";
		}
	}

	/**
	 * Get log event level.
	 *
	 * @return event log level.
	 */
	public int getLevel() {
		return this.level;
	}

	/**
	 * Get log event id.
	 *
	 * @return event id.
	 */
	public int getId() {
		return this.eventId;
	}

	/**
	 * Only the reference fields are released; level, eventId and count keep their values.
	 */
	public void clear() {
		this.className = null;
		this.message = null;
		this.throwable = null;
		this.timestamp = null;
	}

	private int count;
	String message;
	String className;
	Date timestamp;
	int level;
	int eventId = 0;
	Throwable throwable; // wrapped exception
}
