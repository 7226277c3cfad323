/*
 * Adapts a given input and output stream pair to the ImStream contract, wrapping them once in Data
 * streams and carrying a name plus a read timeout.
 */
package net.rim.ippp.im.connection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.utility.streaming.VectorPipedInputStream;

public class ImPipeStream implements ImStream {
    private InputStream inputStream;
    private OutputStream outputStream;
    private DataInputStream dataInput;
    private DataOutputStream dataOutput;
    private String name;
    /**
     * Stays 0 until setTimeOut3 is called; the value reaches the pipe only when getDataInputStream
     * runs.
     */
    private long timeOut = 0;

    public ImPipeStream(String name, InputStream in, OutputStream out) {
        super();
        this.name = name;
        this.inputStream = in;
        this.dataInput = new DataInputStream(in);
        this.outputStream = out;
        this.dataOutput = new DataOutputStream(out);
    }

    /**
     * Closes only the output side; the input stream is left open.
     */
    public void close() throws IOException {
        outputStream.close();
    }
////////////////////////////////////////////////////////////////

    public DataInputStream getDataInputStream()
    {
        // Pushes the current timeout onto a piped input each time the view is requested, so a new
        // setTimeOut3 value applies from the next call on; other stream types get no timeout.
        if ((inputStream != null) && (inputStream instanceof VectorPipedInputStream)) {
            ((VectorPipedInputStream) inputStream).setTimeOut(getTimeOut());
        }
        return dataInput;
    }
////////////////////////////////////////////////////////////////

    public DataOutputStream getDataOutputStream(){

	    return dataOutput;
    }
////////////////////////////////////////////////////////////////

    public String getName(){

        return name;
    }
////////////////////////////////////////////////////////////////

    public long getTimeOut(){

        return timeOut;
    }
////////////////////////////////////////////////////////////////

    public void setTimeOut3(long timeout){

        this.timeOut = timeout;
    }

}
