/*
 * Runs an administrative command named by a plain string and returns a status text that starts
 * with the execution time and ends with a result part. "shutdown" reports success or failure from
 * the boolean returned by Shutdown.shutdown. "threaddump" collects thread counts, monitor
 * deadlocks and full stack traces from the platform ThreadMXBean. It writes them either to a
 * timestamped file in the logging directory, whose path getFileName supplies, or inline into the
 * response when no such path can be used. Any other command string returns only the time and an
 * empty result.
 */
package net.rim.application.ipproxyservice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.rim.ippp.app.base.core.data.admin.Command;

public class AdminCommand implements Command
{
    /**
     * Shared formatter for the 14-digit timestamp that getFileName puts at the start of each dump
     * file name, so dump files sort by creation time.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * The text holds only the inner "</p><p>" separator, so the caller supplies the outer
     * paragraph tags; comparison is exact and case-sensitive, so "ThreadDump" falls through to the
     * plain header.
     */
    public static String execute(String xmlCommand)
    {
        StringBuilder response = new StringBuilder();
        response.append("time of execution: ");
        response.append(new Date().toString());
        response.append("</p><p>result: ");

        if("shutdown".equals(xmlCommand))
        {
            response.append(Shutdown.shutdown()?"success":"failure");
            return response.toString();
        }

        if("threaddump".equals(xmlCommand))
        {
            // asFileName records where the dump goes: it becomes false whenever output falls back
            // to a StringWriter. That choice decides whether the text is wrapped in pre tags and
            // whether the dump itself or just "success" is appended.
            boolean asFileName = true;
            String fileName = getFileName("ThreadDump");
            Writer writer;
            if (fileName != null)
            {
                try
                {
                    writer = new PrintWriter(fileName);
                }
                catch(FileNotFoundException e)
                {
                    // The logging directory exists but the file could not be opened, so the dump
                    // is returned inline instead of being lost.
                    asFileName = false;
                    writer = new StringWriter();
                }
            }
            else
            {
                asFileName = false;
                writer = new StringWriter();
            }

            try
            {
                // The pre tags are written only for inline output, so tabs and line breaks survive
                // when the text is shown as HTML, while the file stays plain text.
                if(!asFileName)
                {
                    writer.write("<pre>");
                }

                ThreadMXBean tBean = ManagementFactory.getThreadMXBean();
                writer.write("Number of Threads: " + tBean.getThreadCount());
                writer.write('\n');
                writer.write("Peak Number of Threads: " + tBean.getPeakThreadCount());
                writer.write('\n');

                writer.write("Number of Daemon Threads: " + tBean.getDaemonThreadCount());
                writer.write('\n');
                writer.write("Number of Threads Started: " + tBean.getTotalStartedThreadCount());
                writer.write('\n');


                // Returns null rather than an empty array when no thread is deadlocked on a
                // monitor, hence both checks below.
                long[] deadlockedIds = tBean.findMonitorDeadlockedThreads();
                writer.write("Threads deadlocked (id): ");

                if(deadlockedIds != null && deadlockedIds.length != 0)
                {
                    for(long l : deadlockedIds)
                    {
                        writer.write(' ');
                        writer.write(Long.toString(l));
                    }
                }
                else
                {
                    writer.write("none");
                }

                writer.write("\n\nThread details: name, id, state, lock name, stack trace\n");
                writer.write("-------------------------------------------------------\n");
                // A depth of Integer.MAX_VALUE asks for complete stack traces; an entry is null
                // for a thread that ended after the id list was taken, and the loop skips it.
                ThreadInfo[] tInfo = tBean.getThreadInfo(tBean.getAllThreadIds(), Integer.MAX_VALUE);
                for(ThreadInfo info : tInfo)
                {
                    if(info == null)
                    {
                        continue;
                    }
                    writer.write(info.toString());
                    long id = info.getLockOwnerId();
                    String lockName = info.getLockOwnerName();
                    // The owner id is -1 when the thread is not blocked on a lock held by another
                    // thread, so these lines appear only for blocked threads.
                    if(id != -1)
                    {
                        writer.write("\nLock owner id:");
                        writer.write(Long.toString(id));
                    }

                    if(lockName != null)
                    {
                        writer.write(" Lock owner name:");
                        writer.write(lockName);
                    }

                    writer.write('\n');
                    StackTraceElement[] stElements = info.getStackTrace();
                    for(StackTraceElement stElement : stElements)
                    {
                        writer.write('\t');
                        writer.write(stElement.toString());
                        writer.write('\n');
                    }
                    writer.write('\n');
                }

                if(!asFileName)
                {
                    writer.write("</pre>");
                }

                // For a file dump the response says only "success" and does not include the file
                // path.
                if(asFileName)
                {
                    response.append("success");
                }
                else
                {
                    response.append(writer.toString());
                }
            }
            catch(IOException e)
            {
                // nothing is appended to the result on a write failure
            }
            finally
            {
                try
                {
                    writer.flush();
                    writer.close();
                }
                catch(IOException e1)
                {
                    // just close it
                }
            }
        }

        return response.toString();
    }

    private static String getFileName(String fileName)
    {
        // Builds "<logging dir><separator><yyyyMMddHHmmss>_<MDSName>_<fileName>.txt", for example
        // "logs/<timestamp>_<MDSName>_ThreadDump.txt" with "logs" as the fallback location.
        RimPublicProperties properties = RimPublicProperties.getInstance();
        String mdsName = properties.getProperty("MDSName");
        String loggingFilePath = properties.getProperty("Logging.file.location", "logs", true);

        File baseDirectory = new File(loggingFilePath);
        // Returns null when the location is missing or is not a directory; execute then writes the
        // dump inline.
        if(baseDirectory.isDirectory())
        {
            StringBuilder sb = new StringBuilder(32);
            sb.append(loggingFilePath);
            sb.append(File.separatorChar);
            sb.append(dateFormat.format(new Date()));
            sb.append('_');
            sb.append(mdsName);
            sb.append("_");
            sb.append(fileName);
            sb.append(".txt");

            return sb.toString();
        }
        return null;
    }
}
