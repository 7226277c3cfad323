/*
 * Accumulates bytes from successive ByteBuffer reads and returns an HttpResponse built from
 * headers and body once the body is complete, or null while more bytes are needed. A small state
 * machine in parseState finds the blank line that ends the headers. headerName and headerValue
 * pick out the Content-Length value along the way. State persists between decode calls, so one
 * instance follows one response at a time.
 */
package net.rim.ippp.ocwa.presence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import net.rim.ippp.a.b.v.V.W.nio.Decoder;
import net.rim.web.retrieval.protocol.HttpResponse;

/*
 * Collects the bytes of one HTTP response and uses its Content-Length
 * header to find where the response ends.
 */
public class HttpResponseDecoder implements Decoder {
   /**
    * Raw bytes of the response so far, headers included; created when the first byte is read.
    */
   private ByteArrayOutputStream buffer = null;
   private int contentLength;
   /**
    * -1 until the blank line after the headers is seen, then counts body bytes; it equals
    * contentLength exactly when a response has been returned.
    */
   private int bytesRead;
   /**
    * Progress through CR LF CR LF: 0 none, 1 after CR, 2 after CR LF, 3 after CR LF CR, 4 headers
    * complete; an out-of-sequence byte drops it back to 0.
    */
   private int parseState;
   private StringBuffer headerName;
   private StringBuffer headerValue;

   public HttpResponseDecoder() {
      reset();
   }

   private void reset() {
      buffer = null;
      contentLength = 0;
      bytesRead = -1;
      parseState = 0;
      headerName = new StringBuffer();
      headerValue = null;
   }

   public Object decode(ByteBuffer buf) throws IOException {
      // A call made after a response was returned only resets state and returns null, without
      // consuming buf; the following call begins a new response.
      if (bytesRead == contentLength) {
         reset();
      } else {
         while (buf.hasRemaining()) {
            if (buffer == null)
               buffer = new ByteArrayOutputStream();

            byte b = buf.get();

            if (parseState != 4) {
               // Processing header
               if (headerValue != null)
                  headerValue.append((char) b);

               // State 2 means this byte starts a new header line. If the previous line was
               // Content-Length, headerValue holds its value, the CR LF and this byte; e.g. "
               // 12\r\nX" loses two chars to " 12\r" and trims to 12.
               if (parseState == 2) {
                  if (headerValue != null) {
                     headerValue.setLength(headerValue.length() - 2);
                     try {
                        contentLength = Integer.parseInt(headerValue.toString()
                              .trim());
                     } catch (NumberFormatException e) {
                        throw new IOException("Invalid Content-Length: "
                              + headerValue.toString().trim());
                     }
                     if (contentLength < 0)
                        throw new IOException("Invalid Content-Length: "
                              + contentLength);
                     headerValue = null;
                  }

                  // A line's name is collected from its first byte up to the colon; the status
                  // line and header values are not collected because headerName is empty then.
                  headerName.append((char) b);
               } else {
                  if (headerName.length() > 0) {
                     if (b == ':') {
                        if (headerName.toString()
                              .equalsIgnoreCase("content-length"))
                           headerValue = new StringBuffer();

                        headerName.setLength(0);
                     } else {
                        headerName.append((char) b);
                     }
                  }
               }

               switch (b) {
                  case '\r':
                     if (parseState == 0 || parseState == 2) {
                        parseState++;
                     } else {
                        parseState = 0;
                     }

                     break;
                  case '\n':
                     if (parseState == 1 || parseState == 3) {
                        parseState++;
                     } else {
                        parseState = 0;
                     }

                     break;
                  default:
                     parseState = 0;
               }

               buffer.write(b);

               // With contentLength 0 the response is returned at once; otherwise the following
               // bytes go to the body branch.
               if (parseState == 4) {
                  bytesRead = 0;

                  if (contentLength == 0)
                     return new HttpResponse(
                           new ByteArrayInputStream(buffer.toByteArray()));
               }
            } else {
               // Processing content
               buffer.write(b);
               bytesRead++;

               if (bytesRead == contentLength) {
                  return new HttpResponse(new ByteArrayInputStream(buffer
                        .toByteArray()));
               }
            }
         }
      }

      return null;
   }
}
