/*
 * Serves one push client over a TCP socket. run() reads framed requests and turns each into a
 * service book record, which it writes through the connection's output filter. It then stores the
 * new id and name in the shared serviceBooks table and registers this handler with the notifier.
 * When the notifier later reports a status for that id, it calls writeResponse, which sends the
 * name and status back on the same socket and drops the table entry. The closed flag links the two
 * paths: once the read loop has ended, later status callbacks write nothing.
 */
package net.rim.ippp.servicebook.push;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.transport.logging.Log;
import net.rim.ippp.servicebook2.ServiceBookRecord;
import net.rim.ippp.util.IdGenerator;

public class ProtocolClientHandler extends ServiceBookFactory
    implements Runnable {
    private Socket socket = null;
    /**
     * Set only when run() leaves its loop; writeResponse checks it so that callbacks arriving
     * after the client has gone skip the socket.
     */
    private boolean closed = false;

    public ProtocolClientHandler(Socket socket,
                                 ServiceConnection sTeamLinkContext,
                                 DatagramStatusReader notifer) {
        super(sTeamLinkContext, notifer);
        this.setSocket(socket);
    }

    /**
     * The reply frame is a byte 1, then the record name in modified UTF-8 with its two-byte length
     * prefix, then the status byte. If the id has no entry, the null name makes writeUTF throw;
     * that is logged and the table is left unchanged.
     */
    @Override
    public void writeResponse(Integer id, Byte status) {
        if (this.isClosed())
            return;
        try {
            DataOutputStream dataoutputstream
                = new DataOutputStream(new BufferedOutputStream
                                           (this.getSocket().
                                                getOutputStream()));
            String string = (String) serviceBooks.get(id);
            dataoutputstream.writeByte((byte) 1);
            dataoutputstream.writeUTF(string);
            dataoutputstream.writeByte(status.byteValue());
            dataoutputstream.flush();
            // The entry is removed only after the frame has been flushed, so a failed write keeps
            // the id in the table.
            serviceBooks.remove(id);
        } catch (SocketException exception) {
            Log.logException(exception);
        } catch (Throwable throwable) {
            Log.logException(throwable);
        }
    }

    public Socket getSocket() {
        return this.socket;
    }

    public boolean isClosed() {
        return this.closed;
    }

    /**
     * Loops until the thread is interrupted. Any read failure ends the loop, including end of
     * stream and a read timeout, which arrives as an InterruptedIOException.
     */
    public void run() {
        ServiceOutputFilter ssdgramoutputfilter = this.getContext().getWriter();
        DataInputStream datainputstream = null;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // The input wrapper is created once and reused so that bytes already pulled into
                // its buffer are not lost between requests.
                if (datainputstream == null)
                    datainputstream
                        = new DataInputStream(new BufferedInputStream
                                                  (this.getSocket()
                                                       .getInputStream()));
                DataOutputStream dataoutputstream
                    = new DataOutputStream(new BufferedOutputStream
                                               (this.getSocket().
                                                    getOutputStream()));
                // Each request starts with an int opcode. An unknown opcode reads nothing more, so
                // the next readInt starts at whatever bytes follow it.
                switch (datainputstream.readInt()) {
                case 1:
                    String string = datainputstream.readUTF();
                    int transport = datainputstream.readInt();
                    // The trailing byte of opcodes 1 and 2 is read and ignored to keep the stream
                    // aligned with the next request.
                    datainputstream.readByte();
                    // Opcode 1 builds an IPPP record whose UID comes from the SRP.UID property,
                    // because the uid argument is null.
                    ServiceBookRecord servicebookrecord
                        = ServiceBookFactory.createServiceBook("IPPP", null,
                							   transport, 0, 0);
                    if (servicebookrecord != null) {
                        Integer integer = new Integer(IdGenerator.nextId());
                        servicebookrecord.setName(string);
                        servicebookrecord.setRecordId(integer);
                        ssdgramoutputfilter.write(servicebookrecord);
                        // The name is stored under the id before registering, so a status callback
                        // for this id can find it in writeResponse.
                        serviceBooks.put(integer, servicebookrecord.getName());
                        this.getNotifier().register(integer, this);
                    } else
                        Log.logMessage("The ServiceBook could not be created");
                    break;
                case 2:
                    string = datainputstream.readUTF();
                    transport = datainputstream.readInt();
                    datainputstream.readByte();
                    // Opcode 2 builds a browser-configuration record for the default browser,
                    // because the URL argument is null.
                    servicebookrecord
                        = ServiceBookFactory.createIpppServiceBook(transport, 0, 0, null);
                    if (servicebookrecord != null) {
                        Integer integer = new Integer(IdGenerator.nextId());
                        servicebookrecord.setName(string);
                        servicebookrecord.setRecordId(integer);
                        ssdgramoutputfilter.write(servicebookrecord);
                        serviceBooks.put(integer, servicebookrecord.getName());
                        this.getNotifier().register(integer, this);
                    } else
                        Log.logMessage("The ServiceBook could not be created");
                    break;
                case 3:
                    string = datainputstream.readUTF();
                    // Opcode 3 carries a ready-encoded record: a name, an int length, then that
                    // many bytes, which are passed straight to the ServiceBookRecord constructor.
                    byte[] bs = readPayload(datainputstream,
                                            datainputstream.readInt());
                    Integer integer = new Integer(IdGenerator.nextId());
                    servicebookrecord = new ServiceBookRecord(bs);
                    servicebookrecord.setName(string);
                    servicebookrecord.setRecordId(integer);
                    ssdgramoutputfilter.write(servicebookrecord);
                    serviceBooks.put(integer, servicebookrecord.getName());
                    this.getNotifier().register(integer, this);
                    break;
                case 4:
                    int requestId = datainputstream.readInt();
                    // Opcode 4 is answered directly with byte 3, an int length and the message
                    // bytes; request 7 gives "Server has received a request7", 30 bytes.
                    byte[] response = ("Server has received a request" + requestId)
                                          .getBytes();
                    dataoutputstream.writeByte((byte) 3);
                    dataoutputstream.writeInt(response.length);
                    dataoutputstream.write(response);
                    dataoutputstream.flush();
                }
            } catch (InterruptedIOException interruptedioexception) {
                Thread.currentThread().interrupt();
            } catch (IOException ioexception) {
                Thread.currentThread().interrupt();
            } catch (Throwable throwable) {
                Log.logException(throwable);
                Thread.currentThread().interrupt();
            }
        }
        // Marks the handler closed, which turns any later writeResponse calls into no-ops.
        this.setClosed(true);
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192, so the buffer grows only as bytes
     * actually arrive instead of being sized from the client's length up front. For length 20000
     * the reads are 8192, 8192 and 3616; for 0 it returns an empty array. A stream that ends early
     * makes readFully throw EOFException.
     */
    private static byte[] readPayload(DataInputStream in, int length)
        throws IOException {
        if (length < 0)
            throw new IOException("Invalid payload length: " + length);
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int count = Math.min(remaining, chunk.length);
            in.readFully(chunk, 0, count);
            out.write(chunk, 0, count);
            remaining -= count;
        }
        return out.toByteArray();
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public void setClosed(boolean confirm) {
        this.closed = confirm;
    }
}
