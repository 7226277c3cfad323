/*
 * Runs an HTTP/1.1 exchange over an SSL client socket and rebuilds responses from reads that may
 * split anywhere. main connects to port 443 of a fixed host, polls until the socket is
 * established, then sends a prebuilt GET request. This object is passed to the socket both as its
 * protocol decoder and as its listener. decode keeps its parse state in instance fields between
 * calls, so one response can span many buffers. packetArrived casts each packet to HttpResponse,
 * the type decode returns, prints it and sends the same static request again, so each response is
 * followed by another request.
 */
package net.rim.web.retrieval.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import net.rim.utility.transport.ssl.SSLClientSocket;
import net.rim.utility.transport.ssl.SSLClientSocketListener;
import net.rim.utility.transport.ssl.io.ProtocolDecoder;
import net.rim.web.retrieval.ProtocolConstants;

public class HttpAsyncProtocolDecoder implements ProtocolDecoder, SSLClientSocketListener, ProtocolConstants
{
    /**
     * Raw bytes of the response being built: every header line, the closing blank line, then the
     * body. The whole array goes to HttpResponse, and the field is set back to null after each
     * dispatch.
     */
    ByteArrayOutputStream responseBody = null;
    /**
     * Bytes of the header line now being read. It is null between lines and is not created again
     * once crlfCount passes 4, because body bytes go straight to responseBody.
     */
    ByteArrayOutputStream lineBuffer = null;
    /**
     * Progress through the CR LF CR LF terminator: 1 after CR, 2 after CRLF (a line ended), 3
     * after CRLF CR, and 4 after the blank line. Any other byte resets it to 0, and 5 marks body
     * mode.
     */
    int crlfCount = 0;
    /**
     * Stays 0 until the status line is parsed; it decides whether a finished line is read as the
     * status line or as a header.
     */
    int responseCode = 0;
    /**
     * Set from the Content-Length header; stays 0 when that header is absent.
     */
    int contentLength = 0;
    int bodyBytesRead = 0;
    
    /**
     * Shared by every instance: one request is built once and reused for every send.
     */
    private static HttpRequest request = new HttpRequest();
    private static ByteBuffer requestBuffer;
    
    static
    {
        request.setMethod("GET");
        request.setVersion("HTTP/1.1");
        request.setRequestURI("/");
        request.setHeader(new HttpHeader("Host", "www.microsoft.com"));
        request.setHeader(new HttpHeader("Connection", "Keep-Alive"));
        request.setHeader(new HttpHeader("Accept", "text/html"));
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            // The bytes written are wrapped below; if serialization throws, whatever was written
            // before the failure is what gets sent.
            request.sendTransmission(baos);
        }
        catch (IOException e)
        {
        }
        
        requestBuffer = ByteBuffer.wrap(baos.toByteArray());
    }
    
    public Object decode(ByteBuffer buffer) throws IOException
    {
        // Data may arrive over several socket reads, so an HTTP response
        // is assembled across calls.
        
        System.out.println("Received data: " + buffer.remaining());
        
        // Consumes one byte per pass, except the pass that switches to body mode, which continues
        // without reading.
        while (buffer.hasRemaining())
        {
            if (responseBody == null)
            {
                responseBody = new ByteArrayOutputStream();
            }
            
            if (lineBuffer == null)
            {
                if (crlfCount < 5)
                {
                    lineBuffer = new ByteArrayOutputStream();
                }
            }
            
            if (crlfCount < 4)
            {
                byte b = buffer.get();
                
                switch (b)
                {
                    case '\n':
                        // LF advances the count only straight after a CR (states 1 and 3); a bare
                        // LF resets it, so "a\nb" never ends a line.
                        if (crlfCount != 1 && crlfCount != 3)
                        {
                            crlfCount = 0;
                        }
                        else
                        {
                            crlfCount++;
                        }
                        lineBuffer.write(b);
                        break;
                    case '\r':
                        // CR advances the count only from 0 or 2, so CR CR resets it to 0.
                        if (crlfCount != 0 && crlfCount != 2)
                        {
                            crlfCount = 0;
                        }
                        else
                        {
                            crlfCount++;
                        }
                        lineBuffer.write(b);
                        break;
                    default:
                        crlfCount = 0;
                        lineBuffer.write(b);
                        break;
                }
            }
            
            // State 2 means a line ended and state 4 means the blank line after the headers ended.
            // The next pass always reads a byte that moves the state to 3 or 0, so no line is
            // handled twice.
            if (crlfCount == 2 || crlfCount == 4)
            {
                // We have a complete header line or complete headers. Link
                // this line to responseBody.
                //
                lineBuffer.writeTo(responseBody);
                
                // Save line to update status or content length.
                //
                byte[] lineBytes = lineBuffer.toByteArray();
                String lineAsString = new String(lineBytes);
                
                if (responseCode == 0)
                {
                    // The Status-Line was not parsed yet.
                    // Examples of valid Status-Line:
                    // HTTP/1.1 401 Unauthorized\r\n
                    //
                    // Its minimum length is 15.
                    
                    if (lineBytes.length < 15)
                    {
                        throw new IOException("Invalid HTTP data");
                    }
                    else if (lineBytes[0] == 'H' && lineBytes[1] == 'T' && lineBytes[2] == 'T' && lineBytes[3] == 'P')
                    {
                        // Takes the three characters after the first space. For "HTTP/1.1 200
                        // OK\r\n" the space is at index 8, so substring(9, 12) gives "200". A
                        // non-numeric code throws NumberFormatException out of decode.
                        responseCode = Integer.parseInt(lineAsString.substring(lineAsString.indexOf(' ')+1, lineAsString.indexOf(' ')+4));
                        
                        if (responseCode == 0)
                        {
                            throw new IOException("Invalid HTTP data");
                            // The status-code is not there or it is unreadable.
                        }
                        
                        System.out.print("Status Line received: " + lineAsString);
                    }
                }
                else
                {
                    // We have a header line.
                    
                    HttpHeader header = new HttpHeader(lineAsString);
                    
                    if (header.getName().equalsIgnoreCase("Content-Length"))
                    {
                        contentLength = header.getValueAsInt();
                    }
                    
                    System.out.print("Header Line received: " + lineAsString);
                }
                
                // The next pass opens a fresh line buffer, and that buffer is the one that
                // receives the blank line's CR LF.
                lineBuffer = null;
                
                if (crlfCount == 4)
                {
                    // A Content-Length of 0 dispatches at the blank line, as does none (the field
                    // starts and is reset at 0); any other value waits for that many body bytes.
                    if (contentLength == 0)
                    {
                        // No response body.
                        
                        HttpResponse response = new HttpResponse(new ByteArrayInputStream(responseBody.toByteArray()));
                        
                        // Reset variables after dispatch.
                        // 
                        responseBody = null;
                        lineBuffer = null;
                        bodyBytesRead = 0;
                        crlfCount = 0;
                        responseCode = 0;
                        contentLength = 0;
                        
                        return response;
                    }
                    else
                    {
                        // There is an entity.
                        crlfCount++;
                        System.out.println("Waiting for contents: " + contentLength);
                        // Moving to 5 ends header parsing; continue skips the body step for this
                        // pass, so no byte is consumed here.
                        continue;
                    }
                }
            }
            
            // Body mode copies and counts one byte per pass until exactly contentLength bytes have
            // arrived. Any bytes after them are left unread in buffer when decode returns.
            if (crlfCount > 4)
            {
                byte b = buffer.get();
                responseBody.write(b);
                bodyBytesRead++;
                
                if (bodyBytesRead == contentLength)
                {
                    // Dispatch message now, we have all of its data.
                    // 
                    HttpResponse response = new HttpResponse(new ByteArrayInputStream(responseBody.toByteArray()));
                    
                    // Reset variables after dispatch.
                    // 
                    responseBody = null;
                    lineBuffer = null;
                    bodyBytesRead = 0;
                    crlfCount = 0;
                    responseCode = 0;
                    contentLength = 0;
                    
                    return response;
                }
            }
        }
        
        // Null means the buffer ran out before a response was complete; the state fields carry
        // over to the next call.
        return null;
    }

    public void packetArrived (SSLClientSocket socketConnection, Object packet)
    {
        HttpResponse response = (HttpResponse)packet;
        
        if (response.getStatusAsInt() == 401)
        {
        }
        
        System.out.println(response.toString());
        // Sends the same request again, so each response brings another. The rewind afterwards
        // sets the shared buffer's position back to 0 for the next send.
        socketConnection.sendPacket(requestBuffer);
        
        System.out.println("Request sent");
        
        requestBuffer.rewind();
    }
    
    public static void main(String[] args)
    {
        HttpAsyncProtocolDecoder decoder = new HttpAsyncProtocolDecoder();
        SSLClientSocket socket;
        try
        {
            socket = new SSLClientSocket(new InetSocketAddress("www.microsoft.com", 443), decoder, decoder);
            
            // Compute a reasonable timeout
            //
            int timeout = 20000; // 20 seconds
            // Ceiling division into 200 ms polls: (20000 + 199) / 200 = 100 attempts.
            int count = (timeout + 199) / 200;
            
            int i = 0;
            while (i < count && !socket.getEstablished())
            {
                try
                {
                    Thread.sleep(200);
                }
                catch (InterruptedException e)
                {
                }
                i++;
            }
            
            // Still not connected after all polls, so the request is never sent.
            if (!socket.getEstablished())
            {
                System.out.println("Cannot connect");
                return;
            }
            
            // Mark requestBuffer so it can be rewound after sending.
            //
            requestBuffer.mark();
            socket.sendPacket(requestBuffer);
            
            // Rewind so the request can be sent again.
            //
            requestBuffer.rewind();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void packetSent(SSLClientSocket socketConnection, ByteBuffer packet)
    {
    }

    public void socketException(SSLClientSocket socketconnection, Exception e)
    {
        // Errors are only printed; the parse state in the fields is not reset here.
        System.out.println("Socket exception: " + e.toString());
    }

    public void socketDisconnected(SSLClientSocket socketconnection)
    {
        System.out.println("Socket disconnected\r\n");
    }

    public void socketConnected(SSLClientSocket socketconnection)
    {
        System.out.println("Socket connected\r\n");
    }
}
