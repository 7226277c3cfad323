/*
 * Relays bytes both ways between a device connection and a plain TCP protocol connection, on the
 * thread that calls start. initialize stores both ends, sets their timeouts and takes the device
 * streams. start then connects the protocol side, takes its streams and loops, draining the device
 * into the protocol side and then the protocol side into the device on each pass. The loop runs
 * while the volatile shouldContinue flag holds; end of stream, EOF, any other error or a call to
 * stop clears it. cleanUP then closes all four streams and disconnects the protocol connection.
 */
package net.rim.protocol.im.connection.handler.device.tcp;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import net.rim.protocol.im.connection.DeviceConnectionInterface;
import net.rim.protocol.im.connection.handler.device.DeviceConnectionHandler;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.utility.transport.tcp.TCPConnection;
import net.rim.utility.transport.tcp.TransportConnection;
import net.rim.shared.service.log.LogService;

public class Core implements DeviceConnectionHandler
{
    /**
     * Timeout given to both connections in initialize; a read that times out surfaces in start as
     * InterruptedIOException, which is swallowed so the loop can check shouldContinue again.
     */
    protected static long STREAM_TIMEOUT = 100L;
    protected ThreadGroup parentThreadGroup;
    protected InputStream deviceInputStream;
    protected OutputStream deviceOutputStream;
    protected InputStream protocolInputStream;
    protected OutputStream protocolOutputStream;
    protected DeviceConnectionInterface deviceConnection;
    protected TransportConnection protocolConnection;
    protected Thread theThread;
    /**
     * Volatile so that a stop call on another thread is seen by the loop in start at its next
     * check.
     */
    protected volatile boolean shouldContinue=true;
    /**
     * Size of the one buffer that start reuses for both directions, so a single read moves at most
     * 16384 bytes.
     */
    protected int BUFFERSIZE = 16384;
    /**
     * Name of the thread that ran start, kept so that log lines from cleanUP and stop can name it.
     */
    protected String poolThreadName;

    /**
     * Clears the flag, then closes the device streams and, only while protocolConnection is still
     * set, its streams before disconnecting it. Each field is nulled after closing, so a second
     * call skips it, and each close has its own catch so one failing stream does not keep the
     * others open.
     */
    private void cleanUP() throws IOException
    {
        shouldContinue=false;
        try
        {
            if(deviceOutputStream!=null)
            {
                try { deviceOutputStream.close();  } catch (Throwable t) { IMLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR,t); }
                deviceOutputStream=null;
            }
            if(deviceInputStream!=null)
            {
                try { deviceInputStream.close();  } catch (Throwable t) { IMLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR,t); }
                deviceInputStream=null;
            }
            if(protocolConnection!=null)
            {
                if(protocolOutputStream!=null)
                {
                    try { protocolOutputStream.close();  } catch (Throwable t) { IMLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR,t); }
                    protocolOutputStream=null;
                }
                if(protocolInputStream!=null)
                {
                    try { protocolInputStream.close();  } catch (Throwable t) { IMLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR,t); }
                    protocolInputStream=null;
                }
                protocolConnection.disconnect();
                protocolConnection=null;
            }
        }
        catch(Throwable t)
        {
            IMLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR,t);
        }
        finally
        {
            // On the thread named ConnectionsInputStreamesReader, "-" and the start thread's name
            // are appended so the log names both threads.
            String threadName=Thread.currentThread().getName();
            if(threadName!=null && threadName.equals("ConnectionsInputStreamesReader"))
            {
                threadName=threadName + ((poolThreadName==null)?"":"-" + poolThreadName);
            }
            IMLogger.log("TCP Thread: " + threadName + " cleaned up");
            //log close cleanup message regardless
        }
    }

    /**
     * Must run before start, which relies on the streams and protocolConnection set here; a null
     * argument fails at its setTimeOut call.
     */
    public void initialize(DeviceConnectionInterface deviceConnection,TransportConnection protocolConnection)
    {
        this.protocolConnection=protocolConnection;
        this.protocolConnection.setTimeOut(STREAM_TIMEOUT);
        this.deviceConnection=deviceConnection;
        this.deviceConnection.setTimeOut(STREAM_TIMEOUT);
        deviceInputStream=this.deviceConnection.getDataInputStream();
        deviceOutputStream=this.deviceConnection.getDataOutputStream();
    }

    public String getDeviceIdentificationString()
    {
        if(deviceConnection==null)
            return null;
        return deviceConnection.getDeviceIdentificationString();
    }

    public void start() throws IOException
    {
        poolThreadName=Thread.currentThread().getName();
        IMLogger.log("TCP Thread: " + poolThreadName + " started");
        byte [] buffer=new byte[BUFFERSIZE];
        protocolConnection.connect();
        // A channel-based transport is refused because this handler relays over TCPConnection
        // streams; start throws before relaying and without calling cleanUP.
        if(protocolConnection.isChannel())
        {
            shouldContinue=false;
            throw new IOException("INVALID PROTOCOL");
        }
        else
        {
            protocolOutputStream=((TCPConnection)protocolConnection).getDataOutputStream();
            protocolInputStream=((TCPConnection)protocolConnection).getDataInputStream();
        }
        // Each pass polls the device first and then the protocol side, so a quiet side costs only
        // one timed-out read before the other side is read.
        while(shouldContinue)
        {
            try
            {
                try
                {
                    boolean continueReading=false;
                    do
                    {
                        continueReading=false;
                        // If the device sends 40000 bytes at once and available keeps reporting
                        // more, the inner loop moves 16384, 16384 and then 7232 bytes before it
                        // switches direction.
                        int bytesRead = deviceInputStream.read(buffer);
                        switch(bytesRead)
                        {
                            case -1://end of stream
                                // End of stream only clears the flag, so the protocol side still
                                // gets one read in this pass before the loop exits.
                                shouldContinue=false;
                                break;
                            case 0://nothing
                                continueReading=false;
                                break;
                            default:
                                protocolOutputStream.write(buffer,0,bytesRead);
                                protocolOutputStream.flush();
                                // Keep reading only while bytes are already waiting and no stop
                                // was requested, so the other direction is not starved.
                                if(deviceInputStream.available()>0 && shouldContinue)
                                {
                                    continueReading=true;
                                }
                                else
                                {
                                        continueReading=false;
                                }
                                break;
                        }
                    }while(continueReading);
                }
                catch(InterruptedIOException e)
                {
                    //read timed out; keep polling
                }
                catch(EOFException e)
                {
                    // EOF from the device leaves the outer loop at once and skips the protocol
                    // read below.
                    shouldContinue=false;
                    break;
                }

                try
                {
                        boolean continueReading=false;
                        do
                        {
                                continueReading=false;
                                int bytesRead = protocolInputStream.read(buffer);
                                switch(bytesRead)
                                {
                                    case -1://end of stream
                                        shouldContinue=false;
                                        break;
                                    case 0://nothing
                                        continueReading=false;
                                        break;
                                    default:
                                        deviceOutputStream.write(buffer,0,bytesRead);
                                        deviceOutputStream.flush();
                                        if(protocolInputStream.available()>0 && shouldContinue)
                                        {
                                            continueReading=true;
                                        }
                                        else
                                        {
                                                continueReading=false;
                                        }
                                    break;
                                }
                        }while(continueReading);
                }
                catch(InterruptedIOException e)
                {
                    //read timed out; keep polling
                }
                catch(EOFException e)
                {
                    // There is no break here, unlike the device branch; the loop ends at its next
                    // flag check.
                    shouldContinue=false;
                }
            }
            catch (Throwable e)
            {
                // Any other failure, such as a write to a closed stream, is logged and ends the
                // relay.
                IMLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR,e);
                shouldContinue=false;
            }
        }
        // Reached whenever the loop ends; an exception thrown earlier in start, for example by
        // connect, skips it.
        cleanUP();
}

    /**
     * Only clears the flag and logs. The thread in start sees the flag once its current read
     * returns or times out, and that thread runs cleanUP.
     */
    public synchronized void stop() throws IOException
    {
        shouldContinue=false;
        String threadName=Thread.currentThread().getName();
        if(threadName!=null && threadName.equals("ConnectionsInputStreamesReader"))
        {
            threadName=threadName + ((poolThreadName==null)?"":"-" + poolThreadName);
        }
        IMLogger.log("TCP Thread: " + threadName +  " stopped");
    }

    public TransportConnection getProtocolConnection()
    {
        return protocolConnection;
    }

    public DeviceConnectionInterface getDeviceConnection()
    {
        return deviceConnection;
    }
}
