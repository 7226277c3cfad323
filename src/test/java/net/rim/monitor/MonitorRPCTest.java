/*
 * Runs the monitor path end to end. The first test packs the test's web content into
 * conf/mdsweb.jar, lets TomcatThread unpack it, serves the result from an embedded Catalina on a
 * free port, posts statistics once through MonitorClient and reads them back through the generated
 * SOAP stub and AlertHistory. The MDS type, properties and features are set before TomcatThread is
 * built, and the monitor URL before the client posts. The second test caches an alert
 * configuration holding markup and reads it back through a second copy of AlertConfiguration
 * loaded in a fresh class loader, restoring the file afterwards.
 */
package net.rim.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.catalina.Engine;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardHost;
import org.apache.catalina.realm.MemoryRealm;
import org.apache.catalina.startup.Embedded;
import org.junit.Test;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.MDSType;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.TomcatThread;
import net.rim.shared.service.monitor.MonitorSink;

/**
 * A server's MonitorClient posts its statistics over SOAP to the monitorRPC service, hosted from the
 * shipped web content as TomcatThread hosts it once conf/mdsweb.jar has passed its signature check;
 * the central monitor keeps them and raises the alert config/alertConfiguration.xml sets.
 */
public class MonitorRPCTest
{
    /** Zips a directory tree; at the top, a directory (mds.war) goes in as a zip of its own. */
    private static void zip(ZipOutputStream out, File dir, String prefix, boolean top) throws IOException
    {
        // listFiles returns null for a path that is not a readable directory, so dir must exist.
        for (File f : dir.listFiles())
        {
            // Below the top level a directory is recursed into with its path as prefix; at the top
            // it becomes a single entry holding a nested zip.
            if (f.isDirectory() && !top)
            {
                zip(out, f, prefix + f.getName() + "/", false);
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + f.getName()));
            if (f.isDirectory())
            {
                // The nested archive is built in memory and closed before its bytes are copied, so
                // it is complete when written.
                ByteArrayOutputStream war = new ByteArrayOutputStream();
                ZipOutputStream warOut = new ZipOutputStream(war);
                zip(warOut, f, "", false);
                warOut.close();
                out.write(war.toByteArray());
            }
            else
            {
                out.write(Files.readAllBytes(f.toPath()));
            }
            out.closeEntry();
        }
    }

    @Test
    public void postedStatisticsAreReturnedWithTheirAlerts() throws Exception
    {
        MDSType.setType(MDSType.MDSCS);
        RimPublicProperties props = RimPublicProperties.getInstance();
        File base = Files.createTempDirectory("monitorrpc").toFile();
        new File(base, "conf").mkdirs();
        File jar = new File(base, "conf/mdsweb.jar");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
        // The folder holding webconfigurations.properties in the test resources is the content
        // root; the resource must be a file on disk for toURI to give a File.
        zip(out, new File(getClass().getResource("/mdsweb/webconfigurations.properties").toURI()).getParentFile(), "", true);
        out.close();
        props.setProperty("webconfig", "monitorrpc");
        Features.addFeatures("monitorRPC"); // as the monitor graph does
        TomcatThread thread = new TomcatThread(props);
        thread.baseDir = base.getPath();
        // extractMDSZip is private, so it is called through reflection with baseDir set to the
        // temporary folder; the context below expects conf/mdsweb/mds.war there afterwards.
        Method extract = TomcatThread.class.getDeclaredMethod("extractMDSZip", ZipFile.class);
        extract.setAccessible(true);
        ZipFile zip = new ZipFile(jar);
        extract.invoke(thread, zip);
        zip.close();

        // Binding port 0 and closing the socket picks a free port for the connector.
        int port;
        try (ServerSocket s = new ServerSocket(0))
        {
            port = s.getLocalPort();
        }
        // Catalina base and home both point at the temporary folder; with deploy on startup off,
        // only the one context, rooted at the extracted mds.war, is served at the empty path.
        Embedded server = new Embedded(new MemoryRealm());
        server.setCatalinaBase(base.getPath());
        server.setCatalinaHome(base.getPath());
        Engine engine = server.createEngine();
        engine.setDefaultHost("localhost");
        StandardHost host = (StandardHost) (Object) server.createHost("localhost", base.getPath());
        host.setDeployOnStartup(false);
        host.addChild(server.createContext("", new File(base, "conf/mdsweb/mds.war").getPath()));
        engine.addChild(host);
        server.addEngine(engine);
        // The null is cast to InetAddress to pick that createConnector overload.
        Connector connector = server.createConnector((InetAddress) null, port, false);
        server.addConnector(connector);
        server.start();
        try
        {
            props.setProperty("CentralizedMonitor.URL", "http://localhost:" + port);
            // the monitor service's central sink (file.CompositeMonitor) hands its values to the client
            MonitorSink client = new MonitorClient();
            // The latency value is what must raise the one alert checked below; the push count is
            // the second of the two statistics.
            client.logValue("DeviceConnectionLatency", 90000);
            client.logValue("PushConnections", 3);
            // what the client's thread does every Statistics.IntervalLengthMinutes
            Method post = MonitorClient.class.getDeclaredMethod("postStats");
            // Invoking it here makes one post happen synchronously before the stub reads.
            post.setAccessible(true);
            post.invoke(client);

            MonitorRPC_PortType_Stub monitor = (MonitorRPC_PortType_Stub) new MonitorRPC_Service_Impl().getMonitorRPCPort();
            // The stub's endpoint is pointed at the embedded server's /monitorRPC.
            monitor._setProperty(javax.xml.rpc.Stub.ENDPOINT_ADDRESS_PROPERTY, "http://localhost:" + port + "/monitorRPC");
            // Snapshots are matched on host name and web server port, 8080 when no port property
            // is set; the last match wins.
            String address = InetAddress.getLocalHost().getHostName() + ":" + props.getProperty("WebServer.listen.port", "8080");
            StatisticsSnapshot snapshot = null;
            for (StatisticsSnapshot s : monitor.getStatistics())
            {
                if (address.equals(s.getMDSHostAddress())) snapshot = s;
            }
            assertNotNull(snapshot);
            assertEquals(2, snapshot.getStatistics().length);
            assertEquals(1, snapshot.getAlerts().length);
            assertEquals("Device connection latency above one minute", snapshot.getAlerts()[0].getMessage());
            // the monitor page's current alerts (MonitorWebCommand, view=display) list it for this server
            boolean shown = false;
            for (Object item : AlertHistory.getInstance().getCurrent())
            {
                // The items come back untyped, hence the cast; shown becomes true if any current
                // alert names this host.
                shown |= address.equals(((AlertHistoryItem) item).getMdsHostAddress());
            }
            assertTrue(shown);
        }
        finally
        {
            // Stopping the connector in finally releases the port even when an assertion failed.
            connector.stop();
        }
    }

    @Test
    public void anAlertMessageWithMarkupSurvivesTheCachedConfiguration() throws Exception
    {
        File file = new File(AlertConfiguration.CONFIG_CACHE_FILE);
        // The file's bytes are kept first so finally can restore them.
        byte[] shipped = Files.readAllBytes(file.toPath());
        AlertConfiguration.getInstance().addEventAsAlert("EV_UNIT_MARKUP", "disk & cpu <high>");
        try
        {
            AlertConfiguration.getInstance().cache(); // what the monitor config page's save does
            // the next start reads the file back when it first loads the class
            List<URL> urls = new ArrayList<URL>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            {
                urls.add(new File(entry).toURI().toURL());
            }
            // A new URLClassLoader over the same class path, parented at the platform loader,
            // loads a second copy of AlertConfiguration with its own static state, so its
            // getInstance reads the file cache() just wrote.
            Class<?> reloaded = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())
                .loadClass(AlertConfiguration.class.getName());
            // The reloaded class is not the type this code was compiled against, so everything
            // goes through reflection; the array is cast to Object to pass as one argument, and
            // two events must yield two alerts.
            Object[] alerts = (Object[]) reloaded.getMethod("generateEventAlerts", String[].class).invoke(
                reloaded.getMethod("getInstance").invoke(null), (Object) new String[] {"EV_UNIT_MARKUP", "EV_MDS_DISC_DB"});
            assertEquals(2, alerts.length);
            // The message must come back with &, < and > unchanged after the write and the read.
            assertEquals("disk & cpu <high>", alerts[0].getClass().getMethod("getMessage").invoke(alerts[0]));
        }
        finally
        {
            // Removes the event from the live instance and writes the kept bytes back, so the
            // configuration file is as it was.
            AlertConfiguration.getInstance().removeEventAsAlert("EV_UNIT_MARKUP");
            Files.write(file.toPath(), shipped);
        }
    }
}
