/*
 * ChannelCallback that copies each received MINA ByteBuffer into a PipedOutputStream connected to
 * the PipedInputStream given at construction, so a reader of that stream sees the channel's
 * incoming bytes. Close, error and idle events close the pipe. Channel readiness flushes the
 * messages queued before the connection.
 */
package net.rim.utility.transport.tcp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.apache.mina.common.ByteBuffer;

/**
 *This class implements ChannelCallback
 *and writes the messages received on a Channel into a pipe.
 */
public class PipeChannelCallback implements ChannelCallback {

    OutputStream pipeOut;
    PipedInputStream pipeIn;

    /**
     * With no pipe, writeMessage discards every message.
     */
    public PipeChannelCallback() {
        pipeOut = null;
    }

    public PipeChannelCallback(PipedInputStream in) {
        this.pipeIn = in;
        try {
            // If connecting the pipe fails, the exception is dropped and pipeOut stays null, so
            // received messages are discarded.
            pipeOut = new PipedOutputStream(pipeIn);
        } catch (IOException e) {

        }
    }

    @Override
    public void writeMessage(Channel channel, Object message) throws IOException {

        if (pipeOut != null) {
            // The message must be a MINA ByteBuffer; its remaining bytes are copied, which moves
            // its position to the limit.
            ByteBuffer buffer = (ByteBuffer) message;
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            pipeOut.write(data);
            pipeOut.flush();
        }
    }

    public void closePipes() {
        try {
            if (pipeOut != null) {
                pipeOut.close();
            }
            if (pipeIn != null) {
                pipeIn.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageSent(Channel channel, Object message) {
    }

    @Override
    public void onSessionOpened(Channel channel) {
    }

    @Override
    public void onChannelReady(Channel channel) {
        channel.flushPending();
    }

    @Override
    public void onClosed(Channel channel) {

        // Only the writing end is closed, so the reader can still drain buffered bytes before it
        // sees end of stream.
        try {
            if (pipeOut != null) {
                pipeOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onException(Channel channel, Throwable cause) {
        try {
            // Unlike onClosed, both ends are closed, so later reads on the input end fail instead
            // of draining what was left.
            if (pipeOut != null) {
                pipeOut.close();
            }
            if (pipeIn != null) {
                pipeIn.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onIdle(Channel channel, IdleType type) {
        try {
            if (pipeOut != null) {
                pipeOut.close();
            }
            if (pipeIn != null) {
                pipeIn.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
