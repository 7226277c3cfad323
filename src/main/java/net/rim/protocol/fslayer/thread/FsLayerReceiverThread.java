/*
 * Polls a shared directory and turns each file addressed to the gateway number into a packet for
 * the higher layer. initialize reads the directory from the FS.sourceDir property, creates the
 * directory and two empty marker files, and binds the first higher-layer pipe as the delivery
 * target. run loops until the layer signals stop. On each pass it lists the directory, deletes
 * files for the register number, and waits up to a second when nothing matches. Otherwise it
 * renames each match to a temporary name, reads it whole, deletes it and passes the bytes upward
 * through FsLayerPacket.execute.
 */
package net.rim.protocol.fslayer.thread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import net.rim.protocol.fslayer.FsLayerSharedData;
import net.rim.protocol.fslayer.environment.FsLayerPacketBeingReceivedEnvironment;
import net.rim.protocol.fslayer.logging.FsLayerLogConstants;
import net.rim.protocol.fslayer.logging.FsLayerLogger;
import net.rim.protocol.fslayer.packet.FsLayerPacket;
import net.rim.service.ServicePipes;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class FsLayerReceiverThread extends Thread
{

    private int datagramSize;
    /**
     * Length in milliseconds of the idle wait between directory scans that find nothing.
     */
    private static final int PERIOD = 1000;
    private FsLayerPacketBeingReceivedEnvironment environment;
    private String sourceDir;
    /**
     * A log buffer reused for every received packet; it is reset after each use so entries do not
     * pile up.
     */
    private PaneLogAttribute DATAGRAM;
    private PaneLogAttribute paneLogAttribute = new PaneLogAttribute();

    private static final String DEFAULT_SOURCE_DIR = "mobitex_simulator";
    private static final String GATEWAY_MAN = "00123456";
    private static final String REGISTER_MAN = "00101386";
    /**
     * Matched as a substring, so names such as "00123456.s0" through "00123456.s9" all qualify.
     */
    private static final String FILE_NAME_TO_LOOK_FOR = GATEWAY_MAN + ".s";
    private static final String TEMP_NAME = ".temp";

    public FsLayerReceiverThread()
    {
        initialize();
    }

    public FsLayerReceiverThread(Runnable target)
    {
        super(target);
        initialize();
    }

    public FsLayerReceiverThread(Runnable target, String name)
    {
        super(target, name);
        initialize();
    }

    public FsLayerReceiverThread(String name)
    {
        super(name);
        initialize();
    }

    public FsLayerReceiverThread(ThreadGroup group, Runnable target)
    {
        super(group, target);
        initialize();
    }

    public FsLayerReceiverThread(ThreadGroup group, Runnable target, String name)
    {
        super(group, target, name);
        initialize();
    }

    public FsLayerReceiverThread(ThreadGroup group, String name)
    {
        super(group, name);
        initialize();
    }

    private String getSourceDir()
    {
        return sourceDir;
    }

    public void initialize()
    {
        DATAGRAM = new PaneLogAttribute();
        // The default is a relative path, so it resolves against the process working directory.
        setSourceDir(FsLayerSharedData.getService().getProperties().getProperty("FS.sourceDir", DEFAULT_SOURCE_DIR));

        /* creates folder mobitex_simulator if it does not already exist */
        File source = new File(getSourceDir());
        // Does nothing harmful if the directory already exists.
        source.mkdirs();

        /* creates a pseudo register man file */
        File registerFile = new File(getSourceDir() + File.separator + REGISTER_MAN + ".man");

        try
        {
            // createNewFile leaves an existing file untouched. A failure is only logged, and
            // initialization goes on.
            registerFile.createNewFile();
        }
        catch (IOException ex)
        {
            FsLayerLogger.logStackTraceOfThrowable(ex);
        }

        /* create a pseudo gateway man file */
        File gatewayFile = new File(getSourceDir() + File.separator + GATEWAY_MAN + ".man");

        try
        {
            gatewayFile.createNewFile();
        }
        catch (IOException ex)
        {
            FsLayerLogger.logStackTraceOfThrowable(ex);
        }

        // Only the first pipe in the list is used. If the list is empty, environment stays null,
        // and execute then drops every packet through its type check.
        Enumeration enumeration = FsLayerSharedData.getHigherLayersServicePipesList().elements();

        //environment is initialized with higher layer pipes
        if (enumeration.hasMoreElements())
        {
            ServicePipes servicePipes = (ServicePipes) enumeration.nextElement();
            environment = new FsLayerPacketBeingReceivedEnvironment();
            environment.setFsHigherLayerPacketsOutputStream(servicePipes.getServiceToServiceFilterOutputStream());
        }
    }

    public void run()
    {
        String[] inFiles = null;

        File sourceDirectory = new File(getSourceDir());

        FsLayerLogger.logThreadStatus(this.getName(), FsLayerLogConstants.Value_Started);

        while (!FsLayerSharedData.isLayerStopping())
        {
            /* checks for the file 00123456 */
            try
            {
                inFiles = sourceDirectory.list();
            }
            catch (SecurityException securityException)
            {
                inFiles = null;
            }

            ArrayList fileNames = new ArrayList();

            for (int i = 0; i < inFiles.length; i++)
            {
                // Example: "00123456.s4" is queued. "00123456.s4.temp" is skipped because it is a
                // file being written or claimed. "00101386.s0" falls through to the branch below.
                if (inFiles[i].indexOf(FILE_NAME_TO_LOOK_FOR) != -1 && inFiles[i].indexOf(TEMP_NAME) == -1)
                {
                    fileNames.add(inFiles[i]);
                }
                else if (inFiles[i].indexOf(REGISTER_MAN + ".s") != -1)
                {
                    // Files for the register number are removed unread, so they never reach the
                    // higher layer.
                    File fileToDel = new File(getSourceDir() + File.separator + inFiles[i]);
                    fileToDel.delete();
                }
            }

            inFiles = (String[]) fileNames.toArray(new String[0]);

            if (inFiles.length == 0)
            {
                try
                {
                    // wait needs this thread's monitor. It returns after PERIOD ms, or earlier if
                    // notified.
                    synchronized (this)
                    {
                        wait(PERIOD);
                    }
                }
                catch (InterruptedException throwable3)
                {
                    // Sets the interrupt flag again after InterruptedException has cleared it.
                    interrupt();
                }
            }

            for (int j = 0; j < inFiles.length; j++)
            {
                File inputFile = new File(getSourceDir() + File.separator + inFiles[j]);

                // A file may have been removed or replaced since the listing was taken.
                if (inputFile.isDirectory() || !inputFile.exists())
                {
                    continue;
                }

                File tempFile = new File(getSourceDir() + File.separator + inFiles[j] + TEMP_NAME);
                // Renaming to ".temp" claims the file: the name filter above skips it on later
                // scans while it is read.
                inputFile.renameTo(tempFile);

                FileInputStream fileInputStream = null;

                try
                {
                    fileInputStream = new FileInputStream(tempFile);
                }
                catch (FileNotFoundException fileNotFoundException)
                {
                    FsLayerLogger.logStackTraceOfThrowable(fileNotFoundException);
                    // break leaves the rest of this batch for the next scan of the directory.
                    break;
                }

                // The buffer is sized to the file's length at this moment and filled by one read
                // call.
                byte[] payLoad = new byte[(int) tempFile.length()];

                try
                {
                    fileInputStream.read(payLoad);
                }
                catch (IOException ioException)
                {
                    FsLayerLogger.logStackTraceOfThrowable(ioException);
                    break;
                }

                //creates fsLayerPacket object from input payload

                FsLayerPacket packet = new FsLayerPacket(payLoad);

                try
                {
                    if (fileInputStream != null)
                    {
                        fileInputStream.close();
                    }
                }
                catch (IOException ex1)
                {
                    FsLayerLogger.logStackTraceOfThrowable(ex1);
                }

                // The temp file is deleted once its bytes are in memory and the stream is closed.
                tempFile.delete();

                if (FsLayerSharedData.isLoggingOn())
                {
                    // Received packets never get a destination address, so the log shows
                    // Destination "Empty" next to the payload size.
                    packet.appendLogAttributes(DATAGRAM);
                    FsLayerLogger.log(DATAGRAM.toString());
                    DATAGRAM.reset();
                }

                // Delivers the packet to the higher-layer stream bound in initialize. Clearing the
                // locals afterwards drops the references before the next file.
                packet.execute(environment);
                packet = null;
                payLoad = null;
            }
        }

        // Logged once, after the stop flag ends the polling loop.
        FsLayerLogger.logThreadStatus(this.getName(), FsLayerLogConstants.Value_Stopped);
    }

    private void setSourceDir(String sourceDir)
    {
        this.sourceDir = sourceDir;
    }
}
