package net.rim.protocol.iplayer.thread;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.logging.IPLayerLogConstants;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.protocolconnection.PersistentServerSocket;
import net.rim.security.ssl.SSLHelper;
import net.rim.security.ssl.SSLHelperException;
import net.rim.utility.threading.GeneralThreadGroup;
import net.rim.utility.threading.JobPoolManager;

/**
 * Listens for push connections on the TCP port given by the IPPP.push.listen.tcp.port property (81 by default). Each
 * accepted socket is handed to a PushServerWorker on the job pool. The server socket is persistent, SSL or plain
 * depending on the properties.
 */
public class ListenForServersPackets extends Thread {

    private ThreadGroup parentThreadGroup;

    private ThreadGroup serverConnectionsThreadgroup;

    private ServerSocket serverSocket;

    /**
     * Static; it is used only as the backlog of the persistent server socket.
     */
    private static int maxActiveServerConnections = 100; // backlog of the persistent server socket

    // set from WebServer.persistentConnections property
    private boolean usePersistentConnections = false;

    // set from ACL.Mask property
    private boolean useSSL = false;

    private static final String DEFAULT_IPPP_PUSH_PORT = "81";

    /**
     * Constructor for ListenForServersPackets.
     * 
     * @param aThreadGroup - thread group to which this thread belongs
     * 
     * @exception Exception - received if the ACL.Mask property is not a number
     */
    public ListenForServersPackets( ThreadGroup aThreadGroup, String aThreadName ) throws Exception
    {
        super( aThreadGroup, aThreadName );

        this.parentThreadGroup = aThreadGroup;
        serverConnectionsThreadgroup = new GeneralThreadGroup( parentThreadGroup, "serverConnectionsThreadgroup" );
        RimPublicProperties properties = RimPublicProperties.getInstance();
        usePersistentConnections = properties.getBooleanProperty( "WebServer.persistentConnections", false );
        // ACL Mask
        long aclMask = Long.parseLong( properties.getProperty( "ACL.Mask", "0" ) );
        // Bit 0x40 of ACL.Mask turns SSL on, so a mask of 0x41 enables it and 0x01 does not. It
        // only applies when persistent connections are off.
        useSSL = ( aclMask & 0x40 ) != 0;
    }

    /**
     * Initiates termination of ListenForServersPackets. Closes the server socket.
     */
    public synchronized void interrupt()
    {
        super.interrupt();
        if( serverSocket != null ) {
            try {
                serverSocket.close();
                // With the field null, run() takes the sleep-and-reopen branch rather than call
                // accept() on a closed socket. The thread keeps running until the layer is
                // stopping.
                serverSocket = null;
            } catch( Throwable e ) {
                IPLayerLogger.logStackTraceOfThrowable( 1, e );
            }
        }
    }

    private synchronized void closeServerSocket()
    {
        if( serverSocket != null ) {
            try {
                serverSocket.close();
            } catch( Throwable e ) {
                IPLayerLogger.logStackTraceOfThrowable( 1, e );
            }
            serverSocket = null;
        }
    }

    private void openServerSocket()
    {
        int port = 0;
        try {
            port = Integer.parseInt( IPLayerSharedData.getProperties()
                                                      .getProperty( "IPPP.push.listen.tcp.port",
                                                                    DEFAULT_IPPP_PUSH_PORT ) );
            // The previous socket is closed first so the same port can be bound again.
            if( serverSocket != null ) {
                // close the existing server socket.
                serverSocket.close();
            }
            if( usePersistentConnections ) {
                serverSocket = new PersistentServerSocket();
                // Persistent sockets bind with an explicit backlog. The SSL and plain sockets bind
                // in their creation calls.
                serverSocket.bind( new InetSocketAddress( port ), maxActiveServerConnections );
            } else {
                if( useSSL ) {
                    try {
                        serverSocket = SSLHelper.getInstance().getSSLServerSocket( port );
                    } catch( SSLHelperException e ) {
                        IPLayerLogger.logStackTraceOfThrowable( 1, e );
                    }
                } else {
                    serverSocket = new ServerSocket( port );
                }
            }
            if( serverSocket != null ) {
                serverSocket.setReuseAddress( true );
            }
        } catch( InterruptedIOException iioX ) {
            closeServerSocket();
        } catch( IOException ioX ) {
            IPLayerLogger.logStackTraceOfThrowable( 1, ioX );
            // The socket is closed and cleared, so run() retries after its pause.
            closeServerSocket();
        }

    }

    /**
     * Opens the server socket and accepts push connections until the layer stops, handing each accepted socket to a
     * new PushServerWorker. If the server socket is missing or fails, it waits, logs that the server port is reopened
     * and reopens it.
     */
    public void run()
    {
        try {
            IPLayerLogger.logThreadStatus( 4,
                                           this.getName(),
                                           IPLayerLogConstants.Value_Started );
            // If this fails, the loop below retries every 2 seconds until a socket opens or the
            // layer stops.
            openServerSocket();
            while( !IPLayerSharedData.isLayerStopping() ) {
                try {
                    Socket anAppSocket;
                    anAppSocket = null;
                    try {
                        if( serverSocket != null ) {
                            // Closing the socket from interrupt() makes accept() throw
                            // SocketException, which leads to a reopen below.
                            anAppSocket = serverSocket.accept(); // blocking call
                        } else {
                            // no server socket: opening failed or it was closed
                            sleep( 2000 );
                            IPLayerLogger.log( IPLayerLogger.getResource( "REOPEN_SERVERSPACKET" ) );
                            openServerSocket();
                        }
                    } catch( SocketException seX ) {
                        // Reached when accept() fails, for example after the socket was closed.
                        // The socket is reopened after the same pause.
                        sleep( 2000 );
                        IPLayerLogger.log( IPLayerLogger.getResource( "REOPEN_SERVERSPACKET" ) );
                        openServerSocket();
                    }

                    if( anAppSocket != null ) {
                        PushServerWorker pushServerWorker;

                        // One worker per accepted socket; from here on the socket belongs to the
                        // worker.
                        pushServerWorker = new PushServerWorker();
                        pushServerWorker.setAnApplicationSocket( anAppSocket );

                        // submit job onto thread pool
                        JobPoolManager.schedualJob( pushServerWorker );
                        pushServerWorker = null;
                    }
                } catch( InterruptedException iX ) {
                    // Thrown by sleep(). The socket is closed, but the loop continues
                    // until the layer is stopping.
                    closeServerSocket();
                } catch( Throwable t ) {
                    IPLayerLogger.logStackTraceOfThrowable( 1, t );
                }
            }
        } catch( Throwable t ) {
            IPLayerLogger.logStackTraceOfThrowable( 1, t );
        }

        IPLayerLogger.logThreadStatus( 4,
                                       this.getName(),
                                       IPLayerLogConstants.Value_Stopped );
    }

}
