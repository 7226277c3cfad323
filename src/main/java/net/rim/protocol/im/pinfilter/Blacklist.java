package net.rim.protocol.im.pinfilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.utility.executor.TimeSpan;

/**
 * Blacklist is used to store a set of PINs read from a file. A PIN on this
 * list is denied unless auto-clear is enabled with a non-zero rate period. In
 * that case a PIN that has been marked as accessed is allowed, and any other
 * listed PIN is allowed once per rate period and denied afterwards.
 * 
 * Rather than requiring access to be serialized, multi-threaded access is
 * supported. Synchronization is managed using a ReadWriteLock. Flags are
 * updated atomically under the read lock; write access is required for
 * re-loading the PINs from file and updating administrative settings.
 */
public class Blacklist {

	/**
	 * This is the default for auto-clear.
	 */
	public static final boolean DEFAULT_ENABLED = true;
	/**
	 * One day, which is 86,400,000 ms.
	 */
	public static final long DEFAULT_RATE_PERIOD = new TimeSpan(1,
	    TimeUnit.DAYS).convertTo(TimeUnit.MILLISECONDS);
	public static final String DEFAULT_FILENAME = "config" + File.separatorChar + "pin_blacklist.txt";
	public static final int DEFAULT_RESULT_CODE = 100;
	public static final String DEFAULT_RESULT_MSG = null;
	public static final String DEFAULT_DELIMITER = ",";
	public static final int DEFAULT_CAPACITY = 1000;

	private PinTable table;
	private String filename = DEFAULT_FILENAME;
	private String delimiter = DEFAULT_DELIMITER;
	private long ratePeriod = DEFAULT_RATE_PERIOD;
	private boolean autoClear = true;
	private int resultCode = DEFAULT_RESULT_CODE;
	private String resultMsg = DEFAULT_RESULT_MSG;

	private final ReadWriteLock lock;
	/**
	 * Starts at 0, so the first auto-clear check clears all BLOCKED flags and starts a period,
	 * unless configure has already set a clear time.
	 */
	private final AtomicLong nextClearTime;

	/**
	 * Construct a Blacklist object. A Blacklist is empty by default. Call
	 * {@linkplain #reload()} to populate.
	 */
	public Blacklist() {
		table = new PinTable(new ArrayList());
		nextClearTime = new AtomicLong(0);
		lock = new ReentrantReadWriteLock();
	}

	/**
	 * Return true if the given PIN is not on the blacklist. Return false if the
	 * PIN must be denied access. Otherwise, return true. This call is guarded by
	 * a read lock.
	 * 
	 * @param pin
	 *          packet PIN to check
	 */
	public boolean isAllowed(String pin) {

		final Lock l = lock.readLock();
		l.lock();
		try {
			// toKey returns -1 for a malformed PIN, and findIndex does not match it against any
			// stored key, so such a PIN is treated as not listed.
			final long pinKey = table.toKey(pin);
			final int offset = table.findIndex(pinKey);
			if (offset < 0) {
				return true;
			} else if (ratePeriod == 0 || !autoClear) {
				return false;
			} else {
				final long now = System.currentTimeMillis();
				// When the period has expired, a new period starts and every BLOCKED flag is
				// cleared, so each listed PIN gets one more pass.
				if (nextClearTime.get() < now) {
					nextClearTime.set(now + ratePeriod);
					table.setFlagForAll(PinTable.BLOCKED_BIT, false);
				}

				// a PIN marked as accessed is always allowed
				if (table.hasFlag(offset, PinTable.ACCESSED_BIT)) {
					return true;
				}

				// allow the PIN once per rate period
				if (!table.hasFlag(offset, PinTable.BLOCKED_BIT)) {
					// After this, later calls in the same period deny the PIN. With the default
					// one-day period, an unmarked listed PIN passes at most once a day.
					table.setFlag(offset, PinTable.BLOCKED_BIT, true);
					return true;
				}
				return false;
			}
		} finally {
			l.unlock();
		}
	}

	/**
	 * Return result code to be sent if PIN is not allowed.
	 */
	public int getResultCode() {
		return resultCode;
	}

	/**
	 * Return message to be sent along with the result code. Return null if no
	 * message is required.
	 */
	public String getResultMsg() {
		return resultMsg;
	}

	/**
	 * This method sets the ACCESSED flag if auto-clear is enabled. This flag
	 * lets a PIN pass {@linkplain #isAllowed(String)}. This call is guarded by a
	 * read lock.
	 * 
	 * @param pin
	 *          packet PIN to check
	 */
	public void markAccessed(String pin) {

		final Lock l = lock.readLock();
		l.lock();
		try {
			// With auto-clear off, nothing is marked. isAllowed ignores the flags in that mode
			// anyway.
			if (autoClear) {
				final long pinKey = table.toKey(pin);
				final int offset = table.findIndex(pinKey);
				if (offset >= 0) {
					table.setFlag(offset, PinTable.ACCESSED_BIT, true);
				}
			}
		} finally {
			l.unlock();
		}
	}

	/**
	 * load PIN codes from file. This method acquires a write lock to replace the
	 * table once the file has been read.
	 * 
	 * @throws IOException
	 *           if file cannot be read. This exception is thrown to allow the
	 *           implementor to take appropriate action.
	 */
	public void reload() throws IOException {
		// The file is read without the lock so checks continue during I/O; only the swap takes the
		// write lock. The new table starts with all flags clear, so ACCESSED and BLOCKED states
		// are reset.
		final List pins = readEntries(filename, delimiter);
		final PinTable checkedOut = new PinTable(pins);

		final Lock l = lock.writeLock();
		l.lock();
		try {
			table = checkedOut;
		} finally {
			l.unlock();
		}
	}

	/**
	 * Configure Blacklist settings from MDSConfiguration.
	 * 
	 * @param config
	 *          MDSConfiguration to load configuration from
	 */
	public void configure(MDSConfiguration config) {

		// collect configuration settings and interpret
		String filePath = config.getProperty("improxy.blacklist.filename",
		    DEFAULT_FILENAME);
		// A null setting stays null; otherwise surrounding spaces are removed.
		if (filePath != null) {
			filePath = filePath.trim();
		}

		String delim = config.getProperty("improxy.blacklist.filedelim",
		    DEFAULT_DELIMITER);
		if (delim != null) {
			delim = delim.trim();
		}

		int resultCode = config.getIntProperty(
		    "improxy.blacklist.blockresultcode", DEFAULT_RESULT_CODE);
		String resultMsg = config.getProperty("improxy.blacklist.blockresultmsg",
		    DEFAULT_RESULT_MSG);

		if (resultMsg != null) {
			resultMsg = resultMsg.trim();
		}

		boolean autoClear = config.getBooleanProperty(
		    "improxy.blacklist.autoclear", DEFAULT_ENABLED);
		long ratePeriod = config.getLongProperty("improxy.blacklist.rate.period",
		    DEFAULT_RATE_PERIOD);

		// Values are gathered first and assigned together under the write lock, so a check never
		// sees a mix of old and new settings.
		final Lock l = lock.writeLock();
		l.lock();
		try {
			this.filename = filePath;
			this.delimiter = delim;
			this.resultCode = resultCode;
			this.resultMsg = resultMsg;
			this.autoClear = autoClear;
			this.ratePeriod = ratePeriod;
			// Reconfiguring always starts a fresh rate period from now.
			nextClearTime.set(System.currentTimeMillis() + ratePeriod);
		} finally {
			l.unlock();
		}
	}

	/**
	 * Read entries from file and return as a list to callee. The file is treated
	 * as a flat text file. The implementor must specify a filename and a
	 * delimiter to identify each entry as the first element in a delimited list
	 * of elements. Empty lines and lines starting with '#' are skipped; entries
	 * are trimmed and converted to lower case.
	 * 
	 * @param filename
	 *          name of file to read entries from
	 * @param delimiter
	 *          delimiter to use to parse file
	 */
	protected List readEntries(String filename, String delimiter)
	    throws IOException {

		BufferedReader in = null;
		try {
			final File inFile = new File(filename);
			// A missing file gives an empty list, so reload then empties the table.
			if (!inFile.exists()) {
				// return empty list of entries if file does
				// not exist
				return Collections.EMPTY_LIST;
			}

			in = new BufferedReader(new FileReader(inFile));
			final List elements = new ArrayList();

			String line;
			StringTokenizer tokenizer;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() != 0 && !line.startsWith("#")) {
					tokenizer = new StringTokenizer(line, delimiter);
					if (tokenizer.hasMoreTokens()) {
						// Only the first field is kept. For example, the line "1A2B3C4D, note"
						// gives "1a2b3c4d".
						elements.add(tokenizer.nextToken().trim().toLowerCase());
					}
				}
			}
			return elements;
		} finally {
			if (in != null) {
				try {
					// A failure on close is ignored so it does not replace the result or the
					// original exception.
					in.close();
				} catch (Exception ignore) {
				}
			}
		}
	}
}
