/*
 * Validates and holds the connection settings for one database. The constructor reads the name,
 * URL, user and password from the supplied Properties through a DataSourceConfigAdapter and
 * rejects any that is missing or empty. It then reads the maximum connection count and stores the
 * four strings in this object's own Properties table. A static helper separately translates
 * Database.Oracle.* settings into connection-cache property names.
 */
package net.rim.shared.service.jdbc2;

import java.util.Properties;

import net.rim.shared.service.admin.PropertyReader;

public class DataSourceConfig extends Properties {
	private String dataSourceName;
	private String url;
	private String userId;
	private String password;
	private int maxConnections;
	private final PropertyReader propertyReader;

	public DataSourceConfig(Properties properties) {

		// The adapter reads from the constructor argument, not from this object, whose own table
		// is still empty at this point.
		propertyReader = new DataSourceConfigAdapter(this, properties);
		this.dataSourceName = propertyReader
				.getProperty("Database.DatabaseName", null);
		// Checks run in the order name, URL, user, password, so only the first missing or empty
		// value is reported.
		if ((this.dataSourceName == null) || this.dataSourceName.isEmpty()) {
			throw new IllegalArgumentException("Database nsame is empty");
		}
		this.url = propertyReader.getProperty("Database.URL", null);
		if ((this.url == null) || this.url.isEmpty()) {
			throw new IllegalArgumentException("Database URL is empty");
		}
		this.userId = propertyReader.getProperty("Database.UserID", null);
		if ((this.userId == null) || this.userId.isEmpty()) {
			throw new IllegalArgumentException("Database user is empty");
		}
		this.password = propertyReader.getProperty("Database.Password", null);
		if ((this.password == null) || this.password.isEmpty()) {
			throw new IllegalArgumentException("Database password is empty");
		}
		// 10 is the default handed to the reader; the result is kept only in the field.
		this.maxConnections = propertyReader.getIntProperty(
				"Database.Oracle.datasource.max.connections", 10);

		// Only these four keys land in this Properties object; other input keys and the connection
		// limit are not copied.
		super.setProperty("Database.URL", this.url);
		super.setProperty("Database.DatabaseName", this.dataSourceName);
		super.setProperty("Database.UserID", this.userId);
		super.setProperty("Database.Password", this.password);
	}

	public String getDataSourceName() {

		return (this.dataSourceName);
	}

	public String getUrl() {
		return (this.url);
	}

	public String getUserId() {
		return (this.userId);
	}

	public String getPassword() {
		return (this.password);
	}

	public int getMaxConnections() {
		return (this.maxConnections);
	}

	/**
	 * Changes only the field; it does not alter any stored property or the output of
	 * buildConnectionCacheProperties.
	 */
	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public static Properties buildConnectionCacheProperties(Properties properties) {
		Properties cp = new Properties();
		// Each setting keeps its string form unchecked, with a fixed default when absent; for
		// example, a missing min.connections key yields MinLimit 5.
		cp.setProperty("MinLimit", properties.getProperty(
				"Database.Oracle.datasource.min.connections", "5"));
		cp.setProperty("MaxLimit", properties.getProperty(
				"Database.Oracle.datasource.max.connections", "10"));

		cp.setProperty("InitialLimit", properties.getProperty(
				"Database.Oracle.datasource.initial.connections", "5"));

		cp.setProperty("TimeToLiveTimeout", properties.getProperty(
				"Database.Oracle.datasource.timetolivetimeout.in.s", "0"));

		cp.setProperty("AbandonedConnectionTimeout",
				properties
						.getProperty("Database.Oracle.datasource.abandonedconntimeout.in.s",
								"0"));

		cp.setProperty("InactivityTimeout", properties.getProperty(
				"Database.Oracle.datasource.inactivitytimeout.in.s", "60"));

		cp.setProperty("oracle.net.CONNECT_TIMEOUT", properties
				.getProperty(
						"Database.Oracle.datasource.tcp.conntimeout.in.ms",
						"50000"));

		// The read and login timeouts have no default and are added only when configured.
		if (properties.getProperty("Database.Oracle.ReadTimeout") != null) {
			cp.setProperty("oracle.jdbc.ReadTimeout",
					properties.getProperty("Database.Oracle.ReadTimeout"));
		}

		if (properties.getProperty("Database.Oracle.LoginTimeout") != null) {
			cp.setProperty("oracle.jdbc.LoginTimeout",
					properties.getProperty("Database.Oracle.LoginTimeout"));
		}

		cp.setProperty("ConnectionWaitTime",
				properties.getProperty(
						"Database.Oracle.datasource.connwaittimout.in.s", "3"));
		cp.setProperty("ValidateConnection",
				properties.getProperty("Database.Oracle.datasource.validateconn",
						"false"));
		return cp;
	}
}
