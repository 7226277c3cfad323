/*
 * Parses HTTP responses incrementally from socket byte buffers and, as socket listener, answers
 * each parsed response by sending one prebuilt GET request again. decode keeps its progress in
 * instance fields, so one response may span many calls: header bytes go through a CR/LF state
 * machine line by line, and the body is counted against Content-Length. A complete response is
 * returned as an HttpResponse and all fields are reset; null means more bytes are needed. main
 * connects, waits for the connection and sends the first request; packetArrived then sends the
 * next one after each response.
 */
package net.rim.web.retrieval.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import net.rim.ippp.a.b.v.V.W.nio.Decoder;
import net.rim.ippp.transport.socket.SocketListener;
import net.rim.ippp.transport.socket.SocketConnection2;
import net.rim.web.retrieval.ProtocolConstants;

public class HttpAsyncProtocolDecoder implements Decoder, ProtocolConstants, SocketListener {

    /**
     * Holds every byte of the response in progress, including status line, headers, blank line and
     * body, across decode calls; null between responses.
     */
    public ByteArrayOutputStream responseBuffer = null;

    public ByteArrayOutputStream lineBuffer = null;

    /**
     * Progress through line endings: 1 after CR, 2 after CRLF (a line ended), 3 after CRLF CR, 4
     * after CRLF CRLF (headers ended), 5 or more while reading the body.
     */
    public int crlfState = 0;

    /**
     * 0 until a status line has been parsed, so the first complete line is treated as the status
     * line.
     */
    public int statusCode = 0;

    /**
     * 0 until a Content-Length header is seen and after each response is returned. The body
     * ends only when bodyBytesReceived reaches this count, or at once when it is 0 at the blank line.
     */
    public int contentLength = 0;

    public int bodyBytesReceived = 0;

    private static HttpRequest requestTemplate;

    /**
     * Serialized bytes of requestTemplate, shared by all instances; every send is followed by a
     * rewind so the next send starts at byte 0.
     */
    private static ByteBuffer requestBytes;

    public HttpAsyncProtocolDecoder() {
    }

    static {
        requestTemplate = new HttpRequest();
        requestTemplate.setMethod("GET");
        requestTemplate.setVersion("HTTP/1.1");
        requestTemplate.setRequestURI("/");
        requestTemplate.setHeader(new HttpHeader("Host", "www.microsoft.com"));
        requestTemplate.setHeader(new HttpHeader("Connection", "Keep-Alive"));
        requestTemplate.setHeader(new HttpHeader("Accept", "text/html"));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            requestTemplate.sendTransmission(buffer);
        } catch (IOException e) {
        }
        requestBytes = ByteBuffer.wrap(buffer.toByteArray());
    }

    public Object decode(ByteBuffer input) throws IOException {
        System.out.println("Received data: " + input.remaining());

        while (input.hasRemaining()) {
            // here we're accumulating all the data, we could
            // pass it byte-by-byte to parser on HTTP reponse object
            if (responseBuffer == null)
                responseBuffer = new ByteArrayOutputStream();
            // A new line buffer is needed only during the header phase; in the body phase bytes go
            // straight to responseBuffer.
            if (lineBuffer == null && crlfState < 5)
                lineBuffer = new ByteArrayOutputStream();

            byte currentByte;

            // Header phase: consume one byte and move the CR/LF state; any other byte returns the
            // state to 0.
            if (crlfState < 4) {
                currentByte = input.get();
                switch (currentByte) {
                case '\r':
                    if (crlfState == 0 || crlfState == 2)
                        crlfState++;
                    else
                        crlfState = 0;
                    lineBuffer.write(currentByte);
                    break;
                case '\n':
                    if (crlfState == 1 || crlfState == 3)
                        crlfState++;
                    else
                        crlfState = 0;
                    lineBuffer.write(currentByte);
                    break;
                default:
                    crlfState = 0;
                    lineBuffer.write(currentByte);
                }
            }

            // A finished line is either a header line (state 2) or the blank line after the
            // headers (state 4), which holds only CRLF because the buffer was reset after the
            // previous line.
            if (crlfState == 2 || crlfState == 4) {
                // got completeline, so parse it
                lineBuffer.writeTo(responseBuffer);

                byte[] lineBytes = lineBuffer.toByteArray();
                String lineString = new String(lineBytes);

                if (statusCode == 0) {
                    if (lineBytes.length < 15) // this is the minimum, 'HTTP/1.1 200 OK'
                    throw new IOException("Invalid HTTP data");

                    if (lineBytes[0] == 'H' && lineBytes[1] == 'T' && lineBytes[2] == 'T'
                            && lineBytes[3] == 'P') {
                        int pos = lineString.indexOf(' ');
                        // Takes the three characters after the first space; for "HTTP/1.1 200
                        // OK\r\n" the space is at index 8, so substring(9, 12) gives 200.
                        statusCode = Integer.parseInt(lineString.substring(pos + 1, pos + 4));
                        if (statusCode == 0)
                            throw new IOException("Invalid HTTP data");
                        System.out.print("Status Line received: " + lineString);
                    }
                } else {
                    // The blank line also arrives here, but it has no colon, so its name stays
                    // empty and Content-Length is not matched.
                    HttpHeader header = new HttpHeader(lineString);
                    if (header.getName().equalsIgnoreCase("Content-Length"))
                        contentLength = header.getValueAsInt();
                    System.out.print("Header Line received: " + lineString);
                }

                // it could be that this was the last header and there is no
                // content
                lineBuffer = null;

                if (crlfState == 4) {
                    // Without a Content-Length header, the response ends at the blank line.
                    if (contentLength == 0) {
                        HttpResponse response = new HttpResponse(new ByteArrayInputStream(
                                responseBuffer.toByteArray()));
                        responseBuffer = null;
                        lineBuffer = null;
                        bodyBytesReceived = 0;
                        statusCode = 0;
                        contentLength = 0;
                        crlfState = 0;
                        return response; // data was read, parse response
                    }
                    // State 5 moves the loop into the body phase, where the header branches no
                    // longer run.
                    crlfState++; // point to start of body
                    System.out.println("Waiting for contents: " + contentLength);
                    continue;
                }
            }

            if (crlfState > 4) {
                // Reads one body byte per loop iteration; when the count reaches contentLength,
                // the method returns and any later bytes stay in input.
                currentByte = input.get();
                responseBuffer.write(currentByte);
                bodyBytesReceived++;
                if (bodyBytesReceived == contentLength) {
                    // received all the data
                    HttpResponse response = new HttpResponse(new ByteArrayInputStream(
                            responseBuffer.toByteArray()));
                    responseBuffer = null;
                    lineBuffer = null;
                    bodyBytesReceived = 0;
                    statusCode = 0;
                    contentLength = 0;
                    crlfState = 0;
                    return response; // data was read, parse response
                }
            }

        }

        // if it get's here then we're expecting more data and return null
        // to indicate that
        return null;

    }

    public void packetArrived(SocketConnection2 socket, Object packet) {
        HttpResponse blaha = (HttpResponse) packet;
        if (blaha.getStatusAsInt() == 401) {

        }
        System.out.println(blaha.toString());
        // Each received response triggers the same request again on this connection.
        socket.send(requestBytes);
        System.out.println("Request sent");
        requestBytes.rewind();
    }

    public void packetSent(SocketConnection2 socket, ByteBuffer packet) {
    }

    public void socketException(SocketConnection2 socket, Exception error) {
        System.out.println("Socket exception: " + error.toString());
    }

    public void socketDisconnected(SocketConnection2 socket) {
        System.out.println("Socket disconnected\r\n");
    }

    public void socketConnected(SocketConnection2 socket) {
        System.out.println("Socket connected\r\n");
    }

    public static void main(String[] args) {
        HttpAsyncProtocolDecoder blah = new HttpAsyncProtocolDecoder();
        try {

            // The same object is given for both arguments, so it both decodes incoming bytes and
            // receives socket events.
            SocketConnection2 socket = new SocketConnection2(new InetSocketAddress(
                    "www.microsoft.com", 443), blah, blah);
            // Polls up to 100 times at 200 ms, waiting at most about 20 seconds.
            for (int i = 0; i < 100; i++) {
                if (socket.isConnected())
                    break;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }
            if (!socket.isConnected()) {
                System.out.println("Cannot connect");
                return;
            }
            requestBytes.mark(); // mark it's position at 0
            socket.send(requestBytes);
            requestBytes.rewind();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
