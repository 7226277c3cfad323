package net.rim.protocol.srp;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import net.rim.protocol.srp.stream.SRPpacketInputStream;
import net.rim.protocol.srp.stream.SRPpacketOutputStream;
import net.rim.service.PipeEnd;
import net.rim.service.ServicePipes;

/**
 * This class contains all of the objects shared throughout this layer.
 */
public class SRPprotocolSharedData {
    /**
     * There is one instance per SRP server name, handed out by getTheInstance. Most fields stay
     * null until the layer's threads set them.
     */
    private String authenticationString;
    private String keyString;

    //The unique ID for this Protocol instance.
    private String uniqueID;
    private String hostAddress;
    private String hostPort;
    private String timeout;

    /**
     * Defaults to 0 until setAuthenticatedVersion is called.
     */
    private byte version;

    private Properties SRPproperties;

    /**
     * This is the incoming <I>SRPpacketInputStream</I> stream to this instance.
     */
    private SRPpacketInputStream SRPins;

    /**
     * This is the outgoing <I>SRPpacketOutputStream</I> stream to this instance.
     */
    private SRPpacketOutputStream SRPouts;

    /**
     * This is a reference to the single <I>SRPmainProtocolRunnable</I> instance for this instance
     */
    private SRPmainProtocolRunnable aSRPmainProtocolRunnable;

    /**
     * This is a reference to the single <I>SRPprotocolPacketManagerRunnable</I> instance for this instance
     */
    private SRPprotocolPacketManagerRunnable aSRPprotocolPacketManagerRunnable;

    /**
     * This is a reference to the connection pipe end.
     */
    private PipeEnd connectionPipe;

    /**
     * This is a reference to the connection status pipe end.
     */
    private PipeEnd connectionStatusPipe;

    /**
     * This is a reference to the servicePipe object between this layer and the layer
     * above it.
     */
    private ServicePipes servicePipeHigherLayer;

    /**
     * This is a reference to the servicePipe object between this layer and the layer
     * below it.
     */
    private ServicePipes servicePipeLowerLayer;

    /**
     * This is a reference to the SecureChannel object.
     */
    private SecureChannel secureChannel = null;

    /**
     * This flag determines if the communication channel to the SRP server should
     * temporarily be paused or not.
     */
    private boolean pauseSending;

    /**
     * This field contains the timestamp of when the last ping response
     * was received.
     */
    private long lastPingResponseTime;

    /**
     * This is the secure channel password.
     */
    private String secureChannelPassword;

    /**
     * The single SRPprotocol Object instance is shared with all
     * SRPprotocolSharedData instances
     */
    private static SRPprotocol aSRPprotocol;

    /**
     * The singular instances of this class indexed by SRP server name.
     */
    private static Hashtable<String, SRPprotocolSharedData> theInstances = new Hashtable<String, SRPprotocolSharedData>();

    /**
     * This value is set to true if software logging should be used.
     */
    private static boolean loggingOn;

    /**
     * This is a variable that applies to all instances that will result in all
     * layer instances shutting down if set.
     */
    private static boolean layerStopping;

    /**
     * This is a variable that applies to the specific instance of the layer
     * and will shut down this instance of the layer if set.
     */
    private boolean instanceStopping;

    /**
     * This constant defines the maximum allowed length of the data portion of a packet.
     */
    public static final int MAX_DATA_LENGTH = 65536;

    /**
     * This method returns the current authentication string.
     *
     * @return authenticationString  The authentication string.
     */
    public String getAuthenticationString() {
        return authenticationString;
    }

    /**
     * This method retrieves reference to the connection <I>PipeEnd</I> object.
     *
     * @return connectionPipe  A reference to the active connection pipe.
     */
    public PipeEnd getConnectionPipe() {
        return connectionPipe;
    }

    /**
     * This method retrieves reference to the connection status <I>PipeEnd</I> object.
     *
     * @return connectionStatusPipe  A reference to the active connection status pipe.
     */
    public PipeEnd getConnectionStatusPipe() {
        return connectionStatusPipe;
    }

    /**
     * This method retrieves the current key.
     *
     * @return keyString  The current key String.
     */
    public String getKeyString() {
        return keyString;
    }

    /**
     * This method retrieves reference to the <I>ServicePipes</I> object
     * that connects this layer to the higher layer.
     *
     * @return servicePipeHigherLayer   A reference to the service pipe
     *                                  to the higher protocol layer.
     */
    public ServicePipes getServicePipeHigherLayer() {
        return servicePipeHigherLayer;
    }

    /**
     * This method retrieves reference to the <I>ServicePipes</I> object
     * that connects this layer to the lower layer.
     *
     * @return servicePipeLowerLayer   A reference to the service pipe
     *                                 to the lower protocol layer.
     */
    public ServicePipes getServicePipeLowerLayer() {
        return servicePipeLowerLayer;
    }

    /**
     * This method retrieves reference to the <I>SRPpacketInputStream</I>
     * object associated with this protocol instance.
     *
     * @return SRPins   The incoming packet stream of this instance.
     */
    public SRPpacketInputStream getSRPpacketInputStream() {
        return SRPins;
    }

    /**
     * This method retrieves reference to the <I>SRPpacketOutputStream</I>
     * object associated with this protocol instance.
     *
     * @return SRPouts  The outgoing packet stream of this instance.
     */
    public SRPpacketOutputStream getSRPpacketOutputStream() {
        return SRPouts;
    }

    /**
     * This method retrieves reference to the <I>Properties</I> object
     *
     * @return SRPproperties   A reference to the <I>Properties</I>
     *                         object for the current instance.
     */
    public Properties getSRPproperties() {
        return SRPproperties;
    }

    /**
     * This method retrieves a reference to the single SRPprotocol object.
     *
     * @return aSRPprotocol   A reference to the singular SRPprotocol
     *                        object that will be shared by all instances.
     */
    public static SRPprotocol getSRPprotocol() {
        return aSRPprotocol;
    }

    /**
     * This method retrieves a reference to the <I>SRPprotocolPacketManagerRunnable</I>
     * object associated with an instance.
     *
     * @return aSRPprotocolPacketManagerRunnable   A reference to the
     *                                             <I>SRPprotocolPacketManagerRunnable</I>
     *                                             obejct associated with this instance object.
     */
    public SRPprotocolPacketManagerRunnable getSRPprotocolPacketManagerRunnable() {
        return aSRPprotocolPacketManagerRunnable;
    }

    /**
     * This method retrieves a reference to the <I>SRPmainProtocolRunnable</I>
     * object associated with an instance.
     *
     * @return aSRPmainProtocolRunnable   A reference to the <I>SRPmainProtocolRunnable</I>
     *                                    object associated with this instance object.
     */
    public SRPmainProtocolRunnable getSRPmainProtocolRunnable() {
        return aSRPmainProtocolRunnable;
    }

    /**
     * This method retrieves a reference to the smart singular SRPprotocolSharedData objects,
     * creating it if it does not exist.
     *
     * @param srpServer Name of the SRP server that the instance is for
     *
     * @return The <I>SRPprotocolSharedData</I> object for the provided server.
     */
    public static SRPprotocolSharedData getTheInstance(String srpServer) {
        // This overload always creates an entry, so looking up a misspelled name registers a new
        // empty instance under that name.
        return getTheInstance(srpServer, true);
    }

    /**
     * This method retrieves a reference to the smart singular SRPprotocolSharedData objects
     *
     * @param srpServer Name of the SRP server that the instance is for
     * @param create Whether to create a new object for the provided srpServer if it does
     * not already exist.
     *
     * @return The <I>SRPprotocolSharedData</I> object for the provided server, or null if
     * none exists and create is false.
     */
    public static SRPprotocolSharedData getTheInstance(final String srpServer,
        final boolean create) {
        // Hashtable rejects null keys, so a null srpServer throws NullPointerException. With
        // create false, an unknown name returns null. With create true, a new empty instance is
        // stored and returned.
        SRPprotocolSharedData instance = theInstances.get(srpServer);
        if (create && instance == null) {
            instance = new SRPprotocolSharedData();
            theInstances.put(srpServer, instance);
        }

        return instance;
    }

    /**
     * This method retrieves a Set object containing the names of the different
     * server connections.
     *
     * @return Set of string objects
     */
    public static Set<String> getInstanceNames() {
        // This is the table's live key view, not a copy. Names added or removed later show up in
        // it.
        return theInstances.keySet();
    }

    /**
     * This method retrieves the uniqueID for this instance.
     *
     * @return String containing the unique ID for this instance.
     */
    public String getUniqueID() {
        return uniqueID;
    }

    /**
     * This method retrieves the authenticated version.
     *
     * @return _version this instances version
     */
    public byte getAuthenticatedVersion() {
        // Returns 0 until setAuthenticatedVersion has been called.
        return version;
    }

    /**
     * This method retrieves the lastPingResponseTime.
     *
     * @return long  the lastPingResponseTime.
     */
    public long getLastPingResponseTime() {
        // Returns 0 until setLastPingResponseTime is first called.
        return lastPingResponseTime;
    }

    /**
     * This method returns true if this layer is going to shut down.
     *
     * @return true   Layer is shutting down.
     */
    public static boolean isLayerStopping() {
        return layerStopping;
    }

    /**
     * This method returns true if this instance is going to shut down.
     *
     * @return true   Instance is shutting down.
     */
    public boolean isInstanceStopping() {
        return instanceStopping;
    }

    /**
     * This method sets the instanceStopping variable for the current instance.
     *
     * @param _instanceStopping
     */
    public void setInstanceStopping(boolean _instanceStopping) {
        instanceStopping = _instanceStopping;
    }

    /**
     * This method returns whether this layer is logging or not
     *
     * @return _loggingOn true if the layer is logging (verbose mode), false otherwise.
     */
    public static boolean isLoggingOn() {
        return loggingOn;
    }

    /**
     * This method sets a new authentication string and notifies waiting threads.
     *
     * @param _authenticationString  The new authentication string.
     */
    public synchronized void setAuthenticationString(String _authenticationString) {
        // The authentication, key and pipe setters are synchronized and call notifyAll. Threads
        // waiting on this instance's monitor wake up and can read the new value.
        authenticationString = _authenticationString;
        notifyAll();
    }

    /**
     * This method changes the connection <I>PipeEnd</I> object and notifies waiting threads.
     *
     * @param _connectionPipe  The new connection <I>PipeEnd</I> object.
     */
    public synchronized void setConnectionPipe(PipeEnd _connectionPipe) {
        connectionPipe = _connectionPipe;
        notifyAll();
    }

    /**
     * This method changes the connection status <I>PipeEnd</I> object and notifies
     * waiting threads.
     *
     * @param _connectionStatusPipe  The new connection status <I>PipeEnd</I> object.
     */
    public synchronized void setConnectionStatusPipe(PipeEnd _connectionStatusPipe) {
        connectionStatusPipe = _connectionStatusPipe;
        notifyAll();
    }

    /**
     * This method sets a new key string and notifies waiting threads.
     *
     * @param _keyString  The new key String.
     */
    public synchronized void setKeyString(String _keyString) {
        keyString = _keyString;
        notifyAll();
    }

    /**
     * This method sets whether this layer is going to shut down.
     *
     * @param _layerStopping true if the layer is shutting down.
     */
    public static void setLayerStopping(boolean _layerStopping) {
        // This flag is static, so setting it affects every server instance at once, unlike
        // instanceStopping.
        layerStopping = _layerStopping;
    }

    /**
     * This method removes the specified instance of the SRPprotocolSharedData
     * object from the hashtable.
     *
     * @param srpServer The name of the SRP server for which to remove the instance
     * @return The instance removed from the table
     */
    public static SRPprotocolSharedData removeInstance(String srpServer) {
    	// Returns null if the name was not registered. Threads that already hold the removed
    	// instance can keep using it. A later getTheInstance call for the same name creates a
    	// fresh, empty instance.
    	return theInstances.remove(srpServer);
    }

    /**
     * This method sets whether this layer is logging or not
     *
     * @param _logging true if the layer should log (verbose mode), false otherwise.
     */
    public static void setLoggingOn(boolean _logging) {
        // This flag is static and applies to every server. Packet managers built while it is false
        // never create their log attribute.
        loggingOn = _logging;
    }

    /**
     * This method changes the <I>ServicePipes</I> object
     * that connects this layer to the higher layer.
     *
     * @param _servicePipeHigherLayer  The new higher <I>ServicePipes</I> object.
     */
    public void setServicePipeHigherLayer(ServicePipes _servicePipeHigherLayer) {
        servicePipeHigherLayer = _servicePipeHigherLayer;
    }

    /**
     * This method changes the <I>ServicePipes</I> object
     * that connects this layer to the lower layer.
     *
     * @param _servicePipeLowerLayer  The <I>ServicePipes</I> object
     *                                to the lowerprotocol layer.
     */
    public void setServicePipeLowerLayer(ServicePipes _servicePipeLowerLayer) {
        servicePipeLowerLayer = _servicePipeLowerLayer;
    }

    /**
     * This method changes the <I>SRPpacketInputStream</I> of this instance object.
     *
     * @param _SRPins  The <I>SRPpacketInputStream</I> for this instance object.
     */
    public void setSRPpacketInputStream(SRPpacketInputStream _SRPins) {
        // This must be set before the packet manager for this server is constructed, because the
        // manager copies the reference only once.
        SRPins = _SRPins;
    }

    /**
     * This method changes the <I>SRPpacketOutputStream</I> of this instance object.
     *
     * @param _SRPouts  The <I>SRPpacketOutputStream</I> for this instance object.
     */
    public void setSRPpacketOutputStream(SRPpacketOutputStream _SRPouts) {
        // This must be set before the packet manager for this server is constructed, because the
        // manager copies the reference only once.
        SRPouts = _SRPouts;
    }

    /**
     * This method changes the <I>Properties</I> object of this instance object.
     *
     * @param _SRPproperties  The <I>Properties</I> object for this layer.
     */
    public void setSRPproperties(Properties _SRPproperties) {
        SRPproperties = _SRPproperties;
    }

    /**
     * This method sets the reference to the single SRPprotocol object.
     *
     * @param _aSRPprotocol   A reference to the singular SRPprotocol
     *                        object that will be shared by all instances.
     */
    public static void setSRPprotocol(SRPprotocol _aSRPprotocol) {
        // Static: one SRPprotocol is shared by every server instance, so setting it replaces it
        // for all of them.
        aSRPprotocol = _aSRPprotocol;
    }

    /**
     * This method sets the reference to the single <I>SRPprotocolPacketManagerRunnable</I>
     * object that is associated with an instance.
     *
     * @param _aSRPprotocolPacketManagerRunnable   A reference to the
     *                                             <I>SRPprotocolPacketManagerRunnable</I>
     *                                             obejct associated with this instance object.
     */
    public void setSRPprotocolPacketManagerRunnable(SRPprotocolPacketManagerRunnable _aSRPprotocolPacketManagerRunnable) {
        aSRPprotocolPacketManagerRunnable = _aSRPprotocolPacketManagerRunnable;
    }

    /**
     * This method sets the reference to the single <I>SRPmainProtocolRunnable</I>
     * object for an instance.
     *
     * @param _aSRPmainProtocolRunnable   A reference to the <I>SRPmainProtocolRunnable</I>
     *                                    object associated with this instance object.
     */
    public void setSRPmainProtocolRunnable(SRPmainProtocolRunnable _aSRPmainProtocolRunnable) {
        aSRPmainProtocolRunnable = _aSRPmainProtocolRunnable;
    }

    /**
     * This method changes the <I>uniqueID</I> of this instance object.
     *
     * @param _SRPuniqueID  The <I>uniqueID</I> for this instance object.
     */
    public void setUniqueID(String _SRPuniqueID) {
        // Sent packets are logged under this ID as the SRPID attribute. It is null until set.
        uniqueID = _SRPuniqueID;
    }

    /**
     * This method sets the value of the Secure Channel for this protocol
     *
     * @param _sc The reference to the constructed SecureChannel
     */
    public void setSecureChannel(SecureChannel _sc) {
        secureChannel = _sc;
    }

    /**
     * This method retrieves to the current Secure Channel for this protocol
     *
     * @return SecureChannel  the handler for the secure channel
     */
    public SecureChannel getSecureChannel() {
        return secureChannel;
    }

    /**
     * This method BLINDLY sets the value of the authenticated version.
     *
     * @param _version this instances (authenticated) Version
     */
    public void setAuthenticatedVersion(byte _version) {
        // The value is stored without any check.
        version = _version;
    }

    /**
     * This method sets the pauseSending variable.
     *
     * @param pause  true if sending is to be paused.
     */
    public void setPauseSending(boolean pause) {
        pauseSending = pause;
    }

    /**
     * This method gets the pauseSending variable.
     *
     * @return boolean  true if connection paused.
     */
    public boolean getPauseSending() {
        return pauseSending;
    }

    /**
     * This method sets the lastPingResponseTime variable
     */
    public void setLastPingResponseTime(long currentTime) {
        lastPingResponseTime = currentTime;
    }

    /**
     * Null means no host is configured. The connection thread then logs the problem and exits
     * without connecting.
     */
    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    /**
     * Kept as a string. The connection thread parses it, and a value that is zero or will not
     * parse makes it stop the application.
     */
    public String getHostPort() {
        return hostPort;
    }

    public void setHostPort(String hostPort) {
        this.hostPort = hostPort;
    }

    /**
     * This must parse as a long when the connection is opened. Null or non-numeric text aborts the
     * connection attempt.
     */
    public String getTimeout() {
        return timeout;
    }

    /**
     * @param _timeout timeout
     */
    public void setTimeout(String _timeout) {
        timeout = _timeout;
    }

    public String getSecureChannelPassword() {
        return secureChannelPassword;
    }

    public void setSecureChannelPassword(String secureChannelPassword) {
        this.secureChannelPassword = secureChannelPassword;
    }
}
