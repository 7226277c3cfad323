/*
 * Holds a copy of the given properties in a delegate backed by the given defaults, and answers
 * lookups from that delegate with both key and value trimmed, so the key " k " finds k and a
 * stored " v " comes back as "v".
 */
package net.rim.utility.props;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

public class TrimmingProperties extends Properties {

	private Properties delegate;

	public TrimmingProperties(Properties props, Properties defaults) {
		delegate = new Properties(defaults);
		delegate.putAll(props);
	}

	@Override
	public String getProperty(String key) {
		key = key.trim();
		String value = delegate.getProperty(key);
		return value == null ? null : value.trim();
	}

	@Override
	public String getProperty(String key, String def) {
		key = key.trim();
		String value = delegate.getProperty(key);
		if (value == null) {
			value = def;
		}
		return value == null ? null : value.trim();
	}

	@Override
	public void list(PrintStream out) {
		delegate.list(out);
	}

	@Override
	public void list(PrintWriter out) {
		delegate.list(out);
	}

	/**
	 * load reads nothing and setProperty stores nothing, so the contents are fixed at
	 * construction; setProperty just returns the value it was given.
	 */
	@Override
	public void load(InputStream inStream) {
	}

	@Override
	public Enumeration propertyNames() {
		return delegate.propertyNames();
	}

	@Override
	public Object setProperty(String key, String value) {
		return value;
	}

	@Override
	public void store(OutputStream out, String header) throws IOException {
		delegate.store(out, header);
	}

}
