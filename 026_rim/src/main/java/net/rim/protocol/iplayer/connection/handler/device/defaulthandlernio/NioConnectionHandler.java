/*
 * Relays bytes between a packet device connection and a MINA transport channel in event-driven
 * mode. initialize must run before start. It stores the device, transport and connection, applies
 * the computed timeout to both, and attaches a flow-control task to the device. start registers
 * this object as the channel's handler and connects. MINA callbacks then build the filter chain in
 * onCreated, pass each decoded byte array to the device in onMessageReceived, and disconnect the
 * connection on close, error or idle. Shared references are read or cleared under this object's
 * monitor, while close and disconnect calls run outside it.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandlernio;

import java.io.IOException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.FlowControlFilter;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection.Connection;
import net.rim.protocol.iplayer.connection.handler.ConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.defaulthandler.logging.DefaultLogger;
import net.rim.protocol.iplayer.device.DefaultPacketDeviceConnection;
import net.rim.protocol.iplayer.device.DeviceConnection;
import net.rim.protocol.iplayer.device.PacketDeviceConnection;
import net.rim.protocol.iplayer.device.exception.DeviceConnectionException;
import net.rim.protocol.iplayer.logging.IPLayerConstants;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.PacketListener;
import net.rim.protocol.iplayer.packet.transport.PacketTransport;
import net.rim.protocol.iplayer.thread.FlowControlSettings;
import net.rim.protocol.iplayer.thread.ThreadingModel;
import net.rim.utility.concurrent.task.ChannelMode;
import net.rim.utility.concurrent.task.QueueTask;
import net.rim.utility.concurrent.task.TaskChannel;
import net.rim.utility.concurrent.task.TaskChannelBuilder;
import net.rim.utility.transport.channel.Channel;
import net.rim.utility.transport.channel.ChannelHandler;
import net.rim.utility.transport.channel.IdleState;

import org.apache.mina.filter.ReadThrottleFilterBuilder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.transport.socket.nio.SocketSessionConfig;

public class NioConnectionHandler extends ConnectionHandler
    implements PacketListener, ChannelHandler, ProtocolCodecFactory
{
    public NioConnectionHandler()
    {
        remoteHost = "";
        info = "";
        // The property is in minutes, so the default "2" gives 2 * 1000 * 60 = 120000 ms; a
        // non-numeric value makes the constructor throw NumberFormatException.
        timeoutMillis = Long.parseLong(IPLayerRegistry.getProperties().getProperty("IPPP.connection.timeout", "2")) * 1000L * 60L;
        String offset = IPLayerRegistry.getProperties().getProperty("IPPP.connection.timeout.subtract.seconds", "10");
        // The offset is in seconds; with both defaults the timeout becomes 120000 - 10000 = 110000
        // ms.
        timeoutMillis -= Long.parseLong(offset) * 1000L;
    }

    @Override
    public void initialize(DeviceConnection device, PacketTransport transport, Connection connection)
    {
        // Assigned under the monitor so that the callbacks and releaseResources, which also lock
        // this object, see a consistent set of references.
        synchronized(this)
        {
            this.connection = connection;
            this.transport = transport;
            this.transport.setTimeOut(timeoutMillis);
            // The device must be a DefaultPacketDeviceConnection, or this cast throws
            // ClassCastException.
            this.device = (DefaultPacketDeviceConnection)device;
            this.device.setTimeOut(timeoutMillis);
        }
        // Flow control is on only when the configured window size is positive; the default 5 turns
        // it on.
        flowControlEnabled = RimPublicProperties.getInstance().getIntProperty("IPPP.queue.flowcontrol.window.size", 5) > 0;
        // NioWindowTask reads owner.device in its constructor, so the task can only be built after
        // the device field is set above.
        flowControlTask = new NioWindowTask(this);
        flowControlChannel = (TaskChannel)TaskChannelBuilder.forTask(flowControlTask).withMode(ChannelMode.STANDARD).build();
        this.device.attachTask(flowControlTask, flowControlChannel);
    }

    protected String getDeviceId()
    {
        // Returns null once releaseResources has cleared the device.
        if(device == null)
            return null;
        else
            return device.getDeviceIdentificationString();
    }

    @Override
    public void start()
    {
        startChannel();
    }

    /**
     * The transport must also be a Channel, since it is cast to one here. The handler is set
     * before connect so that every channel callback reaches this object.
     */
    private void startChannel()
    {
        IPLayerLogger.log(IPLayerLogger.getResource("CHANNEL_STARTING") + ":" + device.getDeviceIdentificationString());
        ((Channel)transport).setConnector(IPLayerRegistry.getConnector());
        ((Channel)transport).setHandler(this);
        remoteHost = transport.getHostAddress();
        port = transport.getPortNumber();
        // Builds the "host:port:deviceId:connectionInfo;" tag that onClosed appends to its log
        // line.
        info = new String(remoteHost + ":" + port + ":" + device.getDeviceIdentificationString() + ":" + device.getConnectionInfo() + ";");
        DefaultLogger.log(DefaultLogger.getResource("CHANNEL_STARTED") + device.getDeviceIdentificationString());
        // Connect comes last, after the handler and info are in place, because connecting can
        // start the callbacks that use them.
        transport.connect();
    }

    @Override
    public void stop()
    {
        String currentThread = Thread.currentThread().getName();
        // Monitor threads get the pump thread's name appended so that the log line shows which
        // connection was stopped.
        if(currentThread != null)
            if(currentThread.startsWith("ConnectionsMonitor"))
                currentThread += (threadName != null ? "-" + threadName : "");
        IPLayerLogger.log("defaulthandlernio: " + currentThread + " stopped");
        releaseResources();
    }

    /**
     * Moves the device and transport into locals under the lock and nulls the fields, then closes
     * them outside the lock. A second call finds both fields null and closes nothing.
     */
    private void releaseResources()
    {
        PacketTransport tr = null;
        DeviceConnection dev = null;
        synchronized(this)
        {
            try
            {
                if(device != null)
                {
                    dev = device;
                    device = null;
                }
                if(transport != null)
                {
                    tr = transport;
                    transport = null;
                }
            }
            catch(Throwable tx)
            {
                IPLayerLogger.logStackTraceOfThrowable(4, tx);
            }
            finally
            {
                // The connection reference is dropped in finally, so later callbacks find no
                // connection to disconnect even if the swap above failed.
                connection = null;
                String currentThread = Thread.currentThread().getName();
                IPLayerLogger.log("defaulthandlernio: " + currentThread + " cleaned up");
            }
        }
        try
        {
            // Each close has its own try, so a failure closing the device still lets the transport
            // disconnect.
            if(dev != null)
                dev.close();
        }
        catch(Throwable tx)
        {
            IPLayerLogger.logStackTraceOfThrowable(4, tx);
        }
        try
        {
            if(tr != null)
                tr.disconnect();
        }
        catch(Throwable tx)
        {
            IPLayerLogger.logStackTraceOfThrowable(4, tx);
        }
    }

    @Override
    public void onMessageReceived(Channel channel, Object message)
    {
        Connection conn = null;
        synchronized(this)
        {
            if(device != null && message != null)
            {
                // The message is the byte array produced by NioDecoder.
                device.write((byte[])message);
                // The device is checked again after the write, and the flush is skipped if the
                // field is null by then.
                if(device != null)
                    device.flush();
            } else
            if(connection != null)
                conn = connection;
        }
        if(conn != null)
            conn.disconnect();
    }

    @Override
    public void onClosed(Channel channel)
    {
        Connection conn = null;
        // Logs at level 4 with the host, port and device tag built in startChannel.
        DefaultLogger.log(4, IPLayerConstants.CONNECTION_CLOSED_MESSAGE + info);
        synchronized(this)
        {
            if(connection != null)
                conn = connection;
        }
        if(conn != null)
            conn.disconnect();
    }

    @Override
    public void onMessageSent(Channel channel, Object message)
    {
    }

    @Override
    public void onCreated(Channel channel)
    {
        // Worked example: postWindow 4, window.size "5" and no window.max. Then min = 5, max = 10,
        // low mark and min post window = 20, high mark and max post window = 40.
        int postWindow = FlowControlSettings.getWindowSize(getDeviceId(), false);
        String MinPreWindow = IPLayerRegistry.getProperties().getProperty("IPPP.queue.flowcontrol.window.size", IPLayerRegistry.DEFAULT_THREADS_STRING);
        String MaxPreWindow = IPLayerRegistry.getProperties().getProperty("IPPP.queue.flowcontrol.window.max", null);
        int minPreWindow = Integer.parseInt(MinPreWindow);
        // Sizes below 5 are raised to 5, so window.size "3" behaves like "5".
        if(minPreWindow < 5)
            minPreWindow = 5;
        if(MaxPreWindow == null)
            MaxPreWindow = String.valueOf(minPreWindow * 2);
        int maxPreWindow = Integer.parseInt(MaxPreWindow);
        // A maximum that is not above the minimum is replaced by twice the minimum, so min 10 with
        // max 8 gives max 20.
        if(maxPreWindow <= minPreWindow)
            maxPreWindow = minPreWindow * 2;
        int lowChannelMark = minPreWindow * postWindow;
        int highChannelMark = maxPreWindow * postWindow;
        int minPostWindow = minPreWindow * postWindow;
        int maxPostWindow = maxPreWindow * postWindow;
        SocketSessionConfig config = (SocketSessionConfig)channel.getSession().getConfig();
        // Fixed 32768-byte socket buffers in each direction, whatever window sizes are configured.
        config.setReceiveBufferSize(32768);
        config.setSendBufferSize(32768);
        ReadThrottleFilterBuilder readFilter = new ReadThrottleFilterBuilder();
        // The read throttle caps the bytes buffered for this connection at the high channel mark.
        readFilter.setMaximumConnectionBufferSize(highChannelMark);
        // Codec objects are created before the codec filter is added, because that filter gets
        // them back through getDecoder and getEncoder.
        decoder = new NioDecoder(this);
        encoder = new NioEncoder(this);
        if(flowControlEnabled)
        {
            flowControlFilter = new FlowControlFilter(connection, channel, lowChannelMark, highChannelMark, minPostWindow, maxPostWindow);
            // addFirst places the flow-control filter ahead of the codec filter in the session
            // chain.
            channel.getSession().getFilterChain().addFirst("ippFlowControlFilter", flowControlFilter);
        }
        // This object serves as the ProtocolCodecFactory, so the filter uses the NioDecoder and
        // NioEncoder created above.
        channel.getSession().getFilterChain().addLast("typeConverterFilter", new ProtocolCodecFilter(this));
        readFilter.attach(channel.getSession().getFilterChain());
    }

    @Override
    public void onOpened(Channel channel)
    {
        // Sends anything queued before the channel opened. The connection is then disconnected if
        // it had already started closing in the meantime.
        channel.flushPending();
        Connection conn = connection;
        if(conn != null && conn.isClosing())
            try
            {
                // Keeps the IOException handler legal; disconnect declares no checked exception
                if(false)
                    throw (IOException)null;
                conn.disconnect();
            }
            catch(IOException ioe)
            {
                IPLayerLogger.log(1, ioe.getMessage());
            }
    }

    @Override
    public void onException(Channel channel, Throwable cause)
    {
        // Passes the cause's message to the device as a DeviceConnectionException.
        DeviceConnectionException error = new DeviceConnectionException((byte)127, cause.getMessage());
        Connection conn = null;
        DeviceConnection dev = null;
        synchronized(this)
        {
            if(device != null)
                dev = device;
            if(connection != null)
                conn = connection;
        }
        // The device is given the error before the connection is disconnected, with both calls
        // made outside the lock.
        if(dev != null)
            dev.reportError(error);
        if(conn != null)
            conn.disconnect();
    }

    @Override
    public void onIdle(Channel channel, IdleState status)
    {
        // An idle channel is treated as a timeout and handled the same way as onException, with a
        // fixed message.
        IPLayerLogger.log("Connection Timed Out:" + (device != null ? device.getDeviceIdentificationString() : "-"));
        DeviceConnectionException error = new DeviceConnectionException((byte)127, "Connection Timed Out");
        Connection conn = null;
        DeviceConnection dev = null;
        synchronized(this)
        {
            if(device != null)
                dev = device;
            if(connection != null)
                conn = connection;
        }
        if(dev != null)
            dev.reportError(error);
        if(conn != null)
            conn.disconnect();
    }

    public PacketTransport getTransport()
    {
        // Null after releaseResources.
        return transport;
    }

    public DeviceConnection getDevice()
    {
        return device;
    }

    @Override
    public boolean isDeviceHandler()
    {
        return true;
    }

    @Override
    public void onPacket(IPLayerPacket packet)
    {
        // Lets the flow-control filter account for each processed packet. This does nothing when
        // flow control is off or onCreated has not yet run.
        if(flowControlFilter != null)
            flowControlFilter.onPacketProcessed(packet, (Channel)transport);
    }

    @Override
    public void onClosingPacket(IPLayerPacket packet)
    {
        try
        {
            // Keeps the IOException handler legal; stop declares no checked exception
            if(false)
                throw (IOException)null;
            // A closing packet stops the handler, which releases the device and transport.
            stop();
        }
        catch(IOException ioe)
        {
            IPLayerLogger.logStackTraceOfThrowable(100, ioe);
        }
    }

    @Override
    public boolean isPaused()
    {
        // Without a flow-control filter the transport is never reported as paused.
        if(flowControlFilter != null)
            return flowControlFilter.isTransportPaused();
        else
            return false;
    }

    @Override
    public boolean isBlocked()
    {
        // Without a flow-control filter writes are never reported as blocked.
        if(flowControlFilter != null)
            return flowControlFilter.isWriteBlocked();
        else
            return false;
    }

    public ProtocolDecoder getDecoder()
    {
        // Null until onCreated has run.
        return decoder;
    }

    public ProtocolEncoder getEncoder()
    {
        return encoder;
    }

    @Override
    public ThreadingModel getThreadingModel()
    {
        // Marks this handler as callback-driven, unlike the blocking pump in StreamHandlerBase.
        return ThreadingModel.EVENT_DRIVEN;
    }

	protected ThreadGroup threadGroup;
    protected Connection connection;
    protected PacketTransport transport;
    protected PacketDeviceConnection device;
    /**
     * Milliseconds, applied to both device and transport in initialize.
     */
    private long timeoutMillis;
    private String remoteHost;
    private int port;
    private String info;
    /**
     * Set in initialize and read in onCreated to decide whether a FlowControlFilter is installed.
     */
    boolean flowControlEnabled;
    /**
     * Appended to monitor thread names in stop's log line.
     */
    protected String threadName;
    NioDecoder decoder;
    NioEncoder encoder;
    /**
     * Stays null when flow control is disabled; onPacket, isPaused and isBlocked check for this.
     */
    FlowControlFilter flowControlFilter;
    TaskChannel flowControlChannel;
    QueueTask flowControlTask;
}
