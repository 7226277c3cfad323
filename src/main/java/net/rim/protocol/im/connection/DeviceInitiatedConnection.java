/*
 * Bridges a device-initiated connection to a connection handler through two in-memory pipes. Bytes
 * the device sends go through write() into one pipe, which the handler reads through the
 * DeviceConnection built in initialize; the handler's replies flow through the other pipe to
 * getInputStream(). Callers must call initialize before connect, because connect hands the pipes,
 * protocol connection and handler set there to the handler and starts it. It starts the handler
 * directly when the handler is a ChannelCallback, and on the default job pool otherwise. A start
 * time reset on every write drives the timeout check, and subclasses supply timeout, disconnect
 * and read.
 */
package net.rim.protocol.im.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import net.rim.protocol.im.connection.handler.ConnectionHandler;
import net.rim.protocol.im.connection.handler.device.DeviceConnectionHandler;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.streaming.VectorPipedInputStream;
import net.rim.utility.streaming.VectorPipedOutputStream;
import net.rim.utility.jobpool.JobPool;
import net.rim.utility.transport.tcp.TransportConnection;
import net.rim.utility.transport.tcp.nio.ChannelCallback;
import net.rim.shared.service.log.LogService;

/**
This connection is initiated by a device and terminates at a server (or an
arranged proxy).
*/
public abstract class DeviceInitiatedConnection extends Connection
{
    // Timeout for the connection in ms, null when no timeout has been set
    protected Long                                timeout              = null;
    
    // Reset every time bytes are written to the connection
    protected long                                startTime;      
    
    // Number of bytes left to send
    protected int                                 numberOfBytesLeftToSend;
    
    // Set once the timeout has elapsed since the start time
    protected boolean                             isTimedOut            = false;
    
    // Connection handed to the device connection handler
    protected DeviceConnectionInterface           deviceConnection;
    
    // Opposite end which will receive the payload sent from the device and responses 
    // which should be sent back to the device
    protected VectorPipedInputStream              connectionHandlerVpins;
    /**
     * Handler-side write end. Initialize connects it to inputStream, so whatever the handler
     * writes becomes readable from getInputStream().
     */
    protected VectorPipedOutputStream             connectionHandlerVpouts;
    
    // Used to give the illusion that a tunneled connection is a direct connection
    protected VectorPipedInputStream              inputStream;
    /**
     * Device-side write end, fed by write(). Initialize connects it to connectionHandlerVpins, so
     * the handler reads the payload from there.
     */
    protected VectorPipedOutputStream             outputStream;
    
    /**
     * Running total of the byte counts passed to addPacketSize, returned by getContentSize.
     * Nothing here resets it.
     */
    protected long                                size = 0;
    
    // String sent by the device to identify itself
    protected String                              deviceIdentificationString;
    
    /**
     * Passed on to a DeviceConnectionHandler when connect initializes the handler.
     */
    protected TransportConnection                 protocolConnection;
    protected ConnectionHandler                   connectionHandler;
    /**
     * Set in connect only when the handler is a ChannelCallback. While it is non-null, write()
     * also pushes each payload to it.
     */
    protected ChannelCallback                     callback;
    protected String                              connectionHandlerName;
    /**
     * Holds the ConnectionThread that connect submits to the default job pool when the handler is
     * not a ChannelCallback.
     */
    private Runnable                              connectionThread;
    
    /**
     * Becomes true only after connect completes without an exception. While it is true, connect
     * does nothing; setConnected can clear it.
     */
    protected boolean connected;
    
	/**
	* Creates a new Connection with a blank string for deviceIdentificationString
	**/
    public DeviceInitiatedConnection()
    {
    	super();
    	this.setDeviceIdentificationString("");
    }
    
	/**
	* Creates a new Connection with a designated deviceIdentificationString
	* @param deviceIdentificationString is used to identify each specific device
	*/
	public DeviceInitiatedConnection(String deviceIdentificationString) 
    {
    	super();
        // Initialize assigns the identification field directly, so the value set here is replaced
        // once initialize runs.
        this.setDeviceIdentificationString(deviceIdentificationString);
    }
    
    /**
     *Initializes the device connection 
    */
    public void initialize(String deviceIdentificationString, String connectionHandlerName, TransportConnection protocolConnection)
    {  
    	
    	// Assigned before the streams are built because the DeviceConnection below copies this
    	// value. A later setDeviceIdentificationString does not reach that DeviceConnection.
    	this.deviceIdentificationString = deviceIdentificationString;
    	
        try 
        {
        	// Create a set of inter connected streams to allow the connection handler to access input and output streams to the device and vice versa    		
    		// Messages from the device or from the protocol connection should be routed through a vector piped input stream which can then 
    		// be read by the connection handler
    		this.connectionHandlerVpins = new VectorPipedInputStream("");    		
    		this.connectionHandlerVpouts = new VectorPipedOutputStream("");
    		
    		// Incoming data from the device is written to this stream
    	    this.outputStream      = new VectorPipedOutputStream("");    	    
    	    this.inputStream       = new VectorPipedInputStream("");   	    
    	        	    
    	    // Connect the routers
    	    this.outputStream.connect(connectionHandlerVpins);
    	    // After this wiring, bytes written to outputStream appear on connectionHandlerVpins,
    	    // and bytes written to connectionHandlerVpouts appear on inputStream. The handler is
    	    // given only the connectionHandlerVpins and connectionHandlerVpouts pair.
    	    this.connectionHandlerVpouts.connect(inputStream);    	    
    		
    	    // Create the connection which will be used by the device connection handler.    	    
        	this.deviceConnection = new DeviceConnection(this.deviceIdentificationString, connectionHandlerVpins, connectionHandlerVpouts);
        	
            // Initially all bytes are unsent
            this.setNumberOfBytesLeftToSend(32768);

            // Setup the connection
            // Assign the designated connection handler name
            this.setConnectionHandlerName(connectionHandlerName);
            
            // Define who the protocolConnection should be
            this.setProtocolConnection(protocolConnection);    
            
        }
        // This should never happen since streams are connected inside of the memory and there should be no network level exceptions
        catch (IOException ioe) 
        {
            // The exception is only logged and initialize returns normally. Fields meant to be
            // assigned after the failing step keep their previous values.
            IMLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, ioe);
        }

    }    
    
    /**
    Connect to the device and get any data to be sent into the outgoing buffers
    @throws IOException if connect fails
    */
    public synchronized void connect() throws IOException
    {
        // A second call after a successful connect returns at once. A call after a swallowed
        // failure runs the whole sequence again, because connected is still false.
        if (!this.isConnected())
        {
            
            try 
            {
                // Start timing and setup comms
                this.resetStartTime();
                
                // Get the connection handler for this connection
                this.connectionHandler = getConnectionHandler();
                // Establish the connection and begin the processing of the connection by reading the payload, processing it and returning any reply back to the connection
                if(this.connectionHandler instanceof DeviceConnectionHandler)
                    ((DeviceConnectionHandler)this.connectionHandler).initialize(this.deviceConnection, this.protocolConnection);

                // Check that the device user is allowed to use IM
                this.defaultAllowUser(this.deviceConnection.getDeviceIdentificationString());

                // A ChannelCallback handler is started on the calling thread and also receives
                // every later write() payload. Any other handler is started on a pooled thread.
                if(connectionHandler instanceof ChannelCallback)
                {
                    callback = (ChannelCallback)connectionHandler;
                    ((DeviceConnectionHandler)connectionHandler).start();
                }
                else
                {
                    // Start the connection handler
                    connectionThread = new ConnectionThread();
                    // The handler's start() runs on a pool thread through ConnectionThread, so
                    // connect returns without waiting for it.
                    JobPool.getDefault().tryExecute(connectionThread);
                }
                
                // Reached only when every step above succeeded. Each catch below leaves connected
                // false.
                connected = true;
                
            }                   
           // Ignore timeout exceptions
           catch (InterruptedIOException ioe)
           {
               // ignore as we may not get a response within the interval
           }           
           //Please note: this catch statement must exist below the InterruptedIOException or it 
           //will be caught and the above catch statement will not work as desired.
           catch (IOException ioe)
           {
                // Any other IOException propagates unchanged, with connected still false.
                throw ioe;
           }
           catch (SecurityException se)
           {
               // A SecurityException closes the handler-side output pipe instead of propagating.
               // Connect then returns normally with connected false.
               try
               {   
                   IMLogger.log(LogService.LEVEL_DEBUG, se.getMessage());
                   this.deviceConnection.close();
               }
               catch (IOException ioex)
               {
                   IMLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, ioex);
               }               
           }           
           catch (Throwable t)
           {
                // Other failures are logged and rethrown as an IOException. When the message is
                // null, toString() is used instead: a NullPointerException without a message
                // becomes the text java.lang.NullPointerException.
                String msg = t.getMessage();
                if (msg == null)
                {
                    msg = t.toString();
                }
                
                IMLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
                throw new IOException(msg);
           }     
           
        } 
    }

    /**
     * Called when the connection times out.
     * @throws IOException
     */
    abstract public void timeout() throws IOException;
    
    /**
     * Closes the connection to the device.
     * @throws IOException
     */
    abstract public void disconnect() throws IOException;
    
    /**
     * Writes the payload to the connection handler's stream and, if set, to the channel callback
     */
    public void write(byte [] payload) throws IOException
    {
        // The bytes are counted and the timeout clock restarted before writing. A write that then
        // fails has therefore still extended the deadline and added to the content size.
        this.addPacketSize(payload.length);
   
        resetStartTime();
        getOutputStream().write(payload);
        getOutputStream().flush();
        
        // The same payload goes to the callback only after the pipe write and flush succeed. If
        // either throws, the callback is not reached.
        if(this.callback != null)
            this.callback.writeToChannel(payload);
    }
        
    /**
     * Reads from the device.
     * @throws IOException
     */    
    abstract public boolean read() throws IOException;

    /**
    Returns the category of the connection handler for this connection
    @return the category of the connection handler that should be employed for this connection
    */
    public String getConnectionHandlerCategory()
    {
        // Fixed category for every device-initiated connection; ServerInitiatedConnection reports
        // a different one.
        return "device";
    }    
    
    /**
    @return A reference to the connection used by the device connection handler
    */
    public DeviceConnectionInterface getDeviceConnection()
    {
        return deviceConnection;
    }

    /**
     * Read end fed by the handler through connectionHandlerVpouts. It is null until initialize
     * runs.
     */
    public InputStream getInputStream()
    {
    	return this.inputStream;
    }
    
    /**
     * Returns the number of bytes left to send
     * @return the number of bytes left to send
     */
    public int getNumberOfBytesLeftToSend()
    {
        // Initialize sets this to 32768; nothing shown in this class decrements it.
        return this.numberOfBytesLeftToSend;
    }

    public OutputStream getOutputStream()
    {
    	return this.outputStream;
    }
    
    public TransportConnection getProtocolConnection()
    {
        return this.protocolConnection;
    }

    /**
     * Get the time (in ms) from which the timeout is measured.
     * @return the start time in ms
     */
    public long getStartTime()
    {
        return startTime;
    }

    public long getElapsedTime()
    {
        // For example, a startTime of 10000 and a current time of 10750 give 750 ms.
        return (System.currentTimeMillis() - startTime);
    }

    /**
     * Restarts the timeout clock from the current time.
     */
    public void resetStartTime()
    {
        startTime = System.currentTimeMillis();
    }

    public void setStartTime(long time)
    {
        startTime = time;
    }

    /**
     * Returns the absolute time when this connection should be timed out.
     * @return the absolute time when this connection should be timed out
     */
    public long getAbsoluteTimeout()
    {
        // Unboxes timeout, so calling this before setTimeout throws NullPointerException. For
        // example, a startTime of 10000 with a timeout of 5000 gives 15000.
        return startTime + timeout.longValue();
    }    

    /**
     * Specify the maximum time this connection can be kept open.
     * @param t the timeout in ms
     */
    public void setTimeout(long t)
    {
        // Does not clear isTimedOut. A connection already flagged stays flagged until
        // setIsTimedOut(false) is called.
        timeout = new Long(t);
    }

    public long getTimeout()
    {
        // Throws NullPointerException when no timeout has been set; getIsTimedOut checks for null
        // instead of calling this.
        return timeout.longValue();
    }
    
    /**
     * Returns the boolean if the connection is timed out.
     * @return the boolean if the connection is timed out
     */    
    public synchronized boolean getIsTimedOut()
    {        
        // Fast check
        if (!(this.isTimedOut) && timeout != null )
        {
           // Compare time stamps to determine if enough time has transpired so that this connection should be timed out 
           if (System.currentTimeMillis() >= this.getAbsoluteTimeout())
           {
               // The flag is sticky: once it is set, later calls skip the clock comparison and
               // keep returning true, even if resetStartTime moves the deadline. With a startTime
               // of 10000 and a timeout of 5000, a call at exactly 15000 sets it, because the test
               // is >=.
               this.isTimedOut = true;
           }
        }      
        
        return this.isTimedOut;
    } 
    
    /**
     * Sets the boolean if that indicates the connection is timed out. 
     */      
    public void setIsTimedOut(boolean isTimedOut)
    {        
        this.isTimedOut = isTimedOut;
    }      

    /**
     * Sets the number of bytes left to send
     * @param numberOfBytesLeftToSend is the number of bytes left to send
     */
    public void setNumberOfBytesLeftToSend(int numberOfBytesLeftToSend)
    {
        this.numberOfBytesLeftToSend = numberOfBytesLeftToSend;
    }
    
    public void setProtocolConnection(TransportConnection protocolConnection)
    {
        this.protocolConnection = protocolConnection;
    }
    
    public void addPacketSize(long l)
    {
       size += l;

       // Logs this packet's size in kilobytes, not the running total. For example, a 2048-byte
       // payload logs 2.0.
       StatisticsLogger.logValue("ImDeviceConnectionContentSize", (new Double(l / 1024.0)));
    }
    
    
    public long getContentSize()
    {
        return size;
    }

    public String getDeviceIdentificationString()
    {
        return this.deviceIdentificationString;    
    }

    public void setDeviceIdentificationString(String dis)
    {
        this.deviceIdentificationString = dis;    
    }
    
    public void setConnected(boolean c)
    {
        // Clearing the flag lets a later connect run its full sequence again.
        this.connected = c;
    }
    
    public boolean isConnected()
    {
        return this.connected;
    }
    
    private class ConnectionThread implements Runnable
    {
    	public void run()
        {
    		// With a null handler the task does nothing.
    		if(connectionHandler != null)
    		{
	    		// Any IOException from start() is discarded here. Connect has already set
	    		// connected by then, so its caller never learns of a failed start.
	    		try
	            {
	                ((DeviceConnectionHandler)connectionHandler).start();
	            } 
	            catch (IOException e)
	            {
	                //ignore;
	            }
	            	
    		}
    	}
    }
    
}
