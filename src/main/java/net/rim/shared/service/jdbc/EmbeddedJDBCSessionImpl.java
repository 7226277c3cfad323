/*
 * Session for an embedded Derby database that builds the database on first use. The factory picks
 * it for URLs starting with jdbc:derby. If the first connection attempt fails, it appends
 * create=true to the URL, connects again, and then creates the push message table, a view over it
 * and a one-row settings table.
 */
package net.rim.shared.service.jdbc;

import java.sql.SQLException;

public class EmbeddedJDBCSessionImpl extends JDBCSessionImpl {
	
	private final String CREATE_PUSHTABLE = 
			"CREATE TABLE MDSPushMessages ("
			+"PushId           varchar(256)    NOT NULL CONSTRAINT PushId_PK PRIMARY KEY,"
			+"ParentPushId     varchar(256),"
			+"ReceivingMDS     varchar(256),"
			+"ProcessingMDS    varchar(256),"
			+"MessageContent   LONG VARCHAR,"
			+"IsTranscoded     int             DEFAULT 0 NOT NULL,"
			+"MessageState     varchar(25),"
			+"DeliveryMethod   varchar(25),"
			+"ReceivedTime     timestamp,"
			+"DeliverAfterTime timestamp,"
			+"DeliverBeforeTime timestamp,"
			+"ProcessedTime    timestamp,"
			+"PushInitiator    varchar(25),"
			+"DestinationAddress varchar(128),"
			+"NotifyAddress      varchar(256) )";
			
	private final String CREATE_PUSHVIEW = 
			"CREATE VIEW vMDSPushMessages AS SELECT * FROM MDSPushMessages";
	
	private final String CREATE_GLOBALSETTINGS =
			"CREATE TABLE GlobalSettings (MDSPushMaxStoredMessages int)";
	
	/**
	 * Seeds the single MDSPushMaxStoredMessages row with the value 1.
	 */
	private final String POPULATE_GLOBALSETTINGS =
			"INSERT INTO GlobalSettings VALUES (1)";
	
	
	public EmbeddedJDBCSessionImpl(String url, String userID, String password) {
		super(url, userID, password);
	}
	
	
	@Override
	public void initConnection() throws SQLException {
		
		try {
			// Any SQLException here leads to the create path, not only a missing database; if the
			// second attempt fails as well, its exception propagates to the caller.
			super.initConnection();
		} catch( SQLException e ) {
			
			// No database yet: let the driver create it, then create its tables.
			url += ";create=true";
						
			super.initConnection();
			
			// The table must exist before the view that selects from it, and GlobalSettings must
			// exist before its row is inserted.
			executeUpdate( CREATE_PUSHTABLE );
			executeUpdate( CREATE_PUSHVIEW );
			executeUpdate( CREATE_GLOBALSETTINGS );
			executeUpdate( POPULATE_GLOBALSETTINGS );
		
		}
		
	}

}
