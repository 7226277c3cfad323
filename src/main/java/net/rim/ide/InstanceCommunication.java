/*
 * Relays one-letter commands between IDE instances as UDP datagrams on the loopback interface. A
 * listening instance calls startInstanceThread, which binds the fixed port and starts a
 * low-priority thread that receives packets and drops any whose source is not a loopback address.
 * That thread reads the first byte as a command code and the rest as its argument, then queues the
 * matching IDE call on the Swing event thread. A sending instance calls one of the send methods,
 * which prefix a code letter and pass the bytes to putBuff. The fields carry each decoded argument
 * from the receiving thread to the queued Runnables.
 */
package net.rim.ide;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.swing.SwingUtilities;

/*
 * UDP Communications relay
 *
 * Passes edit, search and line commands between IDE instances
 * over a UDP socket. Packets not coming from the local host
 * are ignored.
 */
class InstanceCommunication {
    /**
     * Both the port the listener binds and the port every send targets, so instances find each
     * other through it.
     */
    static final int PORT = 7648;
    IDE _ide;
    /**
     * Holds either the bound listening socket from startInstanceThread or, if that was never
     * called, an unbound sending socket created by makeSocket.
     */
    private DatagramSocket _socket;
    String _filename;
    String _searchString;
    /**
     * Reset for every packet and set true only by an 'R' packet; it is passed to searchFor as its
     * second argument.
     */
    boolean _meta = false;
    int _line;

    InstanceCommunication (IDE ide) {
        _ide = ide;
    }

    static class InstanceThread extends Thread {
        final InstanceCommunication comm;

        InstanceThread (InstanceCommunication comm) {
            this.comm = comm;
        }

        /*
         * Thread loop. This listens for packets on the
         * port, verifies them, decodes them, and
         * waits for the next packet.
         */
        public void run () {
            // One buffer is reused for every packet; a datagram longer than 4096 bytes is cut to
            // fit the buffer.
            byte[] buffer = new byte[4096]; // 4K packets
            DatagramPacket p;

            try {
                setPriority(Thread.MIN_PRIORITY);

                while(true) {
                    p = new DatagramPacket(buffer, 4096);
                    try {
                        // With the timeout, receive gives up after five seconds and throws
                        // SocketTimeoutException, which is caught so the loop yields and waits
                        // again instead of leaving the thread.
                        comm._socket.setSoTimeout(5000); // 5 seconds
                        comm._socket.receive(p);
                    } catch (SocketTimeoutException se) {
                        Thread.yield();
                        continue;
                    }

                    // drop everything not coming FROM this host
                    if (! p.getAddress().isLoopbackAddress()) {
                        continue;
                    }

                    comm._meta = false;

                    switch(buffer[0]) {
                        case 'S':
                            comm._searchString = new String(buffer,1, p.getLength() -1);
                                // The Runnable reads the shared field when it runs on the event
                                // thread, not when it is queued.
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run () {
                                        comm._ide.searchFor(comm._searchString, comm._meta);
                                    }
                                });
                            break;
                        case 'R':
                            // 'R' takes the same path as 'S' except that meta is passed as true.
                            comm._meta = true;
                            comm._searchString = new String(buffer,1, p.getLength() -1);
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run () {
                                        comm._ide.searchFor(comm._searchString, comm._meta);
                                    }
                                });
                            break;
                        case 'E':
                            comm._filename = new String(buffer,1, p.getLength() -1);
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run () {
                                        try {
                                                // Opens the named file, brings the IDE window
                                                // forward and focuses the editor; an IDEError is
                                                // shown through the IDE's error method.
                                                WindowContents c = comm._ide.getWindowManager()
                                                    .openFile(new File(comm._filename));
                                            comm._ide.jumpToFront();
                                                c.grabFocus();
                                        } catch (IDEError e) {
                                            comm._ide.error(e);
                                        }
                                    }
                                });
                            break;
                        case 'L':
                            String s = new String(buffer, 1, p.getLength() - 1);
                            comm._line = Integer.parseInt(s);
                            SwingUtilities.invokeLater(new Runnable() {
                                   public void run () {
                                    try {
                                    comm._ide.moveToLine(comm._line);
                                    } catch (IDEError idee) {
                                        comm._ide.error(idee);
                                    }
                                   }
                               });
                            break;
                    } // end of switch
                } // end of while (read)
            } catch (IOException e) {
                // drop out of the thread on IO errors
            }
        } // end of run method
    } // end of InstanceThread class

    /*
     * Start a UDP socket listening in a new thread.
     */
    void startInstanceThread () throws SocketException {
        // Binding the fixed port on the loopback address throws SocketException if the port is
        // already taken, and in that case no thread is started.
        _socket = new DatagramSocket(PORT, InetAddress.getLoopbackAddress());
        new InstanceThread(this).start();
    }

    /**
     * Synchronized so that concurrent senders create at most one socket; an existing listening
     * socket is kept and reused for sending.
     */
    private synchronized void makeSocket () throws SocketException {
        if (_socket == null) {
            _socket = new DatagramSocket();
        }
    }

    void putBuff (byte[] buffer) throws IOException {
        makeSocket();
        // The destination is the loopback address on PORT, so the listener's source-address check
        // accepts the packet.
        DatagramPacket p = new DatagramPacket(buffer,
                                              buffer.length,
                                              InetAddress.getLoopbackAddress(),
                                              PORT);
        _socket.send(p);
    }

    void sendEditCommand (String filename) {
        try {
            // The message is 'E' followed by the file name, encoded with the default charset; any
            // IOException is swallowed, so a failed send goes unreported.
            putBuff(new StringBuffer()
                    .append('E')
                    .append(filename)
                    .toString().getBytes());
        } catch (IOException e) {
        }
    }

    void sendSearchCommand (String search, boolean meta) {
        try {
            // Sends the code 'R' when meta is true and 'S' otherwise, followed by the search text.
            putBuff(new StringBuffer()
                    .append(meta?'R':'S')
                    .append(search)
                    .toString().getBytes());
        } catch (IOException e) {
        }
    }

    void sendLineCommand (int line) {
        try {
            putBuff(new StringBuffer()
                    .append('L')
                    .append(Integer.toString(line))
                    .toString().getBytes());
        } catch (IOException e) {
        }
    }
}
