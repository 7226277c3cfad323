/*
 * Takes packets from one higher-layer pipe and writes each payload into the shared directory as a
 * file named after the destination number. initialize must run before start: it reads FS.sourceDir
 * and selects the pipe registered under the given layer id. run writes each payload under a
 * temporary name and pads the decimal destination to eight digits. It then waits up to ten seconds
 * for an earlier file with the same final name to disappear before renaming the new file into
 * place. A counter that cycles from 0 to 9 forms the ".s" suffix.
 */
package net.rim.protocol.fslayer.thread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.protocol.fslayer.FsLayerSharedData;
import net.rim.protocol.fslayer.logging.FsLayerLogConstants;
import net.rim.protocol.fslayer.logging.FsLayerLogger;
import net.rim.protocol.fslayer.packet.FsLayerPacket;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class FsLayerSenderThread extends Thread
{

    private static final String TEMP_NAME = ".temp";
    private static final String DEFAULT_SOURCE_DIR = "mobitex_simulator";

    private String layerId;
    private String sourceDir;
    private PaneLogAttribute DATAGRAM;
    private ServicePipes higherServicePipes;

    public FsLayerSenderThread()
    {
    };

    public FsLayerSenderThread(Runnable target)
    {
        super(target);
    }

    public FsLayerSenderThread(Runnable target, String name)
    {
        super(target, name);
    }

    public FsLayerSenderThread(String name)
    {
        super(name);
    }

    public FsLayerSenderThread(ThreadGroup group, Runnable target)
    {
        super(group, target);
    }

    public FsLayerSenderThread(ThreadGroup group, Runnable target, String name)
    {
        super(group, target, name);
    }

    public FsLayerSenderThread(ThreadGroup group, String name)
    {
        super(group, name);
    }

    private ServicePipes getHigherServicePipes()
    {
        return higherServicePipes;
    }

    private String getLayerId()
    {
        return layerId;
    }

    private String getSourceDir()
    {
        return sourceDir;
    }

    public void initialize(String layerId) throws Throwable
    {
        DATAGRAM = new PaneLogAttribute();
        setSourceDir(FsLayerSharedData.getService().getProperties().getProperty("FS.sourceDir", DEFAULT_SOURCE_DIR));
        setLayerId(layerId);

        // Looks up the pipe by layer id. An id with no registered pipe leaves this null, and run
        // cannot start reading without it.
        setHigherServicePipes((ServicePipes) FsLayerSharedData.getHigherLayersServicePipesList().get(getLayerId()));
    }

    //reads packet from inputstream and writes it to a file with original payload
    public void run()
    {
        int i = 0;
        FileOutputStream fileOutputStream = null;
        // The input stream is fetched once and reused for every packet.
        ServiceToServiceFilterInputStream serviceToServiceFilterInputStream = getHigherServicePipes().getServicetoServiceFilterInputStream();
        FsLayerPacket packet = null;
        String destination = null;
        byte buff[] = null;
        int iDestinationNumber = 0;
        FsLayerLogger.logThreadStatus(this.getName(), FsLayerLogConstants.Value_Started);

        while (!FsLayerSharedData.isLayerStopping())
        {
            try
            {
                // The cast requires that the pipe carry FsLayerPacket objects; anything else lands
                // in the Throwable handler below.
                packet = (FsLayerPacket) serviceToServiceFilterInputStream.readPacket();

                if (FsLayerSharedData.isLoggingOn())
                {
                    packet.appendLogAttributes(DATAGRAM);
                    FsLayerLogger.log(DATAGRAM.toString());
                    DATAGRAM.reset();
                }
            }
            catch (InterruptedIOException interruptedIOException)
            {
                // Sets the interrupt flag again and goes back to the loop test so a stop request
                // is noticed.
                interrupt();
                continue;
            }
            catch (Throwable throwable)
            {
                FsLayerLogger.logStackTraceOfThrowable(throwable);
                // Any other read failure is logged and skipped, and the loop waits for the next
                // packet.
                continue;
            }

            buff = packet.getDestinationAddress();
            // Reads the first three address bytes as an unsigned big-endian number, so the address
            // must hold at least three bytes. Example: {0x00, 0x1E, 0x2B} gives 30*256 + 43 =
            // 7723.
            iDestinationNumber = ((buff[0] & 0xFF) << 16) + ((buff[1] & 0xFF) << 8) + ((buff[2] & 0xFF) << 0);
            destination = Integer.toString(iDestinationNumber);

            // The temp name uses the unpadded number, for example "7723.s0.temp". The receiver's
            // name filter skips any name containing ".temp".
            File outputFile = new File(getSourceDir() + File.separator + destination + ".s" + i + TEMP_NAME);
            FsLayerLogger.log("Sending packet to " + outputFile.getName());

            try
            {
                fileOutputStream = new FileOutputStream(outputFile);
                // Writes exactly the payload's length from offset 0.
                fileOutputStream.write(packet.getPayLoad(), 0, packet.getPayLoadSize().intValue());
                fileOutputStream.close();
            }
            catch (IOException ioException)
            {
                FsLayerLogger.logStackTraceOfThrowable(ioException);
                // On a write failure the packet is dropped and the suffix counter is not advanced.
                continue;
            }

            // Example: "7723" has four digits, so four zeros are added to give "00007723". Three
            // bytes can reach at most 16777215, so the number is never longer than eight digits.
            int size = destination.length();

            if (size < 8)
            {
                for (int numberOf_zeroes = 8 - size; numberOf_zeroes > 0; numberOf_zeroes--)
                {
                    destination = "0" + destination;
                }
            }

            File destinationFile = new File(getSourceDir() + File.separator + destination + ".s" + i);

            //checks for a situation which might lead to a file system deadlock.
            int maxWaitPeriod = 10 * 1000;
            int iWaited = 0;

            // Checks every 500 ms and gives up after 10000 ms, so the loop sleeps at most 20
            // times. A file that still exists has not yet been claimed by the reader.
            while (destinationFile.exists() && iWaited < maxWaitPeriod)
            {
                try
                {
                    sleep(500);
                    iWaited += 500;
                }
                catch (InterruptedException interruptedException)
                {
                    // An interrupted sleep is printed and is not added to iWaited.
                    interruptedException.printStackTrace();
                }
            }

            // Retries every 50 ms until the rename succeeds; there is no limit. A file still left
            // under the final name is removed so the rename can replace it.
            while (!outputFile.renameTo(destinationFile))
            {
                destinationFile.delete();
                try
                {
                    sleep(50);
                }
                catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }
            }

            // The counter wraps from 9 back to 0, so suffixes repeat every ten packets.
            i = i + 1;
            i = i % 10;
            packet = null;

            //if i is an even number we wait for half a sec
            if (i%2 == 0)
            {
                try
                {
                    sleep(500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

        }
        FsLayerLogger.logThreadStatus(this.getName(), FsLayerLogConstants.Value_Stopped);
    }

    private void setHigherServicePipes(ServicePipes higherServicePipes)
    {
        this.higherServicePipes = higherServicePipes;
    }

    public void setLayerId(String layerId)
    {
        this.layerId = layerId;
    }

    private void setSourceDir(String sourceDir)
    {
        this.sourceDir = sourceDir;
    }
}
