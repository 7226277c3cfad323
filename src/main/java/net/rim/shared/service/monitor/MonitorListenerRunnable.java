/*
 * Serves monitoring metric values over TCP. A listener thread accepts one connection at a time and
 * reads a count, then that many comma-separated metric requests. It asks the owning
 * MonitorServiceImpl for each value over a time window ending now, and sends all replies in one
 * write before closing the connection. Interrupting the thread ends the loop. Socket errors rebind
 * the listener on the same port, and other failures are logged before the next client is served.
 */
package net.rim.shared.service.monitor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.StringTokenizer;

import net.rim.shared.service.ServiceException;
import net.rim.shared.service.log.LogService;
import net.rim.utility.monitor.MonitorObjectValue;

/**
 * Runs the monitoring listener server 
 */
class MonitorListenerRunnable implements Runnable
{
    // The service "owning" this runnable
    final MonitorServiceImpl service;
    
    // Listener port
    private int port;

    // How long a connected client may stay silent, in milliseconds
    private static final int CLIENT_READ_TIMEOUT = 60 * 1000;
    
    
    /**
     * Constructor
     */
    public MonitorListenerRunnable(MonitorServiceImpl aMonitorService, int aPort)
    {
        service = aMonitorService;
        port = aPort;
    }
    
    /**
     * Accepts connections and answers each requested metric with its value
     */
    public void run()
    {
        ServerSocket serverSocket = null;
        try
        {
            serverSocket = new ServerSocket(port);
        }
        catch (Throwable t)
        {
            service.log(LogService.ERROR_LEVEL
                ,"MonitorListenerRunnable"
                ,"Unable to open monitor listener port " + port
                ,t);
            // Setting the interrupt flag makes the loop condition false at once, so the loop never
            // runs with a null server socket.
            Thread.currentThread().interrupt();
        }
        
        // Main Loop
        while (!Thread.currentThread().isInterrupted())
        {
            try
            {
                Socket clientSocket = null;
                try
                {
                    // Blocks until a client connects; clients are handled one after another on
                    // this thread.
                    clientSocket = serverSocket.accept();
                }
                catch (SocketTimeoutException stie)
                {
                    continue;
                }

                try
                {
                    // One client is served at a time, so a client that stops sending must not hold
                    // the listener: its read times out and the connection is closed.
                    clientSocket.setSoTimeout(CLIENT_READ_TIMEOUT);
                    BufferedInputStream bisReceived = new BufferedInputStream (clientSocket.getInputStream());
                    OutputStream oStream = new BufferedOutputStream(clientSocket.getOutputStream());
                    // Replies are built in memory and sent only after every request is answered,
                    // so a failure part-way sends the client nothing.
                    ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutStream = new DataOutputStream(bStream);
                    if (bisReceived != null)
                    {
                        DataInputStream  preInstream = new DataInputStream(bisReceived);
                        String         lineString = "";
                        
                        // The first UTF string is the number of requests that follow; it is echoed
                        // back as the first reply item so the client can read the same count.
                        String inString = preInstream.readUTF();
                        dataOutStream.writeUTF(inString);
                        
                        // A non-numeric count throws NumberFormatException, which reaches the
                        // generic handler below; it is logged and the connection closes without a
                        // reply.
                        int numMetrics = Integer.parseInt(inString);
                        for (int i = 0; i < numMetrics; i++)
                        {
                            String metricLine = preInstream.readUTF();
                            
                            StringTokenizer  st = new StringTokenizer(metricLine, ",");
                            
                            // Each request line needs three comma-separated tokens (property,
                            // minutes, and the name passed as the last lookup argument); fewer
                            // makes nextToken throw.
                            String propertyName = st.nextToken();
                            // The first three characters of the first token are dropped, so
                            // "p1_load" becomes "load"; a token shorter than three characters
                            // throws.
                            propertyName = propertyName.substring(3, propertyName.length());
                            int numMinutes = 0;
                            String besName = null;
                            String valueString = null;

                            numMinutes = Integer.parseInt(st.nextToken());
                            long currentTime = Calendar.getInstance().getTimeInMillis();
                            long oneMinuteInMillis = 60 * 1000;
                            // int times long is computed as long, so large minute counts do not
                            // overflow; 15 minutes gives 900000 ms and a window starting 900000 ms
                            // before now.
                            long amountOfTimeRequestedInMillis = numMinutes * oneMinuteInMillis;
                            long leftoverTimeInMillis = currentTime - amountOfTimeRequestedInMillis;
                            long startTime = leftoverTimeInMillis;
                            besName = st.nextToken();
                            try
                            {
                                MonitorObjectValue monitorObjectValue = service.getMonitorPropertyValue(propertyName, startTime, currentTime, besName);
                                if (monitorObjectValue == null)
                                {
                                    // A null lookup result is reported to the client as this fixed
                                    // text rather than failing the request.
                                    valueString = "VARIABLE_UNAVAILABLE";
                                }
                                else
                                {
                                    valueString = monitorObjectValue.stringValue();
                                }
                            }
                            catch (ServiceException e)
                            {
                                // Service failures are returned as the exception's text in place
                                // of the value, so the other requests in the batch are still
                                // answered.
                                valueString = e.toString();
                            }
                            // Each reply repeats the request line unchanged, as in
                            // "p1_load,15,b1=42", so the client can match replies to requests.
                            lineString = metricLine + "=" + valueString;
                            dataOutStream.writeUTF(lineString);
                        }
                      
                        
                        dataOutStream.flush();
                        dataOutStream.close();
                        // Closing the DataOutputStream before toByteArray makes sure all buffered
                        // data has reached the byte array.
                        oStream.write(bStream.toByteArray());
                        oStream.flush();
                    }
                }
                finally
                {
                    try
                    {
                        // Runs on success and failure alike, so each connection is closed before
                        // the next accept.
                        clientSocket.close();
                    }
                    catch (IOException ioe)
                    {
                        // nothing further to do with this connection
                    }
                }
            
            }
            catch (SocketException se)
            {
                try
                {
                    if (serverSocket != null)
                    {
                        serverSocket.close();
                        // The listener is rebuilt on the same port; if rebinding fails, the
                        // warning is logged and the loop keeps going with the closed socket.
                        serverSocket = new ServerSocket(port);
                    }
                }
                catch (IOException ioe)
                {
                    service.log(LogService.WARNING_LEVEL
                        ,"MonitorListenerRunnable"
                        ,"Monitor Socket Exeption"
                        ,ioe);
                }
            }
            catch (Throwable t)
            {
                // Covers read timeouts, parse errors and malformed request lines; the error is
                // logged and the loop goes on to accept the next client.
                service.log(LogService.ERROR_LEVEL
                                                ,"MonitorListenerRunnable"
                                                ,"Uncaught exception"
                                                ,t);
            }
            Thread.yield();
        }
    }
}
