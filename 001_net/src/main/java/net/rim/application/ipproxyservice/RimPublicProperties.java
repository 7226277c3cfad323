package net.rim.application.ipproxyservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import net.rim.ippp.core.impl.util.PropertyNameEnumeration;
import net.rim.ippp.admin.MDSPropertyException;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.admin.MDSConfiguration;

/**
 * Singleton whose values live in MDSConfiguration. get, getProperty, setProperty and keys are all
 * routed there, not through the inherited table.
 */
public final class RimPublicProperties extends Properties {
	public static final String CONFIG_FOLDER = "config";

	public static final String PROPERTIES_FILE = CONFIG_FOLDER
			+ "/rimpublic.property";

	private String mdsName;

	/**
	 * MDS Name that is safe for use as part of a file path in operating systems
	 * that may treat certain characters as if they were directory delimiters.
	 */
	private String safeMdsName;

	private String cacheFilename;

	private MDSConfiguration mdsConfig;

	/**
	 * There should only ever be one instance of this class, and this field
	 * stores it. Access to this field goes through the static method
	 * {@link #getInstance()}.
	 */
	private static RimPublicProperties instance;

	/**
	 * Get the single instance of this singleton class.
	 * 
	 * @return the instance of this class
	 */
	public static synchronized RimPublicProperties getInstance() {
		if (instance == null)
			instance = new RimPublicProperties();
		return instance;
	}

	private boolean initialized = false;

	/**
	 * Constructs the properties from the system properties and the public
	 * properties file.
	 */
	private RimPublicProperties() {
		mdsConfig = new MDSConfiguration();
		mdsConfig.setUsePropertyWatchers(false);
		// System properties are added first and the properties file loads after them, so file
		// values overwrite system ones.
		addProperties(System.getProperties());

		loadFromPropertiesFile();
		propertiesUpdated();
		// Set last, so setProperty errors raised during construction go to InitializationLog
		// instead of SharedLogger.
		initialized = true;
	}

	/**
	 * Raises limits to fit the largest send size. With defaults, the send size is 128*1024 =
	 * 131072, the queue threshold is 131072/8192 = 16, and the 200 queue entries are kept. A
	 * matching key of 4096 KB gives 4194304 bytes and 4194304/8192 = 512, so the queue becomes 513
	 * and maxContentLength becomes 4194304. An IPPP.Datagram.Maxsize of 0 throws
	 * ArithmeticException.
	 */
	public void propertiesUpdated() {
		// Check that the maximum content-length for the http handler is
		// at least as big as the largest message size allowed to be sent.
		int maxContentLength = getIntProperty(
				"application.handler.http.maxContentLength", 10 * 1024 * 1024);
		int max_sendMessageSize = getIntProperty(
				"IPPP.connection.MaxNumberOfKBytesToSend", 128) * 1024;
		// The prefix match is case-insensitive and covers the base key as well as any suffixed
		// variants.
		for (String key : getMDSConfiguration().getPropertyNames()) {
			if (!key
					.toLowerCase()
					.startsWith(
							"IPPP.connection.MaxNumberOfKBytesToSend".toLowerCase()))
				continue;

			// An unparsable value counts as 0 and never raises a limit.
			int limit = 1024 * getIntProperty(key, 0);
			if (limit > maxContentLength)
				maxContentLength = limit;
			if (limit > max_sendMessageSize)
				max_sendMessageSize = limit;
		}
		// Check that the MDS sending queue isn't too small for the largest
		// message size allowed to be sent.
		int sendingQueueThreshold = max_sendMessageSize / (1024 * getIntProperty(
				"IPPP.Datagram.Maxsize", 8));
		if (getIntProperty("IPPP.queue.sending.max.size", 200) < sendingQueueThreshold)
			setProperty("IPPP.queue.sending.max.size", Integer
					.toString(sendingQueueThreshold + 1));

		setProperty("application.handler.http.maxContentLength", Integer
				.toString(maxContentLength));
	}

	/**
	 * Returns the MDS Configuration for this MDS. The MDS Configuration allows
	 * for more complex properties and metadata.
	 * 
	 * @return the MDS Configuration
	 */
	public MDSConfiguration getMDSConfiguration() {
		return mdsConfig;
	}

	/**
	 * Builds the filename for the MDS properties cache
	 */
	private void setCacheFilename() {
		StringBuffer buffer = new StringBuffer();
		String version = Version.getVersionString().trim();

		buffer.append(CONFIG_FOLDER).append(File.separatorChar).append(
				safeMdsName).append('.').append(version).append(
				".cached.property");

		cacheFilename = buffer.toString();
	}

	private void addProperties(Properties newProperties) {
		java.util.Enumeration enum_obj = newProperties.propertyNames();

		String key = null;

		while (enum_obj.hasMoreElements()) {
			key = (String) enum_obj.nextElement();

			setProperty(key, newProperties.getProperty(key));
		}
	}

	private void loadFromPropertiesFile() {
		FileInputStream fis = null;

		try {
			// A missing or unreadable file is ignored, leaving only the system properties.
			fis = new FileInputStream(PROPERTIES_FILE);
			load(fis);
		} catch (IOException ioe) {
		}

		finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ioe) {
				}

				fis = null;
			}
		}
	}

	/**
	 * Write failures are printed, not thrown.
	 */
	public synchronized void updateCache() throws IOException {

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(cacheFilename);
			// store() walks the inherited table, which stays empty: the values are copied through
			// get(), so the masked secrets are written blank, as store() once wrote them.
			Properties copy = new Properties();
			Enumeration names = propertyNames();
			while (names.hasMoreElements()) {
				Object key = names.nextElement();
				copy.put(key, get(key));
			}
			copy.store(fos, safeMdsName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioe) {
				}

				fos = null;
			}
		}
	}

	public synchronized boolean cacheFileExists() {
		return new File(cacheFilename).exists();
	}

	public synchronized void loadFromCache() throws IOException {
		if (cacheFileExists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(cacheFilename);
				load(fis);
			} catch (FileNotFoundException e) {
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException ioe) {
					}

					fis = null;
				}
			}

		}
	}

	@Override
	public Object get(Object key) {
		// Passwords and the lcs key/iv always read as "", and missing keys also give "", never
		// null. A non-String key throws ClassCastException.
		if (((String) key).endsWith(".Password")
				|| "improxy.lcs.key".equals((String) key)
				|| "improxy.lcs.iv".equals((String) key))
			return "";

		String value = getProperty((String) key);

		if (value == null)
			return "";

		return value;
	}

	public Enumeration keys() {
		return new PropertyNameEnumeration(mdsConfig.getPropertyNameIterator());
	}

	public Enumeration propertyNames() {
		return keys();
	}

	public synchronized String getProperty(String key) {
		return mdsConfig.getPropertyValue(key);
	}

	public String getProperty(String key, String defaultValue) {
		return getProperty(key.trim(), defaultValue, false);
	}

	/**
	 * If no value is found for the specified key, but specifySystem is set to
	 * true, search the System properties to see if this key is defined. If it
	 * is use this value. If the key is not found in the properties or system
	 * properties then use defaultValue.
	 */
	public String getProperty(String key, String defaultValue,
			boolean specifySystem) {
		String value = getProperty(key.trim());
		if (value == null) {
			if (specifySystem) {
				value = System.getProperties().getProperty(key);
				// An empty system property counts as unset.
				if (value == null || value.length() == 0) {
					value = null;
				}
			}
			if (value == null) {
				value = defaultValue;
			}
		}
		return value;
	}

	public boolean getBooleanProperty(String property, boolean defaultValue) {
		boolean propertyValue = defaultValue;
		String value = getProperty(property);

		if (value != null) {
			// Any value other than "true", ignoring case, yields false.
			propertyValue = Boolean.valueOf(value.trim()).booleanValue();
		}

		return propertyValue;
	}

	public long getLongProperty(String property, long defaultValue) {
		long propertyValue = defaultValue;
		String value = getProperty(property);

		if (value != null) {
			try {
				// An unparsable value falls back to defaultValue.
				propertyValue = Long.parseLong(value.trim());
			} catch (NumberFormatException nfe) {
			}
		}

		return propertyValue;
	}

	public int getIntProperty(String property, int defaultValue) {
		// Values outside int range are truncated: 4294967297 becomes 1.
		return (int) getLongProperty(property, defaultValue);
	}

	public synchronized Object setProperty(String key, String value) {
		if ("MDSName".equals(key)) {
			mdsName = value;
			// "a/b=c" becomes "a-b_c". A null MDSName throws NullPointerException.
			safeMdsName = mdsName.replace('/', '-').replace('=', '_');
			mdsConfig.setName(safeMdsName);

			setCacheFilename();
		}

		try {
			mdsConfig.setPropertyValue(key, value);
		} catch (MDSPropertyException ex) {
			StringBuffer sb = new StringBuffer(SharedLogger
					.getResource("INVALID_PROPERTY_VALUE"));
			sb.append(": ").append(key).append(" = ").append(value);

			if (initialized == true) {
				SharedLogger.log(1, sb
						.toString());
			} else {
				InitializationLog.getInstance().log(sb.toString());
			}
		}
		// Returns the key, not the previous value that Properties.setProperty would return.
		return key;
	}

	public void load(InputStream inStream) throws IOException {
		Properties props = new Properties();
		props.load(inStream);
		Enumeration e = props.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String val = props.getProperty(key);
			if (val != null) {
				// File values are trimmed, but system properties added by addProperties are not.
				val = val.trim();
			}
			setProperty(key, val);
		}
	}

	public String toString() {
		return mdsConfig.toString();
	}

}
