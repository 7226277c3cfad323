/*
 * Builds a JdbcService through JdbcSessionFactory with Derby settings that point into a temporary
 * folder. It inserts a row into MDSPushMessages, reads it back through the vMDSPushMessages view,
 * and checks that a failing statement throws. The service must be started before acquireSession.
 * In the finally block, the session is returned with releaseSession before stop.
 */
package net.rim.shared.service.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import net.rim.application.ipproxyservice.MDSType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The JDBC service runs the push database's statements on embedded Derby. */
public class JdbcServiceTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pushMessageIsStoredAndReadBack() throws Exception
    {
        MDSType.setType(MDSType.MDSCS); // as the start does before the services
        // Derby's log file goes into the temporary folder instead of the working directory.
        System.setProperty("derby.stream.error.file", new File(tmp.getRoot(), "derby.log").getPath());
        Properties p = new Properties();
        p.setProperty("Database.Driver", JdbcService.DERBY_DRIVER_CLASS);
        // The database folder push is created inside the temporary folder, so every run starts
        // with an empty database.
        p.setProperty("Database.URL", "jdbc:derby:" + new File(tmp.getRoot(), "push").getPath());

        JdbcService db = (JdbcService) new JdbcSessionFactory(p).createManagedObject();
        db.start();
        JdbcSession session = db.acquireSession();
        try
        {
            // the embedded session creates the push tables along with the database
            PreparedStatement insert = session.prepareStatement(
                    "INSERT INTO MDSPushMessages (PushId, MessageState, DestinationAddress) VALUES (?, ?, ?)");
            insert.setString(1, "push-1");
            insert.setString(2, "PENDING");
            insert.setString(3, "2100000a");
            // One inserted row gives an update count of 1.
            assertEquals(1, session.executeUpdatePrepared(insert));

            PreparedStatement query = session.prepareStatement(
                    "SELECT MessageState FROM vMDSPushMessages WHERE PushId = ?");
            query.setString(1, "push-1");
            // The row written to the base table is visible through the vMDSPushMessages view, and
            // the view returns exactly one row for push-1.
            ResultSet rs = session.executeQueryPrepared(query);
            assertTrue(rs.next());
            assertEquals("PENDING", rs.getString(1));
            assertFalse(rs.next());
            // The result set is closed through the session, the same object that produced it.
            session.closeResultSet(rs);

            // a failed statement is reported, not counted as no rows changed
            try
            {
                // The table does not exist, so Derby rejects the statement. The test requires that
                // SQLException to reach the caller rather than be turned into a count.
                session.executeUpdate("INSERT INTO NoSuchTable VALUES (1)");
                fail("a failed update returned a count");
            }
            catch (SQLException expected)
            {
            }
        }
        finally
        {
            // The session goes back to the service before the service is stopped.
            db.releaseSession(session);
            db.stop();
        }
    }
}
