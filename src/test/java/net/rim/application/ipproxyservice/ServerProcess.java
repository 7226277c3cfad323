/*
 * Test helpers that run the server as a separate process. home builds a temporary working folder
 * with a copy of config/ and appended settings, start launches the main class there through
 * javaCommand with its output in a log file, and stop and delete undo both. managementDatabase
 * prepares the embedded Derby database before a server opens it, relay runs the relay simulator on
 * a background thread, whenUp retries a first exchange while the server starts, and reply answers
 * requests on a test HTTP server. Callers make the folder before starting the server and stop the
 * server before deleting the folder.
 */
package net.rim.application.ipproxyservice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.apache.derby.tools.ij;

import com.sun.net.httpserver.HttpExchange;

import standin.relay.RelaySimulator;

/**
 * The server as the tests run it: from its main class in a JVM of its own, with the test JVM's
 * options (the module flags of the build) and class path, in a folder of its own holding a copy of
 * config/, so that other servers on this machine keep their ports.
 */
public final class ServerProcess {

    private ServerProcess() {
    }

    /**
     * A new temporary folder holding a copy of config/ whose rimpublic.property ends with the given
     * settings (lines of key=value).
     */
    public static Path home(String prefix, String settings) throws IOException {
        // The prefix only starts the folder name; a unique suffix is added, so repeated or
        // parallel runs get different folders.
        Path home = Files.createTempDirectory(prefix);
        Path config = Files.createDirectory(home.resolve("config"));
        // config is resolved against the test JVM's working directory; Files.list is not recursive
        // and copying a directory makes it empty, so subfolders of config/ arrive without their
        // contents.
        try (Stream<Path> files = Files.list(Paths.get("config"))) {
            // The cast turns the stream's iterator into an Iterable so the for loop can consume it
            // inside the try that closes the stream.
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, config.resolve(f.getFileName()));
            }
        }
        // The leading newline ends the file's last line if it had no trailing newline, so the
        // first setting starts a line of its own; for example settings "a=1" are appended as
        // "\na=1\n".
        Files.write(config.resolve("rimpublic.property"), ("\n" + settings + "\n").getBytes(StandardCharsets.ISO_8859_1),
                    StandardOpenOption.APPEND);
        return home;
    }

    /**
     * Starts the server in the folder with the given JVM options and program arguments, its output
     * going to the log.
     */
    public static Process start(Path folder, File log, List<String> options, String... args) throws IOException {
        List<String> command = javaCommand(options, "net.rim.application.ipproxyservice.IPProxyServiceApplication", args);
        // Errors are merged into the output and both go to the log file, replacing its earlier
        // contents; the working directory is the folder, so the server finds the copied config/
        // there.
        return new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).redirectOutput(log)
            .start();
    }

    /**
     * The command that runs the main class in a JVM of its own with this JVM's options and class
     * path, the given JVM options and the program arguments.
     */
    public static List<String> javaCommand(List<String> options, String mainClass, String... args) {
        List<String> command = new ArrayList<String>();
        // The java binary of the running JVM, so the server runs on the same Java installation as
        // the tests.
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // The test JVM's own options come first and the caller's options after them.
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(options);
        // The class path must come before the main class; everything after mainClass goes to the
        // program, not to the JVM.
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(Arrays.asList(args));
        return command;
    }

    /**
     * A relay stand-in between the server's SRP link (TCP srpPort) and the devices (UDP relayPort),
     * sharing the key with the server, run on a daemon thread until it is closed.
     */
    public static RelaySimulator relay(int srpPort, int relayPort, String key) throws IOException {
        RelaySimulator relay = new RelaySimulator(srpPort, relayPort, key);
        // run blocks on this thread; an IOException ends the thread without leaving any trace.
        Thread t = new Thread(() -> {
            try {
                relay.run();
            } catch (IOException e) {
                // closed
            }
        });
        // Daemon, so a relay left open cannot keep the test JVM from exiting.
        t.setDaemon(true);
        t.start();
        return relay;
    }

    /**
     * Makes the management database in the folder db (embedded Derby) from config/managementdb.sql
     * as the README loads it, runs the given statements (the rows: each a statement with ? for its
     * values, then the values) and shuts the database down, so that a server may open it.
     */
    public static void managementDatabase(Path db, Object[]... rows) throws Exception {
        // An absolute path, so Derby does not resolve the name against its system home or the
        // working directory.
        String url = "jdbc:derby:" + db.toAbsolutePath();
        // create=true makes the database if it is missing; this connection is closed before the
        // shutdown below.
        try (Connection c = DriverManager.getConnection(url + ";create=true")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // runScript returns the number of errors seen in the script; any error throws with
            // ij's output as the message.
            if (ij.runScript(c, Files.newInputStream(Paths.get("config", "managementdb.sql")), "UTF-8", out, "UTF-8") != 0) {
                throw new SQLException(out.toString("UTF-8"));
            }
            for (Object[] row : rows) {
                // row[0] is the SQL and row[1] onward bind to parameters 1 onward, e.g. {"INSERT
                // INTO t VALUES (?, ?)", 7, "x"} sets 7 then "x".
                try (PreparedStatement s = c.prepareStatement((String) row[0])) {
                    for (int i = 1; i < row.length; i++) {
                        s.setObject(i, row[i]);
                    }
                    s.executeUpdate();
                }
            }
        }
        try {
            // Shutting the database down releases it so the server process can open it.
            DriverManager.getConnection(url + ";shutdown=true");
        } catch (SQLException shutDown) {
            // Derby reports a shutdown as an exception
        }
    }

    /** Ends the server, by force when it has not ended 10 s after being asked to. */
    public static void stop(Process server) throws InterruptedException {
        // destroy requests termination; if the process is still alive after ten seconds
        // destroyForcibly ends it and the second wait has no limit.
        server.destroy();
        if (!server.waitFor(10, TimeUnit.SECONDS)) {
            server.destroyForcibly().waitFor();
        }
    }

    /** A first exchange with a server still starting: tried again while it times out, for two minutes. */
    public static <T> T whenUp(Callable<T> exchange) throws Exception {
        // Only SocketTimeoutException is retried, with no pause between tries; any other
        // exception, such as a refused connection, ends the wait at once. The deadline is checked
        // only after a failed try, so a try that times out after 130 s rethrows.
        long deadline = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                return exchange.call();
            } catch (SocketTimeoutException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e; // the server did not come up
                }
            }
        }
    }

    /** Deletes the folder and all it holds. */
    public static void delete(Path folder) throws IOException {
        try (Stream<Path> files = Files.walk(folder)) {
            // Reverse order puts each child path before its parent, so files go before the folders
            // holding them; File.delete reports failures only by a return value that is ignored
            // here.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /** Answers a request to a test web server (com.sun.net.httpserver) with 200, the type and the body. */
    public static void reply(HttpExchange x, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        // The length is the body size; a length of 0, as for an empty body, makes HttpServer use
        // chunked encoding instead of a fixed length.
        x.sendResponseHeaders(200, body.length);
        // Closing the body stream completes the exchange.
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
