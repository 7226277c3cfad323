package standin.sip;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the SIP server that the server's SIP connector (the BBSIP layer of the -rbbsip
 * graph) talks to over UDP (bbsip.primsipservername, bbsip.primsipserverport). It answers each
 * OPTIONS request, the connector's health ping, with "SIP/2.0 200 OK" carrying the request's
 * Call-Id, CSeq, From, To and Via headers, and keeps every other message it receives for
 * {@link #nextMessage}. {@link #send} sends a message to the connector that pinged it last (its
 * listen port, bbsip.listenport), from this server's own port, where the connector expects it.
 */
public class SipServer implements Closeable {

    private final DatagramSocket socket;

    private final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();

    private volatile SocketAddress connector;

    private volatile int pings;

    /** Listens on this machine at port (0: a free port). */
    public SipServer(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "SipServer");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** The OPTIONS pings answered so far. */
    public int getPings() {
        return pings;
    }

    /** The next message other than a ping, or null when none came within timeoutMillis. */
    public String nextMessage(long timeoutMillis) throws InterruptedException {
        return messages.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** Sends a message to the connector; false when no connector has pinged yet. */
    public boolean send(String message) throws IOException {
        if (connector == null) {
            return false;
        }
        byte[] data = message.getBytes(StandardCharsets.ISO_8859_1);
        socket.send(new DatagramPacket(data, data.length, connector));
        return true;
    }

    private void serve() {
        byte[] buffer = new byte[65535];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
                if (message.startsWith("OPTIONS ")) {
                    connector = packet.getSocketAddress();
                    send(answer(message));
                    pings++;
                } else {
                    // Requests other than OPTIONS are queued with no answer, whereas a SIP server
                    // answers every request except ACK.
                    messages.add(message);
                }
            } catch (IOException e) {
                // closed, or a datagram that could not be answered
            }
        }
    }

    /** The 200 OK answer to a request: its dialog and transaction headers, no body. */
    private static String answer(String request) {
        StringBuilder sb = new StringBuilder("SIP/2.0 200 OK\r\n");
        for (String line : request.split("\r\n")) {
            String name = line.contains(":") ? line.substring(0, line.indexOf(':')).trim() : "";
            if (name.equalsIgnoreCase("Call-Id") || name.equalsIgnoreCase("CSeq") || name.equalsIgnoreCase("From")
                || name.equalsIgnoreCase("To") || name.equalsIgnoreCase("Via")) {
                // Headers are copied exactly as received, and no tag is added to To; a SIP server
                // answering a request whose To has no tag adds one.
                sb.append(line).append("\r\n");
            }
        }
        return sb.append("Content-Length: 0\r\n\r\n").toString();
    }

    @Override
    public void close() {
        socket.close();
    }

    /** Runs on port (default 5060), printing each message it receives other than the pings. */
    public static void main(String[] args) throws Exception {
        SipServer server = new SipServer(args.length > 0 ? Integer.parseInt(args[0]) : 5060);
        while (true) {
            String message = server.nextMessage(Long.MAX_VALUE);
            System.out.println(message);
        }
    }
}
