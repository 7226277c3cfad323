/*
 * Opens the push-message database; when opening fails, it creates the database along with a table
 * of push messages keyed by PushId and a view that selects every column of that table.
 */
package torbeto.mirrim.database;

import java.sql.SQLException;

public class MdsPushDatabase
extends DatabaseConnection {

/**
 * IsTranscoded defaults to 0 and may not be null, while every other column except PushId allows
 * null.
 */
private final String createTableSql = "CREATE TABLE MDSPushMessages"
            + " (PushId           varchar(256)    NOT NULL"
            + " CONSTRAINT PushId_PK PRIMARY KEY,"
            + "ReceivingMDS     varchar(256),"
            + "ProcessingMDS    varchar(256),"
            + "MessageContent   LONG VARCHAR,"
            + "IsTranscoded     int             DEFAULT 0 NOT NULL,"
            + "MessageState     varchar(25),"
            + "DeliveryMethod   varchar(25),"
            + "ReceivedTime     timestamp,"
            + "DeliverAfterTime timestamp,"
            + "ProcessedTime    timestamp,"
            + "PushInitiator    varchar(25),"
            + "DestinationAddress varchar(128),"
            + "NotifyAddress      varchar(256)"
            + " )";

    private final String createViewSql = "CREATE VIEW vMDSPushMessages AS"
            + " SELECT * FROM MDSPushMessages";
    
    public MdsPushDatabase(String driverName, String urlString, String password) {
        super(driverName, urlString, password);
    }

    /**
     * Opens the database. If opening fails, the database is created and the
     * MDSPushMessages table and vMDSPushMessages view are set up.
     * 
     * @throws SQLException if the database can't be opened or created
     */
    public void openOrCreate() 
    throws SQLException
    {
        // A failed first open is treated as a missing database, so the open is retried with the
        // create flag. The table is then created before the view because the view selects from it.
        try {
            super.openOrCreate();

        } catch(SQLException e) {
            // The flag stays on connectionUrl, so later opens on this object also carry it. A
            // failure in the retry or in either statement propagates as SQLException.
            connectionUrl = connectionUrl + ";create=true";
            super.openOrCreate();
            executeSql(createTableSql);
            executeSql(createViewSql);
        }
    }
}
