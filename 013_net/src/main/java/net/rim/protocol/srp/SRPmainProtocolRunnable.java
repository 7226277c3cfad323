/*
 * Opens the SRP connection for one named instance and hands it to a packet manager thread. The
 * constructor keeps the caller's thread group as parent and creates a LoggingThreadGroup under it.
 * run reads host, port and timeout for the instance from the shared SRP properties and connects.
 * It wraps the connection's streams as SRP packet streams and stores them and this runnable in
 * SRPprotocolSharedData. Only then does it start an SRPprotocolPacketManagerRunnable in the child
 * group. getConnection returns null until run has created the connection.
 */
package net.rim.protocol.srp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InterruptedIOException;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.srp.connection.Connection;
import net.rim.protocol.srp.stream.SRPpacketInputStream;
import net.rim.protocol.srp.stream.SRPpacketOutputStream;
import net.rim.utility.threading.LoggingThreadGroup;

import torbeto.mirrim.database.StringDecoder;

/** 
 * The srp main runnable class
 */
public class SRPmainProtocolRunnable implements Runnable
{
    protected Thread protocolThread;

    protected SRPprotocolPacketManagerRunnable packetManagerRunnable;

    private ThreadGroup parentThreadGroup;

    private ThreadGroup threadGroup;

    private Connection connection;

    private String instanceName;

    public SRPmainProtocolRunnable(ThreadGroup g, String i)
    {
        super();
        setParentThreadGroup(g);
        setThreadGroup(new LoggingThreadGroup(getParentThreadGroup(), "SRPmainProtocolRunnableThreadGroup"));
        instanceName = i;
    }

    public ThreadGroup getParentThreadGroup()
    {
        return parentThreadGroup;
    }

    public ThreadGroup getThreadGroup()
    {
        return threadGroup;
    }

    public void run()
    {
        try
        {
            // Property keys are built from the instance name; for instance "a" they are
            // MSRP.a.InetAddress, MSRP.a.Port and MSRP.a.Timeout.
            SRPprotocolSharedData sharedData = SRPprotocolSharedData.getTheInstance(instanceName);
            String inetAddressString = sharedData.getSRPproperties().getProperty("MSRP." + instanceName + ".InetAddress");
            String portNumberString = sharedData.getSRPproperties().getProperty("MSRP." + instanceName + ".Port");
            
            // A missing host or port only logs a level-4 message, and run returns without
            // connecting or starting the packet manager.
            if(inetAddressString == null)
            {
                StringDecoder.logMessage(4, StringDecoder.getString("MSRP_HOST"));
            }
            else if(portNumberString == null)
            {
                StringDecoder.logMessage(4, StringDecoder.getString("MSRP_PORT"));
            }
            else
            {
                // A port that fails to parse stays 0, so "abc" and "0" take the same path: a
                // level-1 log, stopping the application and exiting the JVM with status 1.
                int portNumber = 0;
                try
                {
                    portNumber = Integer.parseInt(portNumberString);
                }
                catch(NumberFormatException numberformatexception) {}
    
                if(portNumber == 0)
                {
                    StringDecoder.logMessage(1, (StringDecoder.getString("SRP_PORT_NULL")));
                    IPProxyServiceApplication.getApplication().stop();
                    System.exit(1);
                }
                connection = new Connection(instanceName, inetAddressString, portNumber);
                // A missing or non-numeric timeout makes Long.parseLong throw
                // NumberFormatException, which the Throwable handler below logs. The connection
                // object then exists but connect is never called.
                connection.setTimeOut(Long.parseLong(sharedData.getSRPproperties().getProperty("MSRP." + instanceName + ".Timeout")));
                connection.lock();
                connection.connect();
                connection.unlock();
                
                SRPpacketInputStream inputStream = new SRPpacketInputStream(new DataInputStream(connection.getInputStream()));
                SRPpacketOutputStream outputStream = new SRPpacketOutputStream(new DataOutputStream(connection.getOutputStream()));
                
                sharedData.setSRPpacketInputStream(inputStream);
                sharedData.setSRPpacketOutputStream(outputStream);
                sharedData.setSRPmainProtocolRunnable(this);
                
                packetManagerRunnable = new SRPprotocolPacketManagerRunnable(getThreadGroup(), instanceName);
                new Thread(getThreadGroup(), packetManagerRunnable, "aSRPprotocolPacketManagerThread").start();
            }
        }
        catch(InterruptedIOException interruptedioexception)
        {
            // An interrupted I/O operation ends run quietly, without logging.
            return;
        }
        catch(Throwable e)
        {
            StringDecoder.logException(1, e);
        }
    }

    public void setParentThreadGroup(ThreadGroup threadgroup)
    {
        parentThreadGroup = threadgroup;
    }

    public void setThreadGroup(ThreadGroup threadgroup)
    {
        threadGroup = threadgroup;
    }

    public Connection getConnection()
    {
        return connection;
    }
}
