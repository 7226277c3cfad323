/*
 * Starts the LOG service with a file target in a temporary folder and checks two things: every
 * logging entry point reaches the file, and lines above the configured level are dropped. The file
 * target flushes on the default2 job pool, so that pool starts before the service and stops only
 * after log.stop. Logging.file.location goes into the shared RimPublicProperties, while level,
 * name and timer go to the factory. A second test checks that a verbose DelayedJobPool still
 * returns a scheduled Callable's result.
 */
package net.rim.shared.service.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.rim.application.ipproxyservice.MDSType;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.logging2.LogTarget2;
import net.rim.utility.jobpool.DelayedJobPool;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The LOG service the broker publishes writes its file target. */
public class LogServiceTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The text of every file in the folder is joined, so the checks hold however the target names
     * or splits its files. listFiles returns null when the folder cannot be listed, and the loop
     * then adds nothing.
     */
    private static String readAll(File dir) throws Exception
    {
        StringBuilder text = new StringBuilder();
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
        {
            text.append(new String(Files.readAllBytes(files[i].toPath()), "UTF-8"));
        }
        return text.toString();
    }

    @Test
    public void fileTargetGetsTheLinesOfEveryCallerForm() throws Exception
    {
        MDSType.setType(MDSType.MDSCS); // as the start does before the services
        File dir = tmp.newFolder("logs");
        RimPublicProperties.getInstance().setProperty("Logging.file.location", dir.getPath());
        Properties p = new Properties();
        // With level 3, calls at levels 1 to 3 are written and level 4 is dropped, as checked near
        // the end.
        p.setProperty("Logging.file.log.level", "3");
        p.setProperty("Logging.file.name", "unit");
        p.setProperty("Logging.timer", "50");

        DelayedJobPool.getDefault2().start(); // as the start does; the file target flushes on it
        try
        {
            LogService log = (LogService) new LogServiceFactory(p).createManagedObject();
            log.start();
            log.logObject(3, "line from the 028 callers");
            // The message holds a CRLF, and its second line must still reach the file.
            log.logObject(3, "first of two lines\r\nsecond of two lines");
            log.log(2, "line from the layer loggers", null);
            ((LogTarget2) log).log(1, "line from the renamed callers");
            log.log(4, "debug line above the level");
            log.log(2, "line with a trace", new IllegalStateException("cause in the trace"));
            // The files are read only after stop, when the service is done writing.
            log.stop();
        }
        finally
        {
            // The pool is stopped in finally, so a failing start does not leave it running for
            // later tests.
            DelayedJobPool.getDefault2().stop();
        }

        String text = readAll(dir);
        assertTrue(text, text.contains("line from the 028 callers"));
        assertTrue(text, text.contains("line from the layer loggers"));
        assertTrue(text, text.contains("line from the renamed callers"));
        assertTrue(text, text.contains("second of two lines"));
        assertFalse(text, text.contains("debug line above the level"));
        // the stack trace of a logged exception follows its line, whatever the platform's line end
        assertTrue(text, text.contains("IllegalStateException: cause in the trace"));
    }

    @Test(timeout = 10000)
    public void aJobScheduledOnAVerbosePoolReturnsItsResult() throws Exception
    {
        DelayedJobPool pool = new DelayedJobPool("T");
        pool.setVerbose(true); // verbose pools wrap each scheduled job to log its start and finish
        pool.start();
        try
        {
            ScheduledFuture done = pool.getExecutor().schedule(new Callable() {
                public Object call() { return "ok"; }
            }, 10, TimeUnit.MILLISECONDS);
            // The two-second wait fails the test instead of hanging if the wrapped job never
            // completes.
            assertEquals("ok", done.get(2, TimeUnit.SECONDS));
            // A completed future refuses cancellation and returns false, which shows the verbose
            // wrapper passes on the finished state.
            assertFalse(done.cancel(false)); // a finished job can no longer be cancelled
        }
        finally
        {
            pool.stop();
        }
    }
}
