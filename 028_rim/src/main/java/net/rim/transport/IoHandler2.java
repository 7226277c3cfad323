package net.rim.transport;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Callbacks for a connection's state machine; SocketConnection2 takes one through setStateMachine,
 * and connection errors reach it through onError.
 */
public interface IoHandler2
{

    public IoOperation onReadable(ByteBuffer b, boolean readable);

    public IoOperation onReadFailed(ByteBuffer b, IOException e)
            throws IOException;

    public IoOperation onData(ByteBuffer b);

    public IoOperation onOperationFailed(ByteBuffer b, IoOperation op, IOException t)
            throws IOException;

    public IoOperation onConnected();

    public IoOperation onWriteComplete();

    public IoOperation onTimeout();

    /**
     * Notified of an error on the connection
     * @param e the error
     */
    public void onError(Throwable e);

}
