package net.rim.shared.service.jdbc;

import java.sql.SQLException;

/**
 * EmbeddedSession
 * 
 * Embedded Derby requires that an additional ";create=true" is appended onto
 * the url in order for a database to be created, if it's not already there. This
 * is done behind the scenes during openConnection on this subclass.
 */
public class EmbeddedSession extends JdbcSession2 {

  /**
   * The schema below is created only on the path where the database had to be created.
   */
  private final String CREATE_MDS_PUSH_TABLE_SQL = "CREATE TABLE MDSPushMessages (" +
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
      "NotifyAddress      varchar(256) " +
      ")";

  private final String CREATE_MDS_PUSH_VIEW_SQL = "CREATE VIEW vMDSPushMessages AS " +
      "SELECT * FROM MDSPushMessages";
  
  private final String CREATE_GLOBAL_SETTINGS_SQL = "CREATE TABLE " + "GlobalSettings (" +
      "MDSPushMaxStoredMessages int)";
  
  private final String INSERT_GLOBAL_SETTINGS_SQL = "INSERT INTO GlobalSettings " + "VALUES (1)";

  public EmbeddedSession(String driverUrl, String userId, String password) {
    super(driverUrl, userId, password);
  }

  /**
   * Opens the connection, creating the database if necessary.
   */
  @Override
  public void openConnection() throws SQLException {
    // Any SQLException on the first open is taken to mean the database does not exist yet.
    try { //attempt to create connection
      super.openConnection();
    } catch (SQLException e) { //if connection failed, the underlying database does not exist (or internal error?)

      //enable database creation
      url += ";create=true";
      // url keeps the ";create=true" suffix afterwards, so later opens on this session use it as
      // well. A failure here propagates to the caller.
      super.openConnection();

      //a freshly created database gets all its tables as well
      executeUpdate(CREATE_MDS_PUSH_TABLE_SQL);
      executeUpdate(CREATE_MDS_PUSH_VIEW_SQL);
      executeUpdate(CREATE_GLOBAL_SETTINGS_SQL);
      // Leaves exactly one GlobalSettings row, with MDSPushMaxStoredMessages set to 1.
      executeUpdate(INSERT_GLOBAL_SETTINGS_SQL);
    }
  }

}
