/*
 * JDBC connection for embedded Derby that creates the database and its tables when the first
 * schema setup fails. createSchema tries the parent's setup first. On SQLException it appends
 * ;create=true to the url, which tells Derby to create the database, then retries. After that it
 * runs four statements in order: the push messages table, a view over it, a settings table, and
 * that table's single row. If the retry throws, none of the statements run.
 */
package net.rim.ippp.services.jdbc;

import java.sql.SQLException;

public class DerbyConnectionSetup extends JdbcConnection
{
   // These are used to create the schema for Derby
   
   private final String createMessagesTableSql = 
                        "CREATE TABLE MDSPushMessages (" +
                        "PushId           varchar(256)    NOT NULL CONSTRAINT PushId_PK PRIMARY KEY," +
                        "ParentPushId     varchar(256)," +
                        "ReceivingMDS     varchar(256)," +
                        "ProcessingMDS    varchar(256)," +
                        "MessageContent   LONG VARCHAR," +
                        "IsTranscoded     int             DEFAULT 0 NOT NULL," +
                        "MessageState     varchar(25)," +
                        "DeliveryMethod   varchar(25)," +
                        "ReceivedTime     timestamp," +
                        "DeliverAfterTime timestamp," +
                        "DeliverBeforeTime timestamp," +
                        "ProcessedTime    timestamp," +
                        "PushInitiator    varchar(25)," +
                        "DestinationAddress varchar(128)," +
                        "NotifyAddress      varchar(256) )";



   /**
    * Exposes every column of MDSPushMessages unchanged, so it must be created after the table.
    */
   private final String createViewSql = 
                        "CREATE VIEW vMDSPushMessages AS SELECT * FROM MDSPushMessages";


   private final String createSettingsTableSql =
                        "CREATE TABLE GlobalSettings (MDSPushMaxStoredMessages int)";
   /**
    * Inserts the single settings row, setting MDSPushMaxStoredMessages to 1.
    */
   private final String insertSettingsSql =
                        "INSERT INTO GlobalSettings VALUES (1)";

    
    public DerbyConnectionSetup( String databasePathAndName, String userId, String password )
    {
        super( databasePathAndName, userId, password );
    }
    
    @Override
    public void createSchema() throws SQLException
    {
        try
        {
            super.createSchema();
        }
        catch (SQLException ex)
        {
            // The suffix stays on url from here on for any later use of this connection.
            url += ";create=true";
            super.createSchema();
            
            // The database has just been created, so its tables
            // have to be created as well.
            execute(createMessagesTableSql);
            execute(createViewSql);
            execute(createSettingsTableSql);
            execute(insertSettingsSql);
        }
    }
}
