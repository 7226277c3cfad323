/*
 * Reads rows of the vMDSServiceProperties5 view and loads the metadata values for the row's
 * service before the inherited value lookup.
 */
package net.rim.shared.service.admin;

import java.sql.ResultSet;
import java.sql.SQLException;

class ServicePropertyRow extends ConfigPropertyRow {
	static String selectSql() {
		return "SELECT ServiceId, "
		 + "MetaDataDefinitionId, "
		 + "Value FROM vMDSServiceProperties5 ";
	}


	ServicePropertyRow(ResultSet rs) {
		super(rs);
	}

	@Override
	String getMetaDataValue() throws SQLException {
		// Loads the values for this row's ServiceId, so the inherited read sees values for the
		// current row.
		loadMetaDataValues(resultSet.getInt("ServiceId"));
		return super.getMetaDataValue();
	}

}
