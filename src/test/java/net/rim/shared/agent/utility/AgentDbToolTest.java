/*
 * Runs AgentDbTool as a separate command-line process against an embedded Derby database in a
 * temporary folder, then opens that database directly to check what was stored. Each run uses a
 * working folder that holds config/rimpublic.property, which names the driver and a relative
 * database URL. Because of that, the tool and the later check both use dir/agents. The tool's
 * prompts are answered from standard input, and the test looks for SUCCESSFUL or FAILED in the
 * combined output.
 */
package net.rim.shared.agent.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The agent database tool stores and deletes agent data on the JDBC service's database. */
public class AgentDbToolTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void agentDataIsAddedAndDeleted() throws Exception
    {
        File dir = tmp.getRoot();
        new File(dir, "config").mkdir();
        // The relative URL jdbc:derby:agents resolves against the tool's working folder, which run
        // sets to dir, so the direct check must open dir/agents.
        Files.write(new File(dir, "config/rimpublic.property").toPath(),
                ("Database.Driver=org.apache.derby.jdbc.EmbeddedDriver\nDatabase.URL=jdbc:derby:agents\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
        File plugin = tmp.newFile("Plugin.class");
        File cod = tmp.newFile("app.cod");
        Files.write(plugin.toPath(), new byte[] {1, 2, 3});
        Files.write(cod.toPath(), new byte[] {4, 5});

        // The input answers the tool's prompts in order and ends with !q.
        assertTrue(run(dir, "agent add", "com.example.Plugin\n" + plugin + "\ny\n!q\n").contains("SUCCESSFUL"));
        assertTrue(run(dir, "device add", "app\n" + cod + "\ny\n!q\n").contains("SUCCESSFUL"));
        // The same agent is deleted twice: the first delete succeeds and the second finds nothing,
        // so SUCCESSFUL must appear before FAILED.
        String deletes = run(dir, "agent delete", "com.example.Plugin\ny\ncom.example.Plugin\ny\n!q\n");
        assertTrue(deletes.indexOf("SUCCESSFUL") < deletes.indexOf("FAILED"));

        // Derby's log is sent into the temporary folder rather than the current directory.
        System.setProperty("derby.stream.error.file", new File(dir, "derby.log").getPath());
        Connection c = DriverManager.getConnection("jdbc:derby:" + new File(dir, "agents"));
        try
        {
            // Only the device row app remains, because the agent row was deleted. Its data reads
            // back as the .cod file's bytes {4, 5}, and its IsBase64 column reads 1.
            ResultSet rs = c.createStatement().executeQuery("SELECT AgentId, IsBase64, Data FROM AgentData");
            assertTrue(rs.next());
            assertEquals("app", rs.getString(1));
            assertEquals(1, rs.getInt(2));
            assertArrayEquals(new byte[] {4, 5}, rs.getBytes(3));
            assertFalse(rs.next());
        }
        finally
        {
            c.close();
        }
    }

    /** Runs the tool in its own process, as from the command line, and returns its output. */
    private static String run(File dir, String args, String input) throws Exception
    {
        // The child runs this JVM's java binary with the same class path, so it loads the same
        // classes as the test.
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), AgentDbTool.class.getName());
        // Arguments are split on single spaces, so no argument can contain a space.
        pb.command().addAll(Arrays.asList(args.split(" ")));
        // Standard error is merged into the output, so messages on either stream are searched and
        // only one pipe needs draining.
        Process p = pb.directory(dir).redirectErrorStream(true).start();
        OutputStream in = p.getOutputStream();
        in.write(input.getBytes(StandardCharsets.ISO_8859_1));
        // Closing the input gives the tool end-of-file after the scripted answers, so it cannot
        // block waiting for more.
        in.close();
        // The output is read to the end before waitFor, so the child cannot stall on a full pipe
        // while the test waits for it to exit.
        byte[] out = p.getInputStream().readAllBytes();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return new String(out, StandardCharsets.ISO_8859_1);
    }
}
