/*
 * Bridges a device-side connection channel to a MINA-based TCP transport channel and relays bytes
 * between them, with optional watermark flow control. accept must run first: it stores the
 * connection, transport and device, applies the shared timeout, and attaches a flow-control window
 * and queue to the device. start then makes this handler the transport's callback and connects.
 * When the session opens, onSessionOpened builds the filter chain: proxy response, optional flow
 * control, byte-array codec, then read throttle. Transport callbacks and stop share the device,
 * transport and connection fields under this object's lock, and error and close paths end by
 * disconnecting the connection.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandlernio;

import java.io.IOException;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.WaterMarkFilter;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.handler.AbstractConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.defaulthandler.log.DefaultHandlerLog;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.connection2.ConnectionChannel;
import net.rim.protocol.iplayer.connection2.ConnectionChannelImpl;
import net.rim.protocol.iplayer.connection2.errors.IPLayerException;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.PacketSink;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.protocol.iplayer.thread.AbstractConnectionThread;
import net.rim.protocol.iplayer.thread.ThreadMode;
import net.rim.utility.buffer2.AbstractSink;
import net.rim.utility.buffer2.PolicyFactory;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.utility.transport.tcp.Channel;
import net.rim.utility.transport.tcp.ChannelCallback;
import net.rim.utility.transport.tcp.IdleType;
import net.rim.utility.transport.tcp.TcpChannel;

import org.apache.mina.filter.ReadThrottleFilterBuilder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.transport.socket.nio.SocketSessionConfig;
import net.rim.shared.service.log.LogService;

/**
 * Connects a device channel to a MINA based transport channel, with optional flow control.<p>
 */
public class NioConnectionHandler extends AbstractConnectionHandler implements PacketSink, ChannelCallback, ProtocolCodecFactory {
    /**
     * Timeout applied to both the transport and the device in accept, in milliseconds; the
     * constructor derives it.
     */
    private long timeoutMillis;

    /**
     * Host, port and the combined info tag are filled in by startChannel and appear in the log-off
     * message from onClosed; before start they stay empty or zero.
     */
    private String hostAddress = "";
    private int port = 0;
    private String info = "";

    protected ThreadGroup threadGroup;
    protected AbstractConnection connection;
    protected ConnectionChannel device;

    protected PacketProtocol transport;
    protected String connectionTag;

    /**
     * Set from the window-size property in accept; only when true does onSessionOpened install a
     * watermark filter.
     */
    boolean flowControlEnabled;
    ByteArrayDecoder decoder;
    ByteArrayEncoder encoder;

    /**
     * Stays null until onSessionOpened runs with flow control enabled, so until then acknowledge
     * does nothing and isWritable and isClosed return false.
     */
    WaterMarkFilter flowControlFilter;
    Source2 flowControlQueue;
    AbstractSink flowControlWindow;

    public NioConnectionHandler() {
        super();
        // The property is in minutes, default 2, converted to milliseconds; the subtract-seconds
        // property, default 10, is then removed, so the defaults give 120000 - 10000 = 110000 ms.
        // A non-numeric value makes Long.parseLong throw from the constructor.
        this.timeoutMillis = Long.parseLong(IPLayerRegistry.getProperties()
                .getProperty("IPPP.connection.timeout", "2")) * 1000 * 60;
        String delta = IPLayerRegistry.getProperties()
                .getProperty("IPPP.connection.timeout.subtract.seconds", "10");
        this.timeoutMillis -= Long.parseLong(delta) * 1000;
    }

    @Override
    public void accept(Connection2 channel, PacketProtocol transport, AbstractConnection connection) {
        // Fields are assigned under the lock because the transport callbacks and releaseResources
        // read and clear them under the same lock.
        synchronized (this) {
            this.connection = connection;
            this.transport = transport;
            this.transport.setTimeOut(timeoutMillis);

            // The cast means the Connection2 passed in must be a ConnectionChannelImpl, or accept
            // throws ClassCastException.
            this.device = (ConnectionChannelImpl) channel;
            this.device.setTimeOut(timeoutMillis);

        }

        // Flow control counts as enabled for any window size above zero, default 5; the window and
        // queue below are created and attached to the device either way.
        flowControlEnabled = RimPublicProperties.getInstance().getIntProperty("IPPP.queue.flowcontrol.window.size", 5) > 0;
        flowControlWindow = new FlowControlWindow(this);
        flowControlQueue = (Source2) TransferFactory.newSourceBuilder(flowControlWindow).withPolicy(PolicyFactory.STREAM_FACTORY).build();
        device.attach(flowControlWindow, flowControlQueue);
    }

    /**
     * Returns null rather than failing once releaseResources has cleared the device.
     */
    protected String getDeviceId() {
        if (device == null)
            return null;
        return (device.getDeviceIdentificationString());
    }

    @Override
    public void start() throws IOException {
        startChannel();
    }

    /**
     * Needs accept to have run, since device and transport are dereferenced, and the transport
     * must be both a TcpChannel and a Channel for the casts. The callback is set before connect so
     * that session events reach this handler.
     */
    private void startChannel() throws IOException {
        LogHelper.log(
                LogHelper.getResource("CHANNEL_STARTING") + ":"
                        + device.getDeviceIdentificationString());
        ((TcpChannel) transport).setDeviceIdentificationString(device.getDeviceIdentificationString());

        ((Channel) transport).setConnector(IPLayerRegistry.getConnector());
        ((Channel) transport).setCallback(this);
        
        hostAddress = transport.getHostAddress();
        port = transport.getPortNumber();
        // For example, transport host h on port 80 and device d on port 3101 give "h:80:d:3101;".
        info = hostAddress + ":" + port + ":" + device.getDeviceIdentificationString() + ":" + device.getPort() + ";";

        DefaultHandlerLog.log(DefaultHandlerLog.getResource("CHANNEL_STARTED")
            + device.getDeviceIdentificationString());

        transport.connect();

    }

    @Override
    public void stop() {
        // Monitor threads get the connection tag appended, so the log line shows which connection
        // was stopped.
        String me = Thread.currentThread().getName();
        if ((me != null) && me.startsWith("ConnectionsMonitor"))
            me += (connectionTag == null ? "" : "-" + connectionTag);
        LogHelper.log("defaulthandlernio: " + me + " stopped");
        releaseResources();
    }

  
    /**
     * References are taken and the fields nulled under the lock, so concurrent callbacks see null
     * and skip their work. Close and disconnect then run outside the lock, each in its own try, so
     * a failure closing the device still lets the transport disconnect. A second call finds both
     * fields null and closes nothing.
     */
    private void releaseResources() {
        PacketProtocol tmp = null;
        Connection2 tmp2 = null;
        synchronized (this) {
            try {
                if (device != null) {
                    tmp2 = device;
                    device = null;
                }
                if (transport != null) {
                    tmp = transport;
                    transport = null;
                }
            } catch (Throwable e) {
                LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e);
            } finally {
                connection = null;
                String me = Thread.currentThread().getName();
                LogHelper.log("defaulthandlernio: " + me + " cleaned up");
            }
        }
        try {
            if (tmp2 != null)
                tmp2.close();
        } catch (Throwable e) {
            LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e);
        }
        try {
            if (tmp != null)
                tmp.disconnect();
        } catch (Throwable e) {
            LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e);
        }
    }

    // ChannelCallback
    @Override
    public void writeMessage(Channel channel, Object object) {
        // A null device (already released) or a null message makes the connection disconnect
        // instead; that disconnect runs after the lock is released.
        AbstractConnection bail = null;
        synchronized (this) {
            if ((device != null) && (object != null)) {
                device.write(((byte[]) object));
                if (device != null)
                    device.detach();
            } else {
                if (connection != null)
                    bail = connection;
            }
        }
        if (bail != null)
            bail.disconnect();
    }

    @Override
    public void onClosed(Channel channel) {
        // Logs the log-off with the info string from startChannel, then disconnects the
        // connection, if any, outside the lock.
        DefaultHandlerLog.log(LogService.LEVEL_DEBUG, ResourceKeys.channelLogoffKey + info);
        AbstractConnection bail = null;
        synchronized (this) {
            if (connection != null)
                bail = connection;
        }
        if (bail != null)
            bail.disconnect();
    }

    @Override
    public void onMessageSent(Channel channel, Object obj) {
    }

    @Override
    public void onSessionOpened(Channel channel) {
        
        // Per-device buffer size; it multiplies the ack counts below to give byte watermarks.
        int flowSize = AbstractConnectionThread.getBufferSize(getDeviceId(), false);
        String parm1 = IPLayerRegistry.getProperties()
                .getProperty("IPPP.queue.flowcontrol.window.size",
                        IPLayerRegistry.DISCONNECT_POOL_SIZE_TEXT);
        String parm2 = IPLayerRegistry.getProperties()
                .getProperty("IPPP.queue.flowcontrol.window.max", null);
        // The low ack count is clamped up to 5. The high count defaults to twice the low count and
        // is reset to that when it is not above the low count. For example, low 3 with no max
        // gives lowAck 5 and highAck 10; with flowSize 1024 the watermarks become 5120 and 10240
        // bytes. A non-numeric property makes parseInt throw.
        int lowAck = Integer.parseInt(parm1);
        if (lowAck < 5)
            lowAck = 5;
        if (parm2 == null)
            parm2 = String.valueOf(lowAck * 2);
        int highAck = Integer.parseInt(parm2);
        if (highAck <= lowAck)
            highAck = lowAck * 2;

        // The write-side and transport-side watermarks are the same pair of values.
        int lowWrite = lowAck * flowSize;
        int highWrite = highAck * flowSize;
        int lowTransport = lowAck * flowSize;
        int highTransport = highAck * flowSize;
        
        SocketSessionConfig socketConfig = (SocketSessionConfig) channel.getSession().getConfig();
        // Socket send and receive buffers are fixed at 32 KB whatever the device buffer size.
        socketConfig.setReceiveBufferSize(32 * 1024);
        socketConfig.setSendBufferSize(32 * 1024);
        ReadThrottleFilterBuilder rl = new ReadThrottleFilterBuilder();

        // The read throttle caps buffered bytes per connection at the high write watermark.
        rl.setMaximumConnectionBufferSize(highWrite);
        decoder = new ByteArrayDecoder(this);
        encoder = new ByteArrayEncoder(this);
        // Filter order matters. The proxy response filter runs first so a proxy's reply is
        // consumed before anything else, the optional flow-control filter sits right after it, and
        // the byte-array codec is last so data reaching this handler is already byte[]. The
        // decoder and encoder must be set before the codec filter asks this factory for them.
        channel.getSession().getFilterChain().addFirst("proxyFilter", new ProxyResponseFilter(this, (Channel) transport));
        if (flowControlEnabled) {
            flowControlFilter = new WaterMarkFilter(connection, channel, lowWrite, highWrite, lowTransport, highTransport);
            channel.getSession().getFilterChain().addAfter("proxyFilter", "ippFlowControlFilter", flowControlFilter);
        }
        channel.getSession().getFilterChain().addLast("typeConverterFilter", new ProtocolCodecFilter(this));
        rl.attach(channel.getSession().getFilterChain());
    }

    @Override
    public void onChannelReady(Channel channel) {
        // Flushes writes queued on the channel, then disconnects the connection if it is already
        // acknowledged; ProxyResponseFilter also calls this after a proxy replies 200.
        channel.flushPending();
        AbstractConnection bail = connection;
        if (bail != null)
            if (bail.isAcknowledged()) {
                bail.disconnect();
            }
    }

    @Override
    public void onException(Channel channel, Throwable throwable) {
        // A transport exception is reported to the device as error code 127 with the throwable's
        // message, then the connection is disconnected; both calls run outside the lock on
        // snapshots of the fields.
        IPLayerException error = new IPLayerException((byte) 127, throwable.getMessage());
        AbstractConnection bail = null;
        Connection2 dev = null;
        synchronized (this) {
            if (device != null)
                dev = device;
            if (connection != null)
                bail = connection;
        }
        if (dev != null)
            dev.handleError(error);
        if (bail != null)
            bail.disconnect();
    }

    @Override
    public void onIdle(Channel channel, IdleType idletype) {
        // An idle timeout is handled like an exception, with the fixed message "Connection Timed
        // Out".
        LogHelper.log("Connection Timed Out:" + (device != null ? device.getDeviceIdentificationString() : "-"));
        IPLayerException error = new IPLayerException((byte) 127, "Connection Timed Out");
        AbstractConnection bail = null;
        Connection2 dev = null;
        synchronized (this) {
            if (device != null)
                dev = device;
            if (connection != null)
                bail = connection;
        }
        if (dev != null)
            dev.handleError(error);
        if (bail != null)
            bail.disconnect();
    }

    public PacketProtocol getTransport() {
        return transport;

    }

    public Connection2 getDevice() {
        return device;

    }

    @Override
    public boolean isReadable() {
        return true;

    }

    @Override
    public void acknowledge(IPLayerPacket packet) {
        // Acknowledgements reach the watermark filter only when onSessionOpened set up flow
        // control.
        if (flowControlFilter != null)
            flowControlFilter.acknowledgeRead(packet, ((Channel) transport));
    }

    @Override
    public void packetDropped(IPLayerPacket packet) {
        // A dropped packet is the same as stop() and releases both ends.
        this.stop();
    }

    @Override
    public boolean isWritable() {
        // Without the flow-control filter the transport never counts as writable.
        return flowControlFilter != null ? flowControlFilter.isTransportReady() : false;
    }

    @Override
    public boolean isClosed() {
        // Closed here means the watermark filter has suspended writes; without the filter it is
        // false.
        return flowControlFilter != null ? flowControlFilter.isWriteSuspended() : false;
    }

    /**
     * @see org.apache.mina.filter.codec.ProtocolCodecFactory#getDecoder()<p>
     */
    public ProtocolDecoder getDecoder() {
        return decoder;
    }

    /**
     * @see org.apache.mina.filter.codec.ProtocolCodecFactory#getEncoder()<p>
     */
    public ProtocolEncoder getEncoder() {
        return encoder;
    }

    @Override
    public ThreadMode getThreadPolicy() {
        return ThreadMode.EVENT_DRIVEN;
    }

}
