/*
 * Sends formatted log lines to a host and port over a fresh socket on each flush. write only
 * queues strings under the object's lock. flush swaps the queue for an empty one, connects, writes
 * the shared header once, then writes each queued line trimmed and ended by CRLF, and closes the
 * connection. Send errors are printed rather than thrown.
 */
package net.rim.ippp.logging2;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.LinkedList;

public class NetworkLogAppender implements LogWriter
{
    public Socket socket;
    public int port;
    public String host;
    /**
     * Static and shared by every instance: once any instance writes the header, no instance writes
     * it again unless the field is set back to true.
     */
    public static boolean headerWritten = true;
    public LinkedList pending;
    public LinkedList sending;
    public LogDecorator formatter;

    public NetworkLogAppender(String host, int port)
    {
        initQueue();
        this.host = host;
        this.port = port;
        this.formatter = new AbstractLogFormatter();
    }

    public void setDecorator(LogDecorator formatter)
    {
        this.formatter = formatter;
    }

    public LogDecorator getDecorator()
    {
        return this.formatter;
    }

    private void initQueue()
    {
        pending = new LinkedList();
    }

    public void write(String message)
    {
        synchronized (this)
        {
            pending.addLast(message);
        }
    }

    public void flush()
        throws IOException
    {
        if (pending.isEmpty())
        {
            return;
        }
        // The queues are swapped under the lock so that writers keep adding to a new list while
        // the old one is sent without the lock.
        synchronized (this)
        {
            sending = pending;
            pending = new LinkedList();
        }
        DataOutputStream dos = null;
        try
        {
            // A new connection is opened on each flush, so setHost and setPort take effect at the
            // next flush.
            socket = new Socket(host, port);
            dos = new DataOutputStream(
                new BufferedOutputStream(socket.getOutputStream()));
            if (headerWritten && LogTarget.header != null &&
                LogTarget.header.length() > 0)
            {
                dos.write(LogTarget.header.getBytes());
                headerWritten = false;
            }
            while (!sending.isEmpty())
            {
                String s = (String) sending.removeFirst();
                dos.write((s.trim() + "\r\n").getBytes());
            }
        }
        catch (IOException e)
        {
            // On a connection or write error the remaining lines in sending are not requeued; the
            // next flush replaces that list.
            System.out.println(e.getMessage());
        }
        finally
        {
            if (dos != null)
            {
                // A failure in this flush or close is thrown from flush, unlike errors in the try
                // block.
                dos.flush();
                dos.close();
            }
            close();
        }
    }

    public void close()
        throws IOException
    {
        if (socket != null)
            socket.close();

    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public void setPort(int port)
    {
        this.port = port;
    }
}
