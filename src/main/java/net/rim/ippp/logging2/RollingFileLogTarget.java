/*
 * A file target whose start also launches a SocketLogger given an entry size limit, alongside the
 * file writer thread. Shorter constructors fill in file name, extension and level (default 4), and
 * every one passes the layout "mds" and 4 as the final argument, in the order LogManager uses for
 * FileLogTarget's timer. start chooses between a shared FileLogger and a per-file one according to
 * the MDSMode system property.
 */
package net.rim.ippp.logging2;

import java.io.IOException;

public class RollingFileLogTarget extends FileLogTarget
{
    private int sizeLimit;
    private SocketLogger rollover;

    public RollingFileLogTarget(int entrySizeLimit, String dirname, String filename)
        throws IOException
    {
        this(entrySizeLimit, dirname, filename, "log", 4);
    }

    public RollingFileLogTarget(int entrySizeLimit, String dirname, String filename, String extension)
        throws IOException
    {
        this(entrySizeLimit, dirname, filename, extension, 4);
    }

    public RollingFileLogTarget(int entrySizeLimit, String dirname, int level)
        throws IOException
    {
        // Here "log" becomes the file name and "mds" the extension.
        this(entrySizeLimit, dirname, "log", "mds", level);
    }

    public RollingFileLogTarget(int entrySizeLimit, String dirname, String filename, int level)
        throws IOException
    {
        this(entrySizeLimit, dirname, filename, "mds", level);
    }

    public RollingFileLogTarget(int entrySizeLimit, String dirname, String filename, String extension, int level)
        throws IOException
    {
        super(dirname, filename, extension, "mds", level, 4);
        sizeLimit = entrySizeLimit;
    }

    @Override
    public void start()
    {
        if (!isStarted())
        {
            worker = new Thread(this, "FileRemoteLogTarget");
            if ("BES".equals(System.getProperty("MDSMode")))
            {
                // In BES mode the shared logger instance is keyed only by this target and the
                // directory, so the file prefix and extension are not passed.
                fileLogger = FileLogger.getInstance(this, directory);
            }
            else
            {
                fileLogger = FileLoggerFactory.create(this, directory,
                    filePrefix + "." + fileExtension);
            }
            // The limit is copied in now, so setSizeLimit after start does not change this
            // SocketLogger.
            rollover = new SocketLogger(this, sizeLimit);
            // started is set before either thread starts, so the worker sees a started target.
            started = true;
            rollover.start();
            worker.start();
        }
    }

    public void setSizeLimit(int sizeLimit)
    {
        this.sizeLimit = sizeLimit;
    }

    public int getSizeLimit()
    {
        return this.sizeLimit;
    }
}
