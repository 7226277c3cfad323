/*
 * Opens an embedded Derby database and, when the first connection attempt fails with an
 * SQLException, retries with Derby's create attribute and builds the schema: a push-message table,
 * a view over it, and a one-row settings table. Callers only use connect(); the schema setup runs
 * only on that failure path.
 */
package net.rim.ippp.jdbc;

import java.sql.SQLException;

public class DerbyDatabase extends JdbcConnection {

  private final String MESSAGES_TABLE_SQL = "CREATE TABLE MDSPushMessages (PushId           varchar(256)    NOT NULL CONSTRAINT PushId_PK PRIMARY KEY,ParentPushId     varchar(256),ReceivingMDS     varchar(256),ProcessingMDS    varchar(256),MessageContent   LONG VARCHAR,IsTranscoded     int             DEFAULT 0 NOT NULL,MessageState     varchar(25),DeliveryMethod   varchar(25),ReceivedTime     timestamp,DeliverAfterTime timestamp,DeliverBeforeTime timestamp,ProcessedTime    timestamp,PushInitiator    varchar(25),DestinationAddress varchar(128),NotifyAddress      varchar(256) )";
  private final String MESSAGES_VIEW_SQL = "CREATE VIEW vMDSPushMessages AS SELECT * FROM MDSPushMessages";

  private final String SETTINGS_TABLE_SQL = "CREATE TABLE GlobalSettings (MDSPushMaxStoredMessages int)";
  private final String SETTINGS_INSERT_SQL = "INSERT INTO GlobalSettings VALUES (1)";
  
  public DerbyDatabase(String url, String user, String password) {
    super(url, user, password);
  }

  // If the database cannot be opened, create it and its tables.
  @Override
  public void connect() throws SQLException {
    try {
      super.connect();
    } catch (SQLException e) {
      // Derby's create=true URL attribute makes the retry create the database if it does not
      // exist; the suffix stays on this object's URL for later connects.
      url += ";create=true";

      // data tables
      super.connect();
      executeUpdate(MESSAGES_TABLE_SQL);
      // The view selects from MDSPushMessages, so the table must be created first.
      executeUpdate(MESSAGES_VIEW_SQL);
      // Table for settings.
      executeUpdate(SETTINGS_TABLE_SQL);
      // GlobalSettings is created empty, so this insert seeds its single row with
      // MDSPushMaxStoredMessages = 1.
      executeUpdate(SETTINGS_INSERT_SQL);
    }
  }

}
