package net.rim.ippp.stream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.ippp.stream.error.CodedIOException;
import net.rim.utility.streaming.VectorPipedInputStream;
import net.rim.utility.streaming.VectorPipedOutputStream;

/**
 * A coded connection implementation for operating over streams.  StreamConnection facilitates
 * sending and receiving coded exceptions over a stream, using a stream object that is associated
 * with the StreamConnection.  Received coded exceptions are stored on the stream object as
 * CodedIOExceptions.
 */
public class StreamConnection implements Connection2 {
    /**
     * Stream-based connection objects.
     */
    private InputStream input;
    private OutputStream output;
    
    /**
     * The DataInputStream and DataOutputStream wrappers for the InputStream and OutputStream.
     */
    private DataInputStream dataInput;
    private DataOutputStream dataOutput;
    
    /**
     * The connection name.
     */
    private String name;
    
    /**
     * The connection ID.
     */
    private int id;
    
    /**
     * The timeout for the connection.
     */
    private long timeout = 0;
    
    /**
     * This is only a flag set by callers. Setting it does not close either stream.
     */
    private boolean disconnected;

    /**
     * Constructor, creates the appropriate data stream wrappers around the provided parameter objects.
     * 
     * @param name
     * @param id
     * @param in
     * @param out
     */
    public StreamConnection(String name, int id, InputStream in, OutputStream out) {
        this.name = name;
        this.id = id;
        this.input = in;
        // The wrappers are built once, so the getters always return the same objects over the
        // original streams.
        this.dataInput = new DataInputStream(in);
        this.output = out;
        this.dataOutput = new DataOutputStream(out);
    }

    public void close() throws IOException {
        // Only the output side is closed. The input stream is left open.
        this.output.close();
    }

    /**
     * Each call pushes the current timeout onto a VectorPipedInputStream. A later setTimeout()
     * takes effect only after getDataInput() is called again.
     */
    public DataInputStream getDataInput() {
        // Force the input stream timeout value to the timeout of this connection.
        if( this.input != null && this.input instanceof VectorPipedInputStream ) {
            ((VectorPipedInputStream) this.input).setTimeOut(getTimeout());
        }
        return dataInput;
    }

    public DataOutputStream getDataOutput() {
        return dataOutput;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public long getTimeout() {
        return timeout;
    }
    
    public void handleError(final IOException ex) throws IOException {
        
        // A null exception or a missing output stream is ignored.
        if(ex == null || this.output == null) {
            return;
        }
        
        if( this.output instanceof VectorPipedOutputStream ) {
            // If connection is defined for a VectorPiped class then
            // output the error accordingly.
            VectorPipedOutputStream out = (VectorPipedOutputStream) this.output;
                        
            // If an EOFException is generated then simply close the underlying
            // pipe stream and exit.
            if( ex instanceof EOFException ) {
                // An EOF closes the pipe instead of writing a coded error into it.
                out.close();
            }
            else {
                
                    final CodedIOException cie;
                    // Else pass the execption over to the stream for processing by the 
                    // dispatcher
                    if( ex instanceof CodedIOException ) {
                        cie = (CodedIOException) ex;
                    }
                    else {
                        // Any other IOException becomes code 127, equal to permanentCode, so
                        // isPermanent() reports true. Only the message is kept.
                        cie = new CodedIOException((byte) 127, ex.getMessage());
                    }
                    // Nothing is written to a pipe that is already closed.
                    if(!out.isClosed()){
                        out.write(cie);
                    }
            }
        } // if( this.output instanceof VectorPipedOutputStream )
        else if( ex instanceof EOFException ) {
            // If not a vector piped stream and is EOFException then simply call
            // close.
            this.output.close();
        }
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
    }

    public boolean isDisconnected() {
        return disconnected;
    }

}
