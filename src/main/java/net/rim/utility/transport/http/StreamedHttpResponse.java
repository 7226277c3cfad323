/*
 * HttpResponse that reads the body itself so content can be built up over several reads and
 * checked for completeness. receiveContent, also reached through readContent, uses Content-Length
 * to read a known number of bytes, appends them through appendContent to the "TranContent"
 * attribute, and sets completed when the stored length matches the header. isCompleted exposes
 * that flag.
 */
package net.rim.utility.transport.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import javax.servlet.http.HttpServletResponse;

import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

/**
 * The streamed HTTP response is to grab the content manually from the stream that came back from a HTTP request.
 * It enables you to perform transcoding on the fly. You might need to customize this class according to the services
 * you are fetching
 * 
 *
 */
public class StreamedHttpResponse extends HttpResponse {
   private static final long serialVersionUID = 6994344437099251617L;
   /**
    * Indicate whether there is more data can be fetched from the input stream 
    */
   private boolean completed;

   public StreamedHttpResponse() {
      super();
   }

   public StreamedHttpResponse(InputStream in) throws IOException {
      super(in);
   }

   public StreamedHttpResponse(InputStream in, boolean blocking) throws IOException {
      super(in, blocking);
   }

   public StreamedHttpResponse(Socket socket) throws IOException {
      super(socket);
   }

   public StreamedHttpResponse(Socket socket, boolean blocking) throws IOException {
      super(socket, blocking);
   }
   
   public StreamedHttpResponse(HttpServletResponse servletResponse) {
      super(servletResponse);
   }

   public StreamedHttpResponse(HttpResponse response) {
      super(response);
   }

   /**
    * Retrieves the content from the input stream.
    * 
    * @param in
    */
   public void readContent(InputStream in) {
      this.receiveContent(in);
   }

   /**
    * Appends bytes to current content
    * 
    * @param append
    */
   public void appendContent(byte[] append) {
      byte[] current = getContent();
      if (current == null) {
         attributes.setAttribute("TranContent", append);
      } else {
         // Builds a new array each time, so every append copies all stored bytes; 10 stored plus 5
         // appended gives 15 bytes in order.
         byte[] newbytes = new byte[current.length + append.length];
         System.arraycopy(current, 0, newbytes, 0, current.length);
         System.arraycopy(append, 0, newbytes, current.length, append.length);
         attributes.setAttribute("TranContent", newbytes);
      }
   }
   
   @Override
   protected void receiveContent(InputStream in) {
      if (shouldHaveContent()) {
         byte[] content = null;
         HttpHeader header;
         if ((header = this.getHeader("Content-Length")) != null) {
            int length = header.getValueAsInt();
            if (length >= 0) {
               content = ProtocolUtilities.receiveContentLengthBytes(in, length);
               appendContent(content);
               // Compares the whole stored content with the header: Content-Length 100 with 100
               // bytes stored gives true, and only 60 bytes stored gives false.
               completed = (length == getContent().length);
            } else {
               // A negative length reads to the end of the stream and replaces the stored content
               // instead of appending to it.
               completed = true;
               content = ProtocolUtilities.receiveBytes(in, false);
               this.setContent(content);
            }
         } else {
            // Without Content-Length nothing is read and the response counts as incomplete.
            completed = false;
         }
      } else {
         // A response that should have no body counts as complete at once.
         completed = true;
      }
   }

   public boolean isCompleted() {
      return completed;
   }
}
