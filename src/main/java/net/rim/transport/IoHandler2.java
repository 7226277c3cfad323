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

    /**
     * @return the operation to run once the connection is up (e.g. write the request)
     */
    public IoOperation writeState();

    /**
     * @return the operation to run once the pending write is done (e.g. read the response)
     */
    public IoOperation readState();

    /**
     * @return the operation to run when the connection starts and after each completed exchange
     */
    public IoOperation completeState();

    /**
     * Notified of an error on the connection
     * @param e the error
     */
    public void onError(Throwable e);

}
