/*
 * Carries one push request to the device. accept() keeps the device's stream connection and the
 * protocol channel, and start(), which must follow it, connects the channel, obtains the HTTP
 * request and writes it onto the device's output stream. An HttpChannel already holds the request;
 * any other channel has the request parsed here from its input stream.
 */
package net.rim.protocol.iplayer.connection.handler.server.http;

import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.handler.AbstractConnectionHandler;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.connection2.StreamConnection;
import net.rim.protocol.iplayer.packet.tcp.HttpChannel;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.web.retrieval.protocol.HttpRequest;

/**
 * The "http" handler of a server-initiated (push) connection: writes the push's HTTP request to
 * the device's stream. The push service hands the request over in an HttpChannel; a push that came
 * in on the push listener's socket carries it on that socket.
 */
public class HttpServerHandler extends AbstractConnectionHandler {
    private StreamConnection device;

    private PacketProtocol channel;

    @Override
    public void accept(final Connection2 connection, final PacketProtocol protocol, final AbstractConnection wrapper)
        throws IOException {
        super.accept(connection, protocol, wrapper);
        // start() uses both fields without a check, so it fails if accept() has not run first.
        device = (StreamConnection) connection;
        channel = protocol;
    }

    @Override
    public void start() throws IOException {
        super.start();
        channel.connect();
        HttpRequest request;
        if (channel instanceof HttpChannel) {
            request = ((HttpChannel) channel).getRequest();
        } else {
            request = new HttpRequest();
            // Any IOException from reading leaves start() before anything reaches the device.
            request.readFromStream(channel.getDataInputStream2());
        }
        DataOutputStream out = device.getDataOutput();
        request.writeToStream(out);
        // the whole push is written: closing ends the device stream, so its last packet goes out
        out.close();
    }
}
