/*
 * Starts the relay graph in this JVM against a Derby management database. It checks that the graph
 * takes its SRP settings from an MDSConfig row, reads a service property through the row's
 * configuration set, writes a cache file under config/, and picks up a later change to the row.
 * Two free ports are found first; the row starts with the first port and is updated to the second
 * while the server runs. The test reads results from the RimPublicProperties singleton, which the
 * server shares. The finally block stops the server and removes the cache files and the database
 * folder.
 */
package net.rim.shared.service.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

import org.junit.Test;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.ServerProcess;
import net.rim.application.ipproxyservice.Version;

/**
 * The relay graph -rbes reads its settings from a management database made from
 * config/managementdb.sql (the rows of the server's name), with no settings cached in config/,
 * caches them there for a start without the database, and takes a changed row on its next refresh
 * (every Database.DBCycleTimer minutes, here from the row).
 */
public class ManagementDatabaseTest {

    @Test(timeout = 240000)
    public void relayGraphLoadsItsSettingsAndFollowsAChangedRow() throws Exception {
        int port1, port2;
        // Opening sockets on port 0 lets the system pick free ports. Only the numbers are kept,
        // and the sockets close at once.
        try (ServerSocket s1 = new ServerSocket(0); ServerSocket s2 = new ServerSocket(0)) {
            port1 = s1.getLocalPort();
            port2 = s2.getLocalPort();
        }
        Path dir = Files.createTempDirectory("mgmtdb");
        // Each array holds a statement followed by its parameters. The row's ConfigurationSetId 12
        // links to the configuration set row, whose ServiceId 2 and ConfigurationId 5 select the
        // service property row holding true. DBCycleTimer 1 sets a one-minute refresh.
        ServerProcess.managementDatabase(dir.resolve("mds"),
            new Object[] {"INSERT INTO MDSConfig (Id, ServerName, SRPuId, SRPInetAddress, SRPPort, SRPAuthentication, "
                + "ConnectionId, ConfigurationSetId, DBCycleTimer, ACLMask) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                1, "DBTEST", "S00007", "localhost", port1, "dbtest", 1, 12, 1, 0},
            new Object[] {"INSERT INTO vMDSConfigurationSets5 (ConfigurationSetId, ServiceId, ConfigurationId, PrecedenceOrder) "
                + "VALUES (?, ?, ?, ?)", "12", 2, 5, 0},
            new Object[] {"INSERT INTO vMDSServiceProperties5 VALUES (?, ?, ?)", 2, 5, "true"});
        // the server is started in this JVM, in the folder holding config/, where it keeps its cache
        File cache = new File("config", "DBTEST." + Version.getVersionString() + ".cached.property");
        // With no cache present, the start can only get its settings from the database.
        assertFalse(cache.exists());
        RimPublicProperties settings = RimPublicProperties.getInstance();
        // The URL template is set before the server is built, so it opens this database.
        settings.setProperty("Database.URL.Template", "jdbc:derby:" + dir.resolve("mds").toAbsolutePath());
        IPProxyServiceApplication server = null;
        try {
            // without a cache file the start retries the database for ever
            server = new IPProxyServiceApplication(new String[] {"-rbes", "DBTEST", "-notomcat"});
            server.start();
            assertEquals("S00007", settings.getProperty("SRP.UID"));
            // SRP.UidsInetAddrPort combines the row's UID, host and port as UID[host:port].
            assertEquals("S00007[localhost:" + port1 + "]", settings.getProperty("SRP.UidsInetAddrPort"));
            // a setting of the HTTP service, read through the configuration set of the row
            assertEquals("true", settings.getProperty("application.handler.http.CookieSupport"));
            Properties cached = new Properties();
            try (InputStream in = new FileInputStream(cache)) {
                cached.load(in);
            }
            assertEquals("S00007[localhost:" + port1 + "]", cached.getProperty("SRP.UidsInetAddrPort"));

            // The change goes through a separate embedded connection to the same database, as if
            // an administrator had edited the row.
            try (Connection c = DriverManager.getConnection("jdbc:derby:" + dir.resolve("mds").toAbsolutePath());
                    PreparedStatement update = c.prepareStatement("UPDATE MDSConfig SET SRPPort = ? WHERE Id = ?")) {
                update.setInt(1, port2);
                update.setInt(2, 1);
                assertEquals(1, update.executeUpdate());
            }
            String expected = "S00007[localhost:" + port2 + "]";
            // The loop has no limit of its own. With a one-minute refresh, the test's 240-second
            // timeout ends it if the new port never arrives.
            while (!expected.equals(settings.getProperty("SRP.UidsInetAddrPort"))) {
                Thread.sleep(500);
            }
        } finally {
            if (server != null) {
                server.stop(false);
            }
            // The cache is deleted even after a failure, so the next run's check that no cache
            // exists still holds.
            cache.delete();
            new File("config", "mappingscache.bin").delete();
            ServerProcess.delete(dir);
        }
    }
}
