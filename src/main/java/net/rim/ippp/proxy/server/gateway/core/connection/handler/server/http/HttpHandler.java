/*
 * Handles one HTTP request pushed from a server toward a device over a Connection2. run2 reads or
 * takes the request, undoes a chunked Transfer-Encoding and picks a content transcoder from the
 * request headers. It then runs that transcoder and any chained after it, checks the resulting
 * content type against the disallowed list, and writes the request to the device output. The
 * thread inside run2 is recorded in worker so that close, called from another thread, can
 * interrupt it. run2 checks for that interrupt before transcoding and before sending, then
 * releases the input and output streams.
 */
package net.rim.ippp.proxy.server.gateway.core.connection.handler.server.http;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.admin.MappingCache;
import net.rim.ippp.proxy.server.gateway.core.connection.ServerContext;
import net.rim.ippp.proxy.server.gateway.core.connection.handler.HttpExchange;
import net.rim.ippp.protocol.http.DecodingInputStream;
import net.rim.ippp.http2.HttpLogResources;
import net.rim.ippp.http2.HttpLogger;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.proxy.server.gateway.core.source.connection.ConnectionContext;
import net.rim.ippp.proxy.server.gateway.core.source.connection.HttpSourceConnection;
import net.rim.ippp.stream.Connection2;
import net.rim.ippp.stream.error.CodedIOException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushNotAcceptableException;
import net.rim.ippp.proxy.server.util.text.ThrowableFormatter;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * setup must be called before run2, because run2 uses the context, connection and output stream
 * stored there; releaseResources sets the streams to null afterwards.
 */
public class HttpHandler implements HttpExchange
{
   private boolean skipTranscode = false;
   /**
    * Applied to both the context and the connection in setup; run2 later raises the input's
    * timeout to 2000 before opening it.
    */
   private static long timeoutMillis = 50L;
   private DataOutputStream output;
   private Connection2 connection;
   private ConnectionContext input;
   /**
    * Written only under this object's lock, so close sees the thread currently running run2, or
    * null before it starts and after release.
    */
   private Thread worker;
   private static Vector transferCodings;

   public HttpHandler()
   {
      // Position in this list matters: decodeTransferEncoding maps index 0, "chunked", to the
      // de-chunking branch and treats every other index as unsupported.
      transferCodings = new Vector();
      transferCodings.addElement("chunked");
   }

   public void setup(Connection2 connection, ConnectionContext context, ServerContext server)
   {
      input = context;
      input.setTimeout(timeoutMillis);
      this.connection = connection;
      this.connection.setTimeout(timeoutMillis);
      output = this.connection.getDataOutput();
      // Logging for this handler follows the application.handler.http.logging property and is off
      // when the property is unset.
      HttpLogger.setLogging(RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.logging", false));
   }

   private HashSet splitTokens(String value)
   {
      HashSet tokens = new HashSet(4);
      // Example: " text/html, ,image/png" gives {text/html, image/png}; empty items are dropped
      // and repeated types collapse into one set entry.
      String[] parts = value.split(",");
      for(int index = 0; index < parts.length; ++index)
      {
         String part = parts[index].trim();
         if(part.length() > 0)
         {
            tokens.add(part);
         }
      }
      return tokens;
   }

   private void decodeTransferEncoding(HttpRequest request, String supported) throws IOException
   {
      HttpHeader header = request.getHeader("Transfer-Encoding");
      if(header != null)
      {
         String values = header.getCombinedValues();
         if(values != null)
         {
            // All Transfer-Encoding values are combined into one comma list and each coding
            // trimmed, so "gzip, chunked" gives [gzip, chunked].
            StringTokenizer tokenizer = new StringTokenizer(values, ",");
            ArrayList codings = new ArrayList();
            while(tokenizer.hasMoreTokens())
            {
               String token = tokenizer.nextToken();
               codings.add(token.trim());
            }
            int count = codings.size();
            if(count > 0)
            {
               // codings are undone last-applied first
               ListIterator iterator = codings.listIterator(count);
               while(iterator.hasPrevious())
               {
                  String coding = (String)iterator.previous();
                  // Decoding stops at the first coding not found in supported, which is a
                  // substring search, leaving that coding and all earlier ones undone; for "gzip,
                  // chunked" with supported "chunked", chunked is decoded and gzip ends the loop.
                  if(supported.indexOf(coding) == -1)
                  {
                     break;
                  }
                  // A coding that passes the supported test but is not in transferCodings reaches
                  // default and fails the whole request with an IOException.
                  switch(transferCodings.indexOf(coding))
                  {
                  case 0:
                     if(request.hasContent())
                     {
                        ByteArrayInputStream raw = new ByteArrayInputStream(request.getContent());
                        DataInputStream decoded = new DataInputStream(new DecodingInputStream(raw));
                        // The buffer is sized from available() on the decoding stream, and
                        // readFully then fills exactly that many bytes.
                        int length = decoded.available();
                        byte[] content = new byte[length];
                        decoded.readFully(content);
                        // The decoded body replaces the original and Content-Length is set to its
                        // size; the header is removed only when there was content to decode.
                        request.setContent(content);
                        request.setContentLength(length);
                        request.removeHeader(header);
                     }
                     break;
                  default:
                     throw new IOException(" " + ProxyLogger.getResource("MDS_DOES_NOT_SUPPORT") + " " + coding);
                  }
               }
            }
         }
      }
   }

   public void run2() throws IOException
   {
      // Opening and reading the request happen before worker is recorded, so a close in that
      // window finds no thread to interrupt.
      input.setTimeout(2000L);
      input.open();
      DataInputStream in = input.getDataInput();
      synchronized(this)
      {
         worker = Thread.currentThread();
      }
      try
      {
         HttpRequest request;
         // A source connection already holds a parsed request; otherwise a new one is parsed from
         // the input stream.
         if(input instanceof HttpSourceConnection)
         {
            request = ((HttpSourceConnection)input).getRequest();
         }
         else
         {
            request = this.getRequest();
            request.readFromStream(in);
         }
         if(request.getHeader("x-rim-deviceid") == null)
         {
            // A request without a device id gets the connection name as its x-rim-deviceid.
            request.setHeader(new HttpHeader("x-rim-deviceid", connection.getName()));
         }
         int proceed = 1;
         String transcoderName = null;
         // Chunked bodies are decoded before logging and transcoding, so both see the plain
         // content.
         this.decodeTransferEncoding(request, "chunked");
         HttpLogger.log(4, HttpLogResources.receivedFromServerLabel, request, connection.getName(), connection.getId(), true);
         if(!this.skipTranscode)
         {
            HttpHeader header = request.getHeader("Content-Transcoder");
            // An explicit Content-Transcoder header names the transcoder directly and bypasses the
            // content type match below.
            if(header != null)
            {
               transcoderName = header.getValue();
            }
            if(transcoderName == null)
            {
               header = request.getHeader("Content-Type");
               if(header != null)
               {
                  String contentType = header.getValue();
                  if(contentType != null)
                  {
                     int separator = contentType.indexOf(';');
                     if(separator != -1)
                     {
                        // Parameters are cut off, so "text/html; charset=utf-8" becomes
                        // "text/html".
                        contentType = contentType.substring(0, separator).trim();
                     }
                     header = request.getHeader("x-rim-transcode-content");
                     if(header != null)
                     {
                        String requested = header.getValue().trim();
                        HashSet requestedTypes = this.splitTokens(requested);
                        if(requested.equals("*/*") || requestedTypes.contains(contentType))
                        {
                           // The choice depends on the connection name and the bare content type;
                           // with no match transcoderName stays null and the first pass of
                           // applyTranscoders runs no transcoder.
                           transcoderName = HttpContentTranscodersList.getContentTranscoder(connection.getName(), contentType);
                        }
                     }
                  }
               }
            }
            this.applyTranscoders(request, transcoderName);
         }
         // An interrupt from close that arrives before this point drops the request without
         // sending it.
         if(proceed == 1 && !worker.isInterrupted())
         {
            boolean disallowed = false;
            HttpHeader typeHeader = request.getHeader("Content-Type");
            if(typeHeader != null)
            {
               // The content type checked is the one left after transcoding, so a transcoder's
               // change of type decides whether the request is allowed.
               disallowed = IPLayerSharedData.disallowType(typeHeader.getValue());
            }
            if(disallowed)
            {
               // A disallowed type is reported to the connection as not acceptable and nothing is
               // sent.
               connection.handleError(new PushNotAcceptableException());
            }
            else
            {
               int length = 0;
               if(request.getContent() != null)
               {
                  length = request.getContent().length;
               }
               // Content-Length is recomputed from the final body, 0 when there is none, because
               // decoding and transcoding may have changed its size.
               request.setContentLength(length);
               request.sendTransmission(output);
               HttpLogger.log(4, HttpLogResources.sentToDeviceLabel, request, connection.getName(), connection.getId(), true);
            }
         }
      }
      catch(InterruptedIOException interrupted)
      {
      }
      catch(Throwable failure)
      {
         // The InterruptedIOException catch above stays silent, which also covers a
         // SocketTimeoutException; any other failure is logged and reported to the connection as a
         // CodedIOException that carries the stack trace text.
         ProxyLogger.logStackTraceOfThrowable(4, failure);
         try
         {
            CodedIOException error = new CodedIOException((byte)127, ThrowableFormatter.stackTraceToString(failure));
            connection.handleError(error);
         }
         catch(IOException reportFailure)
         {
            // If reporting the error fails too, that failure is only logged.
            ProxyLogger.logStackTraceOfThrowable(4, reportFailure);
         }
      }
      // Reached after a normal send and after every caught failure.
      this.releaseResources();
   }

   private void applyTranscoders(HttpRequest request, String transcoderName) throws HttpContentTranscoderException
   {
      // Names already run in this call; the loop ends once the next name is among them, which
      // stops a chain that leads back to a transcoder already run.
      ArrayList applied = new ArrayList();
      do
      {
         // An interrupted worker runs no more transcoders, though the loop still walks the chain;
         // a name for which create returns null is skipped and not recorded in applied.
         if(transcoderName != null && !worker.isInterrupted())
         {
            HttpContentTranscoder transcoder = HttpContentTranscodersList.create(transcoderName);
            if(transcoder != null)
            {
               if(HttpLogger.isLogging())
               {
                  String pin = null;
                  String userId = null;
                  String name = connection.getName();
                  if(name != null && name.length() > 0)
                  {
                     // PIN and user id are looked up only when transcoder logging is on, and only
                     // for the log entries.
                     MappingCache cache = MappingCache.getInstance();
                     pin = cache.getPinOrNull(name, false);
                     userId = cache.getUserIdOrNull(name, false);
                  }
                  PaneLogAttribute attribute = new PaneLogAttribute();
                  attribute.append(HttpLogResources.httpTranscoderLabel, transcoderName);
                  attribute.add(HttpLogResources.actionLabel, HttpLogResources.transcodeStartLabel);
                  if(pin != null)
                  {
                     attribute.add(HttpLogResources.pinLabel, pin);
                  }
                  if(userId != null)
                  {
                     attribute.add(HttpLogResources.userIdLabel, userId);
                  }
                  // When neither is known, the start entry logs the raw connection name under the
                  // PIN label.
                  if(pin == null && userId == null && name != null)
                  {
                     attribute.add(HttpLogResources.pinLabel, name);
                  }
                  attribute.add(HttpLogResources.connectionIdLabel, connection.getId());
                  HttpLogger.log(4, attribute);
                  // The transcoding runs between the start and end entries, so if it throws, the
                  // end entry is not logged and the exception reaches run2.
                  this.transcode(request, transcoder);
                  attribute.reset();
                  attribute.append(HttpLogResources.httpTranscoderLabel, transcoderName);
                  attribute.add(HttpLogResources.actionLabel, HttpLogResources.transcodeEndLabel);
                  if(pin != null)
                  {
                     attribute.add(HttpLogResources.pinLabel, pin);
                  }
                  if(userId != null)
                  {
                     attribute.add(HttpLogResources.userIdLabel, userId);
                  }
                  attribute.add(HttpLogResources.connectionIdLabel, connection.getId());
                  HttpLogger.log(4, attribute);
               }
               else
               {
                  this.transcode(request, transcoder);
               }
               applied.add(transcoderName);
            }
         }
         // The next transcoder is requested even when none ran on this pass, so a null starting
         // name still reaches getNextTranscoder; the chain also stops once the request has lost
         // its Content-Type header.
         transcoderName = HttpContentTranscodersList.getNextTranscoder(transcoderName);
      }
      while(request.getHeader("Content-Type") != null && transcoderName != null && !applied.contains(transcoderName));
   }

   private void transcode(HttpRequest request, HttpContentTranscoder transcoder) throws HttpContentTranscoderException
   {
      synchronized(request)
      {
         // Accept is removed before transcodeServer sees the request, and the header change, the
         // transcoding and the transcoded flag all happen under the request's lock.
         request.removeHeader("Accept");
         transcoder.transcodeServer(request, null);
         request.setTranscoded(true);
      }
   }

   public HttpRequest getRequest()
   {
      return new HttpRequest();
   }

   public HttpResponse getResponse()
   {
      return new HttpResponse();
   }

   private void releaseResources()
   {
      Thread current;
      synchronized(this)
      {
         current = worker;
         // Thread.interrupted clears the interrupt status of the calling thread, which is the
         // worker itself when called from run2, so an interrupt from close does not carry over to
         // later work on that thread.
         Thread.interrupted();
         worker = null;
      }
      try
      {
         // Each stream is set to null after closing, so a second release skips it.
         if(output != null)
         {
            output.close();
            output = null;
         }
         if(input != null)
         {
            input.close();
            input = null;
         }
      }
      catch(Throwable failure)
      {
         ProxyLogger.logStackTraceOfThrowable(4, failure);
      }
   }

   public synchronized void close() throws IOException
   {
      if(worker != null)
      {
         // Only interrupts; run2 notices this at its isInterrupted checks and then releases its
         // resources itself.
         worker.interrupt();
      }
   }
}
