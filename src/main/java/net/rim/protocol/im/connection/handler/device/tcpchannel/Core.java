/*
 * Relays between a device connection and a protocol connection whose socket channel is registered
 * with the selector thread from IMLayerSettings, with this object as its ChannelCallback.
 * initialize stores both ends and the device streams; start connects, registers the channel and
 * sets tocontinue. writeToChannel moves device bytes onto the channel once setRegistered has
 * flagged registration, and readFromChannel copies bytes from the server to the device. Clearing
 * tocontinue, through stop, end of stream or an error, leads to cleanUP, which closes the device
 * streams, unregisters from the selector, cancels the key and disconnects.
 */
package net.rim.protocol.im.connection.handler.device.tcpchannel;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.connection.DeviceConnectionInterface;
import net.rim.protocol.im.connection.handler.device.DeviceConnectionHandler;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.utility.transport.tcp.TransportConnection;
import net.rim.utility.transport.tcp.nio.ChannelCallback;
import net.rim.utility.transport.tcp.nio.TCPChannel;
import net.rim.shared.service.log.LogService;

public class Core implements DeviceConnectionHandler, ChannelCallback
{
    protected TransportConnection protocolConnection;
    protected static long STREAM_TIMEOUT = 100L;
    protected int BUFFERSIZE = 16384;
    private SocketChannel channel;
    private SelectionKey key;

    protected InputStream deviceInputStream;
    protected OutputStream deviceOutputStream;
    protected DeviceConnectionInterface deviceConnection;
    /**
     * Set true only at the end of start; nothing here sets it back once any path has cleared it.
     */
    private boolean tocontinue = false; // Used as a control signal used to
                                        // cancel a channel instance
                                        // encountering error
    private boolean timeToRegister; // Used as a control signal to signal that
                                    // channel has data to write to server
    private boolean registered; // Used to check to ensure channel is registered
                                // with selector before inserting data key
                                // interest
    private String hostAddress = ""; // Used to identify channel by host address
    private int port; // Used to identify channel by  port #
    /**
     * Log suffix built in start as host, port and device id joined by colons and ending in a
     * semicolon; it is empty until then.
     */
    private String info = "";


    /** Write to channel */
    public void writeToChannel(byte[] b) throws IOException
    {
        // Device bytes are read into a fresh 16384-byte buffer on each call.
        byte [] buffer=new byte[BUFFERSIZE];
        try
        {
            boolean continueReading = false;
            do
            {
                continueReading = false;
                // A null stream means cleanUP has already run; the loop ends and goes on to the
                // final tocontinue check.
                if (deviceInputStream == null)
                    break;
                int bytesRead = deviceInputStream.read(buffer);
                switch (bytesRead)
                {
                    case -1:
                        // end of stream
                        tocontinue = false;
                        break;
                    case 0:
                        // nothing
                        continueReading = false;
                        break;
                    default:
                        // Bytes read while the channel is missing or disconnected, or after
                        // tocontinue was cleared, are dropped and not sent.
                        if (channel != null && channel.isConnected())
                        {
                            if (tocontinue)
                            {
                                if (IMLayerSettings.isLogPackets())
                                    IMLogger.log(LogService.LEVEL_DEBUG, info
                                            + " Sending to server: "
                                            + new String(buffer, 0, bytesRead));
                                ByteBuffer dst = ByteBuffer.wrap(buffer, 0,
                                        bytesRead);
                                synchronized (this)
                                {
                                    try
                                    {
                                        // Waits up to 2000 ms for setRegistered, which notifies
                                        // under the same lock; an interrupt just ends the wait
                                        // early.
                                        if(!isRegistered())
                                        {
                                            this.wait(2000L);
                                        }
                                    }
                                    catch (InterruptedException e)
                                    {
                                    }
                                }
                                // Still unregistered after the wait: the selector thread is reset
                                // and the final check runs cleanUP. The break leaves only the
                                // switch, but continueReading is already false, so the loop ends
                                // too.
                                if (!isRegistered())
                                {
                                    tocontinue = false;
                                    IMLogger.log(LogService.LEVEL_DEBUG, info
                                            + " Cannot be registered with the selector; the channel will close");
                                    IMLayerSettings.getSelectorThread().reset();
                                    break;
                                }
                                else
                                {
                                    int totalNumberOfBytesSent = 0;
                                    // channel.write may send only part of the buffer, so the loop
                                    // repeats and sleeps 100 ms after each partial write until
                                    // every byte read has gone out; 10000 bytes sent as 6000 and
                                    // then 4000 cost one sleep.
                                    do
                                    {
                                        int numberOfBytes = channel.write(dst);
                                        totalNumberOfBytesSent += numberOfBytes;
                                        if(totalNumberOfBytesSent != bytesRead) {
                                            try {Thread.sleep(100L);} catch (InterruptedException e) {}
                                        }
                                    } while (totalNumberOfBytesSent < bytesRead);
                                    if (IMLayerSettings.isLogPackets())
                                        IMLogger.log(LogService.LEVEL_DEBUG, info
                                            + " Number of Bytes sent to server: "
                                            + totalNumberOfBytesSent);
                                    setTimeToRegister(true);
                                }
                            }
                            // Continue only while the device already has more bytes waiting and
                            // the connection is still live.
                            if (deviceInputStream.available() > 0 && tocontinue)
                                continueReading = true;

                            break;
                        }
                        break;
                }
            } while (continueReading);
        }
        catch(InterruptedIOException e)
        {
        }
        catch(ClosedChannelException e) {
            IMLogger.log(LogService.LEVEL_ERROR, e.getMessage());
            tocontinue = false;
        }
        catch(EOFException e) {
            tocontinue = false;
        }
        catch(Throwable t)
        {
            IMLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR,t);
            tocontinue = false;
        }
        // Any path that cleared tocontinue tears down here, including the call made from stop.
        if (!tocontinue)
            cleanUP();
    }



    /** Read from Channel (Reading the input stream of the channel) */
    public void readFromChannel(byte[] b) throws IOException
    {
        // Server data that reaches an unregistered handler closes the connection and is not
        // delivered.
        if(isRegistered())
        {
            deviceOutputStream.write(b);
            deviceOutputStream.flush();
        }
        else
        {
            tocontinue = false;
            cleanUP();
        }
    }


    /** Clean up streams and close connection */
    void cleanUP() throws IOException
    {
        // Each step is guarded or caught, so a failure partway is logged and the method returns
        // normally. Unregistering and cancelling the key detach this handler from the selector
        // before the transport is disconnected.
        tocontinue = false;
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
           IMLayerSettings.getSelectorThread().unregister(this);
           if(key!=null)
           {
               key.cancel();
               key = null;
           }
            if(protocolConnection!=null)
            {
                protocolConnection.disconnect();
                protocolConnection=null;
            }
            IMLogger.log(IMLogger.getResource("CHANNEL_CLEANUP") + info);
        }
        catch(Throwable t)
        {
            IMLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR,t);
        }
    }


    /** Initialize server channel and device connection */
    public void initialize(DeviceConnectionInterface deviceConnection, TransportConnection protocolConnection) throws IOException
    {
        this.protocolConnection=protocolConnection;
        this.protocolConnection.setTimeOut(STREAM_TIMEOUT);
        this.deviceConnection=deviceConnection;
        this.deviceConnection.setTimeOut(STREAM_TIMEOUT);
        deviceInputStream=this.deviceConnection.getDataInputStream();
        deviceOutputStream=this.deviceConnection.getDataOutputStream();
    }


    /** Connect to server and preparing for registration */
    public void start() throws IOException
    {
        IMLogger.log(IMLogger.getResource("CHANNEL_STARTING"));
        protocolConnection.connect();
        // start requires a TCPChannel transport; any other type fails this cast.
        channel = ((TCPChannel) protocolConnection).getChannel();
        // An unconnected channel throws before registration, which leaves tocontinue false.
        if(!channel.isConnected())
            throw new IOException(IMLogger.getResource("CHANNEL_CLOSED"));
        hostAddress = protocolConnection.getHostAddress();
        port = protocolConnection.getPortNumber();
        info = hostAddress + ":" + port + ":" + deviceConnection.getDeviceIdentificationString() + ";";
        // Registration is only requested here; writes wait until setRegistered(true) is called, as
        // writeToChannel shows.
        IMLayerSettings.getSelectorThread().register(channel,this);
        tocontinue = true;
        IMLogger.log(IMLogger.getResource("CHANNEL_STARTED") + deviceConnection.getDeviceIdentificationString());
    }



    /** Stops connection a server */
    public synchronized void stop() throws IOException
    {
        // Clears tocontinue, wakes a writer waiting for registration once this method releases the
        // lock, then calls writeToChannel. With tocontinue false that call sends nothing and ends
        // in cleanUP; the monitor is reentrant, so it can still enter its synchronized block.
        tocontinue = false;

        notify();
        writeToChannel(new byte[] {  });
        IMLogger.log(IMLogger.getResource("CHANNEL_STOPPED") + info);
    }


    /** Clean up streams and connections when remote server closes */
    public void closeCallback() throws IOException
    {
        // The logoff is logged only while the connection was live, so a close after stop or an
        // error stays quiet; here the device output is closed but the field stays set.
        String message = IMLogger.getResource("CHANNEL_LOGOFF") + info;
        if (tocontinue)
            IMLogger.log(LogService.LEVEL_DEBUG,message);
        tocontinue = false;
        deviceOutputStream.flush();
        deviceOutputStream.close();
    }


    public String getDeviceIdentificationString()
    {
        // Returns a fixed placeholder of ten characters before initialize, where the plain TCP
        // handler returns null.
        if(deviceConnection==null)
            return "0000000000";
        return deviceConnection.getDeviceIdentificationString();
    }


    public TransportConnection getProtocolConnection()
    {
        return protocolConnection;
    }


    public DeviceConnectionInterface getDeviceConnection()
    {
        return deviceConnection;
    }

    public void setKey(SelectionKey key) {
        this.key = key;
    }

    public SelectionKey getKey() {
        return key;
    }

    public SocketChannel getChannel() {
        return channel;
    }

    public void setTimeToRegister(boolean b) {
        timeToRegister = b;
    }

    public boolean isTimeToRegister() {
        return timeToRegister;
    }

    /**
     * Synchronized so that notify can wake a writeToChannel call that waits up to 2000 ms for
     * registration.
     */
    public synchronized void  setRegistered(boolean b) {
        registered = b;
        notify();
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public int getPort() {
        return port;
    }
}
