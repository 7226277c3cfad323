/*
 * Wraps a pair of caller-supplied raw streams in data streams for reading from and writing to a
 * device. It also carries the device's identification string and a read timeout. The timeout
 * reaches the input stream only when that stream is a VectorPipedInputStream, and only at the
 * moment getDataInputStream is called.
 */
package net.rim.protocol.im.connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.utility.streaming.VectorPipedInputStream;

/** 
Connection to a device, made of an input and an output stream. Data can be
transmitted using the data input and data output streams.
*/
public class DeviceConnection implements DeviceConnectionInterface
{
    
    private InputStream 				     inputStream;
    private OutputStream 				     outputStream;
    private DataInputStream                  dataInputStream;
    private DataOutputStream                 dataOutputStream;
    private String                           deviceIdentificationString;    
    /**
     * Read timeout in ms for a VectorPipedInputStream. It starts at 0 and takes effect only on the
     * next getDataInputStream call.
     */
    private long                             timeOut = 0;
    
    public DeviceConnection(String device_IdentificationString, InputStream is, OutputStream os) 
    {
        this.deviceIdentificationString = device_IdentificationString;
        this.inputStream = is;
        // Both data streams are created once here around the given streams, so the getters always
        // return these same objects.
        this.dataInputStream = new DataInputStream(is);
        
        this.outputStream = os;
        this.dataOutputStream = new DataOutputStream(os);
    }

    /**
    Closes the output stream of this connection.
    */

    public void close() throws IOException
    {
        outputStream.close();
    }

    /**
    Get a data input Stream on this connection.
    @return a data input stream
    */
    public DataInputStream getDataInputStream()
    {
        // A setTimeOut call affects reads only after the next call to this method. Input streams
        // of other types never receive the timeout.
        if (inputStream != null && inputStream instanceof VectorPipedInputStream)
        {
            ((VectorPipedInputStream)inputStream).setTimeOut(getTimeOut());
        }

        return dataInputStream;
    }
    
    /**
    Get a data output stream on this connection.
    @return a data output stream
    */
    public DataOutputStream getDataOutputStream()
    {
        return dataOutputStream;
    }
    
    public String getDeviceIdentificationString()
    {
        return this.deviceIdentificationString;    
    }

    public long getTimeOut()
    {
    	return timeOut;
    }
    
    public void setTimeOut(long timeOut)
    {
    	this.timeOut = timeOut;
    }
}
