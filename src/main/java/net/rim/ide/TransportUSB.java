package net.rim.ide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.rim.usb.USBConnection;
import net.rim.usb.USBConnectionListener;

/**
 * Transport that uses USB.  
 */
class TransportUSB extends TransportDeviceBase implements Transport
{    
    // The unique channel name for JVM debugging
    private static final String CHANNEL_NAME = "RIM_JVMDebug";

    /**
     * Sized to the USB maximum receive unit so any packet fits.
     */
    private byte[]          _receivedBuffer = new byte[USBConnection.getMRU()];
    private int             _receivedLength = 0;
    private int             _receivedOffset = 0;
    private boolean         _done;
    private ByteArrayOutputStream _outBytes = new ByteArrayOutputStream();
    private int             _deviceID;
    private USBConnection   _connection;
    private DebugAPI        _debugAPI;

    // Used to cache the current IOException class (optimization)
    static Class            cachedIOExceptionClass;

    TransportUSB(String deviceID, DebugAPI debugAPI) 
    { 
        try
        {
            // Skips '(' plus one character and drops one character before ')', then parses hex.
            // Example: "x(_1A2B_)" gives "1A2B" = 6699. Non-hex text gives -1.
            _deviceID = Integer.parseInt(deviceID.substring(deviceID.indexOf('(')+2,deviceID.lastIndexOf(')')-1),16);
        }
        catch (NumberFormatException nfe) {
            _deviceID = -1;
        }

        _debugAPI = debugAPI; 

        // make sure _outBytes starts out empty.
        _outBytes.reset();
    }
 
    public Class getExceptionClass() 
    { 
        return (cachedIOExceptionClass == null)
            ? (cachedIOExceptionClass = loadClass("java.io.IOException"))
            : cachedIOExceptionClass; 
    }

    /** Returns the list of attached USB devices */
    static Vector getAttachedDevices(IDE ide)
    {
        try
        {
            int[] devices = USBConnection.getAttachedDevices();
            // Devices with ID 0 are skipped. The native library missing yields an empty list.
            Vector v = new Vector(devices.length);
            for (int i=0; i<devices.length; i++) {
                if (devices[i] != 0) {
                    v.addElement(Util.subst(Util.stripMnemonic(ide.getResource("MenuDebugAttachDeviceUSB")),Integer.toHexString(devices[i]))); 
                }
            }
            return v;
        }
        catch (UnsatisfiedLinkError e)
        {
            // The native USB library is not available
            return new Vector();
        }
    }

    /** Starts the transport's connect thread */
    void startConnectThread()
    {
        new ConnectThread(this).start();
    }

    /**
     * This thread opens the USB port and initializes the transport variables
     */
    static class ConnectThread extends Thread implements USBConnectionListener
    {
        private final TransportUSB transport;
    
        ConnectThread(TransportUSB transport) { this.transport = transport; }

        public void run()
        {
            try 
            {
                transport._connection = new USBConnection();
                // This thread is passed as the listener, so the device's password requests arrive
                // in getPasswordHash().
                transport._connection.openChannel(CHANNEL_NAME,transport._deviceID,this);
            }
            catch (Throwable e)
            {
                if (transport._connection != null)
                    transport.fini(); // cleanup, we didn't finish construction properly
                transport._error = new IDEError(e);
            }

            // Runs after success and after failure alike.
            transport.connectDone(); // signal the main thread that we're done attempting to connect
       }

        /** Called when the device asks for a password */
        public byte[] getPasswordHash(int attemptsRemain)
        {
            byte[] result = null;

            // The helper prompts on the Swing thread and notifies waitObject
            // when it is done
            Object waitObject = new Object();
            // The try number counts up as attempts run out: 0 attempts remaining gives try 10,
            // which triggers the last-attempt confirmations.
            PasswordHelper helper = transport.new PasswordHelper(waitObject,10 - attemptsRemain);
            try
            {
                // The helper runs on the Swing thread and notifies under this same lock. An
                // interrupt simply falls through with whatever the helper has set.
                synchronized (waitObject)
                {
                    SwingUtilities.invokeLater(helper);
                    waitObject.wait();
                }
            }
            catch (InterruptedException ie)
            {
    
            }
            if (helper._error == null)
                result = helper._pwdHash;

            // Cache the password hash (null when none was entered)
            transport._debugAPI.setCachedPassword(result);
            return result;    
        }
    }

    /** Prompts the dialog for the password */
    class PasswordHelper implements Runnable
    {
        Object _waitObject;
        int    _tryNumber;
        String _error;
        byte[] _pwdHash;
        public PasswordHelper(Object waitObject,int tryNumber)
        {
            _waitObject = waitObject;
            _tryNumber = tryNumber;
        }

        public void run()
        {
            synchronized (_waitObject)
            {
                JTextField edit;

                // The last attempt needs two yes answers before the prompt is shown.
                if (_tryNumber == 10)
                {
                    if (!_ide.askYesNo("QuestionLastPasswordAttempt"))
                    {
                        _error = "ErrorCantConnectBadPassword";
                        _waitObject.notify();
                        return;
                    }
                    if (!_ide.askYesNo("QuestionLastPasswordAreYouSure"))
                    {
                        _error = "ErrorCantConnectBadPassword";
                        _waitObject.notify();
                        return;
                    }
                }
                String title;
                // Tries up to 5 use a masked field. Later tries show plain text and put the try
                // number in the title.
                if (_tryNumber <= 5)
                {
                    title = _ide.getResource("TitleEnterPassword");
                    edit = new JPasswordField(); // Mask the entry
                }
                else
                {
                    title = Util.subst(_ide.getResource("TitleEnterPasswordAttempt"),Integer.toString(_tryNumber));
                    edit = new JTextField();
                }
                if (!_ide.optionsDialog("PasswordDialog",edit,title))
                {
                    _error = "ErrorCantConnectBadPassword";
                    _waitObject.notify();
                    return;
                }
                // Only the SHA1 hash of the entered text is handed back.
                _pwdHash = DebugAPI.SHA1(edit.getText());
                _waitObject.notify();
            }
        }
    }

    public void fini()
    {
        _done = true;
        _connection.closeChannel();
    }

    /**
     * Writes 1 byte to the remote object.
     */
    void writeByteImpl(int i) throws IOException
    {
        // Append the byte to _outBytes.  _outBytes will only be flushed on
        // a call to flush()
        synchronized (_outBytes)
        {
            // Bytes accumulate until flush(). Locking _outBytes keeps writers and flush() from
            // interleaving.
            _outBytes.write(i); 
        }
    }

    /**
     * Writes a byte buffer to the remote object.
     */
    void writeByteImpl(byte[] bytes) throws IOException
    {
        // Append the byte buffer to _outBytes.  _outBytes will only be flushed on
        // a call to flush()
        synchronized (_outBytes)
        {
            _outBytes.write(bytes); 
        }
    }

    /** Flushes any buffered output */
    public void flush() throws IOException
    {
        // lock _outBytes while its being flushed
        synchronized (_outBytes)
        {
            // Each flush sends everything buffered as one packet; an empty buffer sends nothing.
            byte[] data = _outBytes.toByteArray();
            if (data.length > 0)
            {
                _connection.sendPacket(data,0,data.length);
            }

            // reset _outBytes to start constructing another packet
            _outBytes.reset();
        }
    }

    /** Read a unsigned byte */
    public int readByte() throws IOException
    {
        // if we ran out of data in our current packet, then try to get a new packet
        if (_receivedOffset == _receivedLength) 
        {
            receivePacket();
        }

        // receivePacket() may not have returned a packet containing data, so
        // check again to prevent ArrayIndexOutOfBoundsExceptions.
        if (_receivedOffset < _receivedLength)
        {
            byte result = _receivedBuffer[_receivedOffset++];
            if (DebugLog.want_comm()) 
                DebugLog.log("<<" + Util.hex(result,2)); 
            // Masking turns the signed byte into 0..255; -1 means no data was available.
            return result & 0xFF;
        }
        return -1;
    }
    
    /**
     * Receive a packet and store the information in the instance data.
     */
    private void receivePacket() throws IOException 
    {
        // Zero-length packets are skipped. The offset is reset only once a non-empty packet has
        // arrived.
        while ((_receivedLength = _connection.receivePacket(_receivedBuffer)) == 0) {} 
        _receivedOffset = 0;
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
