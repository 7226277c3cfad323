/*
 * Drives the IDE's -makefile batch mode in a child JVM against a small workspace built for each
 * test. setUp copies four .rc files from the test resources into a fresh home folder and writes a
 * workspace, a project and one Java source. ide() launches net.rim.ide.IDE with that home on the
 * class path and the workspace as working directory, waits for it to exit and returns its exit
 * code; the tests then read the files it left behind. Everything is skipped on a headless JVM.
 */
package net.rim.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The IDE's batch mode (-makefile): it loads a workspace and writes its makefile, dependency file
 * and the projects' .rapc files, then exits. It runs in its own process because it ends with
 * System.exit, and it needs a display because it still builds its main frame.
 */
public class IDEBatchTest
{
    /**
     * A new temporary folder per test holds the home, the workspace and ide.out, and is removed
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File _home;
    private File _ws;

    @Before
    public void setUp() throws IOException
    {
        // Assume turns a missing display into a skipped test rather than a failure, before any
        // files are made.
        Assume.assumeFalse("needs a display (run under xvfb-run)", GraphicsEnvironment.isHeadless());
        _home = tmp.newFolder("home");
        for (String rc : new String[] { "DefaultBuild.rc", "DefaultWindow.rc", "Runtime.rc", "InternalAPI.rc" })
        {
            // All four resources must be on the test class path; a missing one gives a null stream
            // and Files.copy fails.
            InputStream in = getClass().getResourceAsStream("/ide-home/" + rc);
            Files.copy(in, new File(_home, rc).toPath());
            in.close();
        }
        _ws = tmp.newFolder("ws");
        // The project's Title, Vendor, Version and source path are the values the makefile and
        // .rapc checks look for.
        write("hello.jdw", "## RIM Java Development Environment\n[Projects\nhello.jdp\n]\n");
        write("hello.jdp", "## RIM Java Development Environment\nType=0\nTitle=Hello\nVendor=Example\nVersion=1.2\n"
                           + "[Files\nsrc/hello/Hello.java\n]\n");
        write("src/hello/Hello.java", "package hello;\n\npublic class Hello\n{\n}\n");
    }

    /**
     * Creates parent folders first, so nested paths like src/hello work; text is written and read
     * as ISO-8859-1.
     */
    private void write(String name, String text) throws IOException
    {
        File f = new File(_ws, name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.close();
    }

    private String read(String name) throws IOException
    {
        return new String(Files.readAllBytes(new File(_ws, name).toPath()), StandardCharsets.ISO_8859_1);
    }

    /** Runs the IDE with its home in _home and the workspace folder as working directory. */
    private int ide(String... args) throws Exception
    {
        // The IDE takes its home from the IDE jar on the class path; the jar itself need not exist.
        String cp = new File(_home, "IDE.jar").getPath() + File.pathSeparator + System.getProperty("java.class.path");
        // The child uses the java executable of this JVM and this JVM's class path, with the
        // home's IDE.jar in front.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp, "net.rim.ide.IDE"));
        cmd.addAll(Arrays.asList(args));
        // Output and errors go together to ide.out in the temporary root, outside the workspace,
        // where missingWorkspaceIsReported reads them; a file target also keeps the child from
        // blocking on a full pipe.
        Process p = new ProcessBuilder(cmd).directory(_ws).redirectErrorStream(true)
            .redirectOutput(new File(tmp.getRoot(), "ide.out")).start();
        // A child still running after 180 seconds is killed and the test fails instead of waiting
        // forever.
        if (!p.waitFor(180, TimeUnit.SECONDS))
        {
            p.destroyForcibly();
            throw new AssertionError("the IDE did not exit");
        }
        return p.exitValue();
    }

    @Test
    public void makefileForWorkspace() throws Exception
    {
        // Exit code 0 means the batch run finished; the makefile and dependency file are named
        // after the workspace and the .rapc after the project.
        assertEquals(0, ide("-makefile", "hello.jdw"));

        String mak = read("hello.mak");
        assertTrue(mak, mak.startsWith("# "));
        // The expected text pins the continuation layout, including the different indents of the
        // all list and the sources list.
        assertTrue(mak, mak.contains("all: \\\n     hello.cod \\\n"));
        assertTrue(mak, mak.contains("hello_sources = \\\n    src/hello/Hello.java \\\n"));
        assertTrue(mak, mak.contains("hello.cod : $(hello_sources) $(hello_dependencies)\n"));
        assertTrue(mak, mak.contains(" codename=hello hello.rapc $(hello_sources)\n"));

        assertTrue(read("hello.dep").contains("hello.mak:\thello.jdp"));

        String rapc = read("hello.rapc");
        assertTrue(rapc, rapc.contains("MIDlet-Name: hello\n"));
        assertTrue(rapc, rapc.contains("MIDlet-Version: 1.2\n"));
        assertTrue(rapc, rapc.contains("MIDlet-Vendor: Example\n"));
    }

    @Test
    public void batchWithoutWorkspaceFails() throws Exception
    {
        // Without a workspace argument the IDE exits with 1 and writes no makefile.
        assertEquals(1, ide("-makefile"));
        assertFalse(new File(_ws, "hello.mak").exists());
    }

    @Test
    public void missingWorkspaceIsReported() throws Exception
    {
        // A named workspace that does not exist also gives exit code 1, with its name in the
        // message.
        assertEquals(1, ide("-makefile", "nosuch.jdw"));
        String out = new String(Files.readAllBytes(new File(tmp.getRoot(), "ide.out").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(out, out.contains("Workspace not found: nosuch.jdw"));
    }
}
