package net.rim.ide;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

/**
 * Transport that uses RS-232. 
 */
class TransportSerial extends TransportDeviceBase implements Transport
{    
    /**
     * Stays null until the connect thread opens the port.
     */
    private       SerialPort _serialPort;     // the serial port
    private       String     _serialPortName; // the name of the serial port (i.e., "com1")
    
    // the following constants are used for device handshake purposes
    private static byte[]    comNotify =  { 0x7c, (byte) 0xa7, (byte) 0xb6, (byte) 0xde };
    private static byte[]    handshake1 = "IWantToBeDebuggedByYouAlo-o-one.BooBoopBeDoo".getBytes();
    private static byte[]    handshake2 = "Are you sure?".getBytes();
    private static byte[]    handshake3 = "Yup.".getBytes();
    private static byte[]    interrupt  = "interrupt!".getBytes(); 

    // when true, instructs the transport to wake up and terminate the current command
    // in progress
    private boolean _done;  

    // the amount of time to sleep in waitFor()
    int _toSleep          = 0;
    
    // Used to cache the current IOException class (optimization)
    static Class            cachedIOExceptionClass;

    /**
     * Only records the port name; the port is opened later, on the connect thread.
     */
    TransportSerial(String serialPortName)  
    { 
        _serialPortName = serialPortName; 
    }
 
    public Class getExceptionClass() 
    { 
        // Loads the IOException class on the first call and caches it, so later calls reuse that
        // first lookup.
        return (cachedIOExceptionClass == null)
            ? (cachedIOExceptionClass = loadClass("java.io.IOException"))
            : cachedIOExceptionClass; 
    }

    /**
     * Returns the identifier for the specified port name
     */
    static CommPortIdentifier getPortId(String portName)
    {
        CommPortIdentifier portId = null;
        // Only serial-type ports are compared and names match case-insensitively, so "COM1" finds
        // "com1". Returns null when nothing matches.
        Enumeration portList = CommPortIdentifier.getPortIdentifiers();
        while (portList.hasMoreElements()) 
        {
            portId = (CommPortIdentifier)portList.nextElement();
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) 
            {
                if (portId.getName().equalsIgnoreCase(portName))
                    return portId;
            } 
        }
        return null;
    }

    /** Determines whether or not the specified COMxx port can be opened */
    static boolean canOpen(String name)
    {
        CommPortIdentifier portId = getPortId(name);
        SerialPort port = null;
        try
        {
            // Opens with a 2000 ms timeout and closes at once. The result only says whether
            // opening succeeded.
            port = portId.open("JavaIDE",2000);
            port.close();
            return true;
        }
        catch (Throwable ex)
        {
            // port may still be null here; any failure from close is swallowed.
            try 
            { 
                port.close(); 
            } 
            catch (Throwable ignore) {}
            return false;
        }
    }

    /**
     * Lists the names of all serial ports in enumeration order; the vector is empty when there are
     * none.
     */
    static Vector getComPortNames()
    {
        Vector v = new Vector();

        CommPortIdentifier portId = null;
        Enumeration portList = CommPortIdentifier.getPortIdentifiers();
        while (portList.hasMoreElements()) 
        {
            portId = (CommPortIdentifier)portList.nextElement();
            if (portId.getPortType() != CommPortIdentifier.PORT_SERIAL)
                continue;

            v.addElement(portId.getName());
        }
        return v;
    }

    /** Starts the transport's connect thread */
    void startConnectThread()
    {
        new ConnectThread(this).start();
    }

    /**
     * This thread opens the serial port and initializes the transport variables
     */
    static class ConnectThread extends Thread
    {
        private final TransportSerial transport;
    
        ConnectThread(TransportSerial transport) { this.transport = transport; }

        public void run()
        {
            try 
            {
                CommPortIdentifier portId = getPortId(transport._serialPortName);
                if (portId == null) 
                    throw new IDEError(transport._serialPortName+" is not available");

                transport._serialPort = portId.open("JavaIDE",2000);
                // Polls DSR up to 20 times at 100 ms, about 2 s in all, after raising DTR.
                // comNotify is sent once, on the first poll that sees DSR. If DSR never rises,
                // nothing is sent and the handshake read still follows.
                transport._serialPort.setDTR(true);

                // The handshake runs at 9600 baud; the line switches to 115200 only after the
                // device has answered.
                final int BAUD_RATE = 9600;
                transport._serialPort.setSerialPortParams(BAUD_RATE, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
								
                // wait for the remote object to signal that we can start speaking to it
                InputStream in = transport._serialPort.getInputStream();
                OutputStream out = transport._serialPort.getOutputStream();
                for (int i = 0; i < 20; i++) 
                {
                    if (transport._serialPort.isDSR()) 
                    {
                        out.write(comNotify);
                        out.flush();
                        break;
                    }
                    try 
                    { 
                        sleep(100);
                    } 
                    catch (InterruptedException ie) {}
                }

                // can now actually start to talk -- perform device handshake
                int len = 0;
                int matched = 0;
                byte[] foo = new byte[64];
                // Bytes are discarded until the handshake1 bytes arrive in sequence; the match may
                // span several reads. End of stream ends the wait.
                while (matched < handshake1.length) 
                {
                    len = in.read(foo);
                    if (len < 0)
                        break; // end of stream
                    for (int j = 0; j < len && matched < handshake1.length; j++)
                    {
                        if (foo[j] == handshake1[matched])
                            matched++;
                        else
                            matched = (foo[j] == handshake1[0]) ? 1 : 0;
                    }
                }
                if (matched != handshake1.length) 
                    throw new IDEError("Invalid device handshake");

                out.write(handshake2);
                len = in.read(foo);
                if (len != handshake3.length) 
                    throw new IDEError("Invalid device handshake");

                // connect to the remote object's input and output streams
                transport._in = new BufferedInputStream(transport._serialPort.getInputStream());
                transport._out = new BufferedOutputStream(transport._serialPort.getOutputStream());

                // talk to remote object at desired baud rate 
                transport._serialPort.setSerialPortParams(115200,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
                // Pauses one second after the rate change, before the dialog is closed.
                sleep(1000);

                // On success, closing the dialog is the only signal; connectDone() is only called
                // on the failure path below.
                transport._dlg.dispose();
            }
            catch (Throwable e) 
            {
                // Every failure lands here, including the IDEErrors thrown above, and is reported
                // to the waiting thread.
                transport._error = new IDEError(e);
                transport.connectDone(); // signal the main thread that we're done attempting to connect
                return;
            }
        }
    }

    public void fini()
    {
        // DTR and RTS are pulsed before _done is set. Setting _done makes a waitFor() in progress
        // throw on its next wake-up. Close failures are ignored.
        toggleDTR();
        _done = true;
        try
        {
            _serialPort.setDTR(false);
            _serialPort.close();
        } 
        catch (Throwable x) {}
    }

    /**
     * Pulses DTR and RTS low for 100 ms.
     */
    private void toggleDTR()
    {
        // Holds both lines low for 100 ms; an interrupt during the sleep shortens the pulse.
        _serialPort.setDTR(false);
        _serialPort.setRTS(false);
        try
        { 
            Thread.sleep(100); 
        } 
        catch (InterruptedException ie) {}
        _serialPort.setDTR(true);
        _serialPort.setRTS(true);
    }

    /**
     * Writes 1 byte to the remote object.
     */
    void writeByteImpl(int i) throws IOException
    {
        // Buffered: nothing reaches the port until flush().
        _out.write(i); 
    }
    
    /**
     * Writes a byte buffer to the remote object.
     */
    void writeByteImpl(byte[] bytes) throws IOException
    {
        _out.write(bytes);
    }

    /** Flushes any buffered output */
    public void flush() throws IOException   
    { 
        _out.flush(); 
    }

    /** 
     * waits for the specified number of bytes to be available in the
     * input stream.
     */
    void waitFor(int size) throws IOException
    {
        // Backoff runs sleep = (sleep + 1) * 2, capped at 500 ms: 0, 2, 6, 14, 30, 62, 126, 254,
        // 510→500. An interrupted sleep skips the growth and the _done check.
        while (_in.available() < size)
        {
            try 
            {
                if (_toSleep > 500)
                    _toSleep = 500;
                Thread.sleep(_toSleep);
                if (_done) 
                    throw new IOException();
                _toSleep++;
                _toSleep *= 2; // exponential backoff to poor connection
            }
            catch (InterruptedException ie) {}
        }
        // Reset so the next wait starts polling immediately.
        _toSleep = 0;
   }

    /** Read a unsigned byte */
    public int readByte() throws IOException
    {
        waitFor(1);
        // waitFor(1) means the read finds a byte already buffered; the value is 0..255.
        int i = _in.read();
        if (DebugLog.want_comm()) 
            DebugLog.log("<<" + Util.hex(i,2)); 
        return i; 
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
            // The checked exception becomes an Error, with its message kept.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
