/*
 * Wraps a key handler as a Runnable; start hands it to the transport's execute method, and run
 * then calls the handler's dispatch.
 */
package net.rim.transport;

import net.rim.transport2.Transport;
import net.rim.transport2.TransportException;

public class TaskRunner implements Runnable
{
    private Transport bufferPool;
    private KeyHandler handler;

    public TaskRunner(KeyHandler key, Transport pool)
    {
        this.bufferPool = pool;
        this.handler = key;
    }

    public void start() throws TransportException
    {
        this.bufferPool.execute(this);
    }

    @Override
    public void run()
    {
        this.handler.dispatch();
    }
}
