/*
 * Wraps a JDBC ResultSet of one configuration's property rows, built from one of the two queries
 * below, which differ only in selecting DataEncryptionTypeId. Call next before reading columns.
 * Call loadMetaDataValues before getMetaDataValue, which otherwise returns null.
 */
package net.rim.shared.service.admin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class ConfigPropertyRow
{
  protected final ResultSet resultSet;
  private Map metaDataValues;


  static String configPropertiesQuery( Integer configId )
  {
    return "SELECT MetaDataDefinitionId, Value " +
          "FROM vMDSConfigurationProperties5 WHERE ConfigurationId = " +
          configId;
  }

  static String configPropertiesQueryWithEncryption( Integer configId )
  {
    return "SELECT MetaDataDefinitionId, DataEncryptionTypeId, Value " +
          "FROM vMDSConfigurationProperties5 WHERE ConfigurationId = " +
          configId;
  }

  ConfigPropertyRow( ResultSet resultSet )
  {
    this.resultSet = resultSet;
  }

  void loadMetaDataValues( int metaDataDefinitionId )
  {
    // Picks the lookup map for one metadata definition from
    // MdsDatabaseConfigLoader.servicePropertyMaps; it stays in use for later rows until it is
    // replaced.
    metaDataValues = (Map) MdsDatabaseConfigLoader.servicePropertyMaps.get( metaDataDefinitionId );
  }

  String getMetaDataValue()
        throws SQLException
  {
    String result = null;

    if( metaDataValues != null )
    {
      Integer metaDataId = new Integer( resultSet.getInt( "MetaDataDefinitionId" ) );
      // Looks up the current row's definition id in the loaded map, and gives null when no entry
      // matches.
      result = (String) metaDataValues.get( metaDataId );
    }

    return result;
  }

  String getValue()
        throws SQLException
  {
    return resultSet.getString( "Value" );
  }

  int getDataEncryptionTypeId()
        throws SQLException
  {
    // Needs a result set from configPropertiesQueryWithEncryption, the only query that selects
    // this column.
    return resultSet.getInt( "DataEncryptionTypeId" );
  }

  boolean next()
        throws SQLException
  {
    // A null result set behaves as an empty one.
    return resultSet != null && resultSet.next();
  }

}
