package net.rim.ide;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Transport that uses TCP sockets to communicate with a device
 */
class TransportSocket extends TransportBase implements Transport
{
    // socket used by server to listen for the debugger
    private ServerSocket    _server;

    // socket used by the debugger for normal comms -- constructed after debugger connects
    private Socket          _mainSocket;

    // socket used by the debugger to send interrupts to the device -- constructed after debugger connects
    private Socket          _interruptSocket;

    private InputStream     _in;
    private OutputStream    _out;

    // Used to cache the current SocketException class (optimization)
    static Class            cachedSocketExceptionClass;
 
    public Class getExceptionClass() 
    { 
        // Loads SocketException lazily and caches it after the first call.
        return (cachedSocketExceptionClass == null)
            ? (cachedSocketExceptionClass = loadClass("java.net.SocketException"))
            : cachedSocketExceptionClass; 
    }

    /** Starts the transport's connect thread */
    void startConnectThread()
    {
        new ConnectThread(this).start();
    }

    /**
     * Thread that waits for the remote side to connect
     */
    static class ConnectThread extends Thread
    {
        private final TransportSocket transport;

        ConnectThread(TransportSocket transport) { this.transport = transport; }

        public void run()
        {
            try
            {
                // listen for device to connect
                transport._server = new ServerSocket(3563, 50, InetAddress.getByName(null));
                transport._mainSocket = transport._server.accept();
                // TCP_NODELAY sends single bytes without waiting to coalesce them.
                transport._mainSocket.setTcpNoDelay(true);
                transport._interruptSocket = transport._server.accept();
                transport._interruptSocket.setTcpNoDelay(true);

                // connect i/o on the main socket
                transport._out = new BufferedOutputStream(transport._mainSocket.getOutputStream());
                transport._in  = new BufferedInputStream(transport._mainSocket.getInputStream());
            }
            catch (Throwable e)
            {
                // fini() closes whatever was opened before the failure and nulls the fields.
                transport.fini(); // cleanup, we didn't finish construction properly
                transport._error = new IDEError(e);
            }

            // Reached on success and on failure, so the main thread is always released.
            transport.connectDone(); // signal the main thread that we're done
        }
    }

    public void fini()
    {
        // Each close is guarded separately, so a null or failing socket does not stop the others.
        try { _mainSocket.close(); } catch (Throwable x) {}
        try { _interruptSocket.close(); } catch (Throwable x) {}
        try { _server.close(); } catch (Throwable x) {}
        _server = null;
        _mainSocket = null;
        _interruptSocket = null;
    }

    public void interrupt()
    {
        try 
        { 
            // Sends one zero byte on the interrupt socket; failures are ignored.
            _interruptSocket.getOutputStream().write(new byte[1]); 
        } 
        catch (Throwable e) {}
    }

    public void writeByte(int i) throws IOException 
    { 
        _out.write(i); 
    }

    public void flush() throws IOException
    {
         _out.flush(); 
    }

    public int readByte() throws IOException
    { 
        // Blocks until data arrives; returns -1 at end of stream.
        return _in.read(); 
    }

    /** Loads the named class */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
