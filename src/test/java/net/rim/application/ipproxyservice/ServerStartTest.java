/*
 * Integration tests that launch the real server in simulator mode, without Tomcat, in a temporary
 * folder and watch its log. One test reserves free ports, enables an unauthenticated JMX agent on
 * loopback, polls until the AdminCommand MBean is registered, invokes shutdown and checks the exit
 * status and log lines. The other only waits for the UDP layer to start while an empty log
 * location is set. Both kill the process and delete the folder in finally, whatever the outcome.
 */
package net.rim.application.ipproxyservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Test;

/**
 * The server starts from its main class in simulator mode, in a folder holding a copy of config/,
 * and stops with exit status 0 on the admin command "shutdown" (the AdminCommand MBean that the
 * simulator mode registers).
 */
public class ServerStartTest {

    @Test
    public void startsAndStopsOnShutdownCommand() throws Exception {
        int jmxPort;
        // Binding to port 0 makes the system pick a free port, which is closed again for the
        // server to use.
        try (ServerSocket s = new ServerSocket(0)) {
            jmxPort = s.getLocalPort();
        }
        // a port of its own for the device side, apart from other servers on this machine
        Path home;
        // A DatagramSocket, because the server receives on this port over UDP; it is closed before
        // the server binds the port.
        try (DatagramSocket s = new DatagramSocket(0)) {
            home = ServerProcess.home("server-start", "UDP.receive.port=" + s.getLocalPort());
        }
        File log = home.resolve("server.log").toFile();
        // One port for both the JMX registry and the RMI server means only one port needs
        // reserving; the host, no authentication and no SSL keep the connection on loopback
        // without credentials.
        Process server = ServerProcess.start(home, log, Arrays.asList("-Dcom.sun.management.jmxremote.port=" + jmxPort,
                "-Dcom.sun.management.jmxremote.rmi.port=" + jmxPort,
                "-Dcom.sun.management.jmxremote.host=127.0.0.1",
                "-Dcom.sun.management.jmxremote.authenticate=false",
                "-Dcom.sun.management.jmxremote.ssl=false"), "-simulator", "-notomcat");
        try {
            ObjectName admin = new ObjectName("net.rim.application.ipproxyservice:type=AdminCommand");
            // The standard RMI address of the JMX agent started by the jmxremote.port property.
            JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + jmxPort + "/jmxrmi");
            // Twenty seconds for the whole loop; each failed pass sleeps 250 ms, so at most about
            // 80 tries.
            long deadline = System.currentTimeMillis() + 20000;
            boolean up = false;
            while (!up) {
                // Checked first, so a server that dies is reported with its log instead of waiting
                // out the deadline.
                assertTrue("server ended early:\n" + read(log), server.isAlive());
                assertTrue("server not up in time:\n" + read(log), System.currentTimeMillis() < deadline);
                try (JMXConnector c = JMXConnectorFactory.connect(url)) {
                    MBeanServerConnection mbs = c.getMBeanServerConnection();
                    // registered by start() once the layers run
                    if (mbs.isRegistered(admin)) {
                        // Null params and signature mean an operation taking no arguments.
                        mbs.invoke(admin, "shutdown", null, null);
                        up = true;
                    }
                } catch (IOException notYet) {
                    // the JMX agent is not listening yet
                }
                if (!up) {
                    Thread.sleep(250);
                }
            }
            // waitFor returns false if the process is still alive after 20 s.
            assertTrue("server did not stop:\n" + read(log), server.waitFor(20, TimeUnit.SECONDS));
            String out = read(log);
            // The log is the assertion message, so a failure shows the server output.
            assertEquals(out, 0, server.exitValue());
            // These markers show that the start, the UDP layer's start event and the stop all
            // reached the log.
            assertTrue(out, out.contains("MDS_START"));
            assertTrue(out, out.contains("LAYER = UDP, EVENT = STARTED"));
            assertTrue(out, out.contains("MDS_STOP"));
        } finally {
            // Runs on every path; on a process that has already ended there is nothing to kill and
            // waitFor returns at once.
            server.destroyForcibly().waitFor();
            ServerProcess.delete(home);
        }
    }

    @Test
    public void startsWithAnEmptyLogLocation() throws Exception {
        Path home;
        try (DatagramSocket s = new DatagramSocket(0)) {
            home = ServerProcess.home("server-start", "UDP.receive.port=" + s.getLocalPort());
        }
        File log = home.resolve("server.log").toFile();
        // an empty log location is taken as unset, not as a reason to end the start
        Process server = ServerProcess.start(home, log, Arrays.asList("-DLogging.file.location="), "-simulator",
                "-notomcat");
        try {
            long deadline = System.currentTimeMillis() + 20000;
            // The whole log is read again on each pass; the test passes once the UDP start event
            // appears, and since the loop never stops the server, finally kills it.
            while (!read(log).contains("LAYER = UDP, EVENT = STARTED")) {
                assertTrue("server ended early:\n" + read(log), server.isAlive());
                assertTrue("server not up in time:\n" + read(log), System.currentTimeMillis() < deadline);
                Thread.sleep(250);
            }
        } finally {
            server.destroyForcibly().waitFor();
            ServerProcess.delete(home);
        }
    }

    private static String read(File f) throws IOException {
        // ISO-8859-1 maps every byte to one char, so any log bytes can be read without decoding
        // errors.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }
}
