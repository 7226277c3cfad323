/*
 * Properties view whose constructor layers server properties over defaults in a private delegate.
 * Lookups, listing, names and store go to that delegate, while load and setProperty do nothing, so
 * its contents are fixed after construction.
 */
package net.rim.ippp.app.common.util.props;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

public class DelegatingProperties extends Properties
{
	/**
	 * Inherited methods not overridden here, such as get, read this object's own table, which
	 * stays empty.
	 */
	private Properties delegate;

	public DelegatingProperties(Properties serverProperties, Properties defaultProperties)
	{
		this.delegate = new Properties(defaultProperties);
		this.delegate.putAll(serverProperties);
	}

	@Override
	public String getProperty(String key)
	{
		// Both key and value are trimmed, so " a " finds key a and a stored "x " comes back as
		// "x".
		String value = this.delegate.getProperty(key.trim());
		return value == null ? null : value.trim();
	}

	@Override
	public String getProperty(String key, String defaultValue)
	{
		String value = this.delegate.getProperty(key.trim());
		value = value == null ? defaultValue : value;
		return value == null ? null : value.trim();
	}

	@Override
	public void list(PrintStream out)
	{
		this.delegate.list(out);
	}

	@Override
	public void list(PrintWriter out)
	{
		this.delegate.list(out);
	}

	@Override
	public void load(InputStream inStream)
	{
		// do nothing
	}

	@Override
	public Enumeration propertyNames()
	{
		return this.delegate.propertyNames();
	}

	@Override
	public Object setProperty(String key, String value)
	{
		// do nothing
		return value;
	}

	@Override
	public void store(OutputStream out, String header) throws IOException
	{
		this.delegate.store(out, header);
	}
}
