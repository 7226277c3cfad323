package net.rim.utility.transport.channel;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.apache.mina.common.ByteBuffer;

/**
 *         An implementation of a ChannelHandler that can be used to pull data
 *         from the Channel through a pipe.
 * 
 */
public class PipeChannelHandler implements ChannelHandler {

    /**
     * Null when the default constructor was used; received messages are then dropped.
     */
    OutputStream output = null;
    PipedInputStream input = null;

    /**
     * Default constructor; no streams are created.
     */
    public PipeChannelHandler() {
        super();
    }

    /**
     * Constructor, which creates the OutputStream wrapping for the given input stream.
     *
     * @param input The piped input stream to be wrapped with the output stream for reading back the data
     */
    public PipeChannelHandler(PipedInputStream input) {
        // The same pipe's read end, kept so every close path can close it too.
        this.input = input;
        try {
            // Connects the write end to the given reader. Data written here can be read back from
            // that input stream.
            output = new PipedOutputStream(input);
        } catch (IOException e) {
            // empty
        }
    }

    /**
     * Writes the result from the channel to the output stream.
     *
     * @param channel The Channel the message is associated with.
     *
     */
    @Override
    public void onMessageReceived(Channel channel, Object message) {
        try {
            if (output != null) {
                // Only ByteBuffer messages are accepted; any other type throws ClassCastException.
                // Copying the remaining bytes advances the buffer's position to its limit.
                ByteBuffer buffer = (ByteBuffer) message;
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data);
                // On a piped stream this blocks while the pipe's buffer is full, until the reading
                // thread takes data.
                output.write(data);
                output.flush();
            }
        } catch (IOException e) {
            // Passes the IOException on to the caller undeclared, for example when the pipe is
            // closed.
            throw sneakyThrow(e);
        }
    }

    /**
     * Empty implemenetaion
     */
    @Override
    public void onMessageSent(Channel channel, Object message) {

    }

    /**
     * Empty implementation
     */
    @Override
    public void onCreated(Channel channel) {

    }

    /**
     * Flushes the pending messages from the channel.
     *
     * @param channel The TcpChannel where we are flushing the messages.
     */
    @Override
    public void onOpened(Channel channel) {
        // Sends writes queued before the connection opened, once the session can take them.
        channel.flushPending();
    }

    /**
     * Closes the streams
     */
    @Override
    public void onClosed(Channel channel) {
        try {
            // The write end is closed first so the reader sees end of stream after draining. If
            // this close throws, the input is left open.
            if (output != null) output.close();
            if (input != null) input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the streams
     */
    @Override
    public void onException(Channel channel, Throwable cause) {
        try {
            if (output != null) output.close();
            if (input != null) input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the streams
     */
    @Override
    public void onIdle(Channel channel, IdleState status) {
        try {
            if (output != null) output.close();
            if (input != null) input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the streams.
     */
    public void closeStreams() {
        try {
            if (output != null) output.close();
            if (input != null) input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so T is inferred as RuntimeException at the call site and the
        // checked exception escapes undeclared. The return type only lets callers write "throw".
        throw (T) thrown;
    }

}
