package net.rim.utility.props;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Trim values of properties. Especially useful if you use multiple lines for a
 * property.
 * 
 * <ul>
 * <li>key.value = abracadabra \
 * <li>abracadabra2
 * <li>key.value = abracadabra abracadabra2
 * <ul>
 * 
 */
public class TrimmedProperties extends Properties {
	private Properties prop;

	public TrimmedProperties(Properties topPriProps, Properties secPriProps) {
		// sec priority properties is the "default" here
		prop = new Properties(secPriProps);

		// put properties data with top priority
		prop.putAll(topPriProps);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Properties#getProperty(java.lang.String)
	 */
	public String getProperty(String key) {
		// user's improper input has been trimmed
		String result = prop.getProperty(key.trim());

		if (result != null)
			result = result.trim();

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Properties#getProperty(java.lang.String,
	 * java.lang.String)
	 */
	public String getProperty(String key, String defaultValue) {
		String result = prop.getProperty(key.trim());

		if (result == null)
			result = defaultValue;

		if (result != null)
			result = result.trim();

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Properties#list(java.io.PrintStream)
	 */

	public void list(PrintStream out) {
		prop.list(out);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Properties#list(java.io.PrintWriter)
	 */
	public void list(PrintWriter out) {
		prop.list(out);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Properties#load(java.io.InputStream)
	 */
	public void load(InputStream inStream) {
		return;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Properties#propertyNames()
	 */
	public Enumeration propertyNames() {
		return prop.propertyNames();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Properties#setProperty(java.lang.String,
	 * java.lang.String)
	 */
	public Object setProperty(String key, String value) {
		return value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Properties#store(java.io.OutputStream,
	 * java.lang.String)
	 */
	public void store(OutputStream out, String comments) throws IOException {
		prop.store(out, comments);
	}

}
