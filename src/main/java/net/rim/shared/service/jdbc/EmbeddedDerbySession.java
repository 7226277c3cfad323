/*
 * Opens an embedded Derby connection. If opening fails, it retries with create=true appended to
 * the URL and then builds the push-message schema: a table keyed by PushId, a view over it, and a
 * settings table seeded with one row.
 */
package net.rim.shared.service.jdbc;

import java.sql.SQLException;

public class EmbeddedDerbySession extends ClientSession
{
  private final String pushMessagesTableSql = "CREATE TABLE MDSPushMessages (PushId           varchar(256)    NOT NULL CONSTRAINT PushId_PK PRIMARY KEY,ParentPushId     varchar(256),ReceivingMDS     varchar(256),ProcessingMDS    varchar(256),MessageContent   LONG VARCHAR,IsTranscoded     int             DEFAULT 0 NOT NULL,MessageState     varchar(25),DeliveryMethod   varchar(25),ReceivedTime     timestamp,DeliverAfterTime timestamp,DeliverBeforeTime timestamp,ProcessedTime    timestamp,PushInitiator    varchar(25),DestinationAddress varchar(128),NotifyAddress      varchar(256) )";
  private final String pushMessagesViewSql = "CREATE VIEW vMDSPushMessages AS SELECT * FROM MDSPushMessages";
  private final String globalSettingsTableSql = "CREATE TABLE GlobalSettings (MDSPushMaxStoredMessages int)";
  private final String globalSettingsRowSql = "INSERT INTO GlobalSettings VALUES (1)";

  public EmbeddedDerbySession(String urlIn, String userIdIn, String passwordIn)
  {
    super(urlIn, userIdIn, passwordIn);
  }

  @Override
  public void openConnection() throws SQLException {
    try {
      super.openConnection();
    } catch (SQLException sqle) {
      // The embedded database does not exist yet: create it along with the push tables.
      this.url += ";create=true";
      // If this second open or any statement below fails, the exception propagates from
      // openConnection.
      super.openConnection();
      executeUpdate("CREATE TABLE MDSPushMessages (PushId           varchar(256)    NOT NULL CONSTRAINT PushId_PK PRIMARY KEY,ParentPushId     varchar(256),ReceivingMDS     varchar(256),ProcessingMDS    varchar(256),MessageContent   LONG VARCHAR,IsTranscoded     int             DEFAULT 0 NOT NULL,MessageState     varchar(25),DeliveryMethod   varchar(25),ReceivedTime     timestamp,DeliverAfterTime timestamp,DeliverBeforeTime timestamp,ProcessedTime    timestamp,PushInitiator    varchar(25),DestinationAddress varchar(128),NotifyAddress      varchar(256) )");
      executeUpdate("CREATE VIEW vMDSPushMessages AS SELECT * FROM MDSPushMessages");
      executeUpdate("CREATE TABLE GlobalSettings (MDSPushMaxStoredMessages int)");
      executeUpdate("INSERT INTO GlobalSettings VALUES (1)");
    }
  }
}
