/*
 * Holds one device connection's identity (an identification string and a numeric id), its raw
 * input and output streams, and per-connection timeout and priority settings. The DataInputStream
 * and DataOutputStream wrappers are built once in the constructor. The timeout reaches the input
 * side only when getDataInputStream is called, and only if that stream is a
 * VectorPipedInputStream. sendIOException sends errors back toward the device. With a
 * VectorPipedOutputStream, an EOFException closes the stream and any other IOException is written
 * into it as a DeviceIOException. With any other output stream, only EOFException has an effect.
 */
package net.rim.protocol.iplayer.device;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.iplayer.device.exception.DeviceIOException;
import net.rim.utility.streaming.VectorPipedInputStream;
import net.rim.utility.streaming.VectorPipedOutputStream;

/**
 * A class used to retain a devices connection id and the
 * stream associated with the connection from the device
 */
public class DeviceConnection implements DeviceConnectionInterface
{
    private InputStream inputStream;
    private OutputStream outputStream;
    private DataInputStream dataInputStream;
    private DataOutputStream dataOutputStream;
    private String deviceIdentificationString;
    private int deviceConnectionId;
    /**
     * Starts at 0 until setTimeOut is called, and is read by getDataInputStream.
     */
    private long timeOut = 0;
    private boolean priority;

    /**
     * Creates a connection wrapping the given device streams.
     */
    public DeviceConnection(String deviceIdentificationString, int deviceConnectionId, InputStream in, OutputStream out)
    {
        this.deviceIdentificationString = deviceIdentificationString;
        this.deviceConnectionId = deviceConnectionId;
        this.inputStream = in;
        // The data wrappers are created once here, so the getters always return the same wrapper
        // objects over the same streams.
        this.dataInputStream = new DataInputStream(this.inputStream);
        this.outputStream = out;
        this.dataOutputStream = new DataOutputStream(this.outputStream);
    }

    public void close() throws IOException
    {
        // Only the output side is closed; the input stream is not closed here.
        outputStream.close();
    }

    public DataInputStream getDataInputStream()
    {
        // The timeout is copied on every call, so a setTimeOut reaches the input stream only at
        // the next call to this getter; other InputStream types never see it.
        if (inputStream != null && inputStream instanceof VectorPipedInputStream)
            ((VectorPipedInputStream)inputStream).setTimeOut(this.getTimeOut());
        return dataInputStream;
    }

    public DataOutputStream getDataOutputStream()
    {
        return dataOutputStream;
    }
    
    public int getDeviceConnectionId()
    {
        return deviceConnectionId;
    }

    public String getDeviceIdentificationString()
    {
        return deviceIdentificationString;
    }

    public long getTimeOut()
    {
        return timeOut;
    }
    
    /**
     * Send an IOException to the device
     * This method is tightly coupled with a VectorPipedOutputStream that handles
     * DeviceIOExceptions. If the layer implementing the stream doesn't handle
     * DeviceIOExceptions, it will handle the IOException in a standard way.
     */
    public void sendIOException(IOException ioex) throws IOException
    {
        // With nothing to report, or nowhere to report it, the method returns silently.
        if (ioex == null || outputStream == null)
            return;    

        if (outputStream instanceof VectorPipedOutputStream)
        {
            VectorPipedOutputStream vpos = (VectorPipedOutputStream)outputStream;
                
            // End of stream is signalled by closing the pipe rather than by writing an error
            // object into it.
            if (ioex instanceof EOFException) // Shutdown the stream
            {
                vpos.close();
            }
            else
            {
                DeviceIOException dioex = null;
                    
                if (ioex instanceof DeviceIOException) // Pass a DeviceIOException as is
                {
                    dioex = (DeviceIOException)ioex;
                }
                else // Convert an IOException to a DeviceIOException
                {
                    // 127 is the same value as DeviceIOException.GENERAL_EXCEPTION, so converted
                    // exceptions count as permanent by isPermanent; only the message of the
                    // original exception is carried over.
                    dioex = new DeviceIOException((byte) 127, ioex.getMessage());
                }
                    
                // Once the pipe is closed the write is skipped and the exception is dropped
                // without notice.
                if (!vpos.isClosed())
                {
                    vpos.write(dioex);
                }
            }
        }
        else
        {
            // A plain stream cannot carry an error object, so EOFException closes it and every
            // other exception is ignored.
            if (ioex instanceof EOFException) // Shutdown the stream
            {
                outputStream.close();
            }
        }
    }

    /**
     * @param timeOut The timeOut to set.
     */
    public void setTimeOut(long timeOut)
    {
        // Not applied immediately; the value is pushed to the input stream by getDataInputStream.
        this.timeOut = timeOut;
    }
       
    /**
     * @param priority The priority to set.
     */
    public void setPriority(boolean priority)
    {
        this.priority = priority;
    }
    
    /**
     * @return Returns the priority.
     */
    public boolean isPriority()
    {
        return priority;
    }
}
