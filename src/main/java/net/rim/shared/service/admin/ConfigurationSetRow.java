/*
 * Wraps a JDBC ResultSet from the vMDSConfigurationSets5 view as typed column reads.
 * configurationSetQuery builds the SELECT for one set id, and callers must call next before
 * reading each row's columns.
 */
package net.rim.shared.service.admin;

import java.sql.ResultSet;
import java.sql.SQLException;

class ConfigurationSetRow {
	private final ResultSet resultSet;


	/**
	 * The id is joined in as a quoted string, so a null id becomes the text 'null'.
	 */
	static String configurationSetQuery(Integer configurationSetId) {
		return "SELECT ServiceId, "
		 + "ConfigurationId, "
		 + "PrecedenceOrder, "
		 + "URL FROM vMDSConfigurationSets5 WHERE ConfigurationSetId = '"
		 + configurationSetId + "'";
	}


	ConfigurationSetRow(ResultSet resultSet) {
		this.resultSet = resultSet;
	}

	int getConfigurationId() throws SQLException {
		return resultSet.getInt("ConfigurationId");
	}

	int getServiceId() throws SQLException {
		return resultSet.getInt("ServiceId");
	}

	int getPrecedenceOrder() throws SQLException {
		return resultSet.getInt("PrecedenceOrder");
	}

	String getUrl() throws SQLException {
		return resultSet.getString("URL");
	}

	/**
	 * A null result set reads as having no rows.
	 */
	boolean next() throws SQLException {
		return resultSet != null && resultSet.next();
	}

}
