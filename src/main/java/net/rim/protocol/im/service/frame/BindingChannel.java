/*
 * Joins the frame layer to the binding stack. Outbound messages go to a dispatcher that cuts them
 * into frames, and a forwarder passes each frame to the connection. Inbound frames go to a
 * demultiplexer that rebuilds messages for the upper listener. The channel itself supplies the
 * message ids, channel id, window, parser and error handler that these helpers read back through
 * ChannelContext and ChannelSettings. Sending stops while writes are suspended, and the window
 * value set by onWindowResize bounds the data carried by each frame.
 */
package net.rim.protocol.im.service.frame;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.rim.protocol.im.service.binding.BindingLayer;
import net.rim.protocol.im.service.binding.SoapParser;
import net.rim.protocol.im.service.binding.toplayer.TopLayerBase;
import net.rim.protocol.im.service.a.b.a.window.WindowListener;
import net.rim.protocol.im.service.header.Pdu;
import net.rim.protocol.im.service.msp30.connection.ResultListener;

/**
 * Binding channel that splits outbound messages into frames and assembles
 * inbound frames into messages.
 * 
 */
public class BindingChannel extends TopLayerBase implements ChannelContext, ChannelSettings, WindowListener {
    /**
     * Becomes the large-message queue's limit on active senders when the two-argument constructor
     * is used.
     */
    private static final int DEFAULT_WINDOW_SIZE = 10;
    private final OutboundFrameSender dispatcher;
    private final FrameSink frameSink;
    private final FrameReceiver inbound;
    private final ReadControl readControl;
    private final AtomicInteger window;
    private final AtomicBoolean writeSuspended;
    final int frameSize;
    /**
     * Message ids start at 1 and grow by one for each outbound message sender created.
     */
    private int nextId = 1;
    private short channelId;
    private final SoapParser transport;

    public BindingChannel(final SoapParser transport, final int dispatchSize, final int frameSize) {
        // The helpers built here only store the reference, so passing this before the fields below
        // are assigned reads no unset state.
        dispatcher = new FrameDispatcher(this, dispatchSize);
        frameSink = new FrameForwarder(this);
        inbound = new InboundDemultiplexer(this);
        readControl = new ConnectionReadControl(this);

        this.transport = transport;
        this.frameSize = frameSize;
        // Initial window until onWindowResize reports one.
        this.window = new AtomicInteger(65536);
        this.writeSuspended = new AtomicBoolean(false);
    }

    public BindingChannel(final SoapParser transport, final int frameSize) {
        this(transport, DEFAULT_WINDOW_SIZE, frameSize);
    }

    /*
     * Enqueues the message, sends what frames can be sent and notifies the
     * upper listener.
     */
    @Override
    public void send(final Object message) {
        dispatcher.enqueue((BindingLayer) message);
        drainFrames();
        // The upper listener hears of the message once it is queued and the window has let its
        // first frames go out, not when the last frame is sent. Blob parts keep going later
        // through their own transfer callbacks.
        getUpperListener().messageSent(message);
    }

    @Override
    public void messageSent(final Object context) {
    }

    /*
     * Passes an inbound frame to the assembler and forwards each completed
     * message to the upper listener.
     */
    @Override
    public boolean visitMessage(final Pdu frame) {
        inbound.accept(frame);
        // The demultiplexer holds at most one ready message, so it must be emptied here before the
        // next frame arrives; otherwise accept throws.
        while (inbound.hasMessage()) {
            getUpperListener().messageReceived(inbound.takeMessage());
        }
        return true;
    }

    /**
     * The stored window is the reported size minus 28, so 1024 becomes 996. The frame senders
     * subtract their own header room from this value.
     */
    @Override
    public void onWindowResize(int windowSize) {
        // Update available window size
        this.window.set(windowSize - 12 - 12 - 4);
    }

    /*
     * Enables simple flow control by suspending writes.
     */
    @Override
    public void suspendWrite() {
        this.writeSuspended.set(true);
    }

    @Override
    public void resumeWrite() {
        // compareAndSet lets only the call that actually ends a suspension drain the queue;
        // resuming while not suspended does nothing.
        if (this.writeSuspended.compareAndSet(true, false)) {
            drainFrames();
        }
    }

    public void setChannelId(final short channelId) {
        this.channelId = channelId;
    }

    /*
     * Dispatches the next frame in priority queue order
     */
    private void drainFrames() {
        // Send frames until writing is suspended or nothing is pending.
        while (!writeSuspended.get() && dispatcher.hasPending()) {
            // hasPending must run just before sendNext, because it moves the dispatcher's index
            // onto a queue that has frames. Each pass sends one frame sized by the current window.
            dispatcher.sendNext(frameSink, window.get());
        }
    }

    @Override
    public int nextMessageId() {
        return nextId++;
    }

    @Override
    public int getChannelId() {
        return this.channelId;
    }

    @Override
    public int getWindow() {
        return window.get();
    }

    @Override
    public ResultListener getErrorHandler() {
        return this;
    }

    @Override
    public SoapParser getTransport() {
        return this.transport;
    }

    @Override
    public ReadControl getReadControl() {
        return this.readControl;
    }
}
