/*
 * Relays one HTTP request from a connection to a device channel. attach stores the channel,
 * connection and output stream and sets short timeouts. run then takes or reads the request and
 * tags it with the channel name as device id. It removes chunked transfer coding, may apply a
 * chain of content transcoders, and writes the request to the channel output before cleanup closes
 * everything. stop interrupts the thread inside run; the worker field, guarded by this object's
 * lock, links the two.
 */
package net.rim.ippp.push.protocol.http;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.admin.DeviceMappingCache;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.transport2.ProtocolElement;
import net.rim.ippp.transport2.HttpProxyChannel;
import net.rim.ippp.server.core.mds.runtime.connection.protocol.proxy.http.io.ChunkedInputStream;
import net.rim.ippp.push.protocol.HttpProtocolHandler;
import net.rim.ippp.log.HttpLog;
import net.rim.ippp.log.HttpLogAttributes;
import net.rim.ippp.connection.errors.ProtocolException;
import net.rim.ippp.connection.Connection2;
import net.rim.ippp.app.common.util.format.StackTraces;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

public class HttpSessionHandler
  implements HttpProtocolHandler
{
  /**
   * When true, run sends the request without choosing or applying any transcoder.
   */
  private boolean skipTranscode = false;
  /**
   * Shared 50 ms timeout that attach applies to both the connection and the channel; run later
   * raises the connection's timeout to 2000 ms.
   */
  private static long timeoutMillis = 50L;
  private DataOutputStream output;
  private Connection2 channel;
  private ProtocolElement connection;
  /**
   * Thread currently inside run, set and cleared under this object's lock so that stop can
   * interrupt it.
   */
  private Thread worker;
  /**
   * Static list whose positions drive the switch in decodeTransferEncoding: index 0 is chunked and
   * any other index is rejected. Each constructor call replaces it with a new one-element list.
   */
  private static Vector transferCodings;
  
  public HttpSessionHandler()
  {
    transferCodings = new Vector();
    transferCodings.addElement("chunked");
  }
  
  /**
   * Must precede run, which uses the stored connection, channel and output. Also sets the
   * process-wide HTTP logging switch from the application.handler.http.logging property, which is
   * off when the property is absent.
   */
  public void attach(Connection2 channel, ProtocolElement conn)
  {
    connection = conn;
    connection.setTimeout(timeoutMillis);
    this.channel = channel;
    this.channel.setTimeOut2(timeoutMillis);
    output = this.channel.getOutputStream();
    HttpLog.setLogging(RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.logging", false));
  }
  

  /**
   * Splits a comma-separated list into trimmed, non-empty tokens, and duplicates collapse; for
   * example "text/html, ,image/png" gives {text/html, image/png}.
   */
  private HashSet splitTokens(String tokens)
  {
    HashSet result = new HashSet(4);
    String[] split = tokens.split(",");
    for (int i = 0; i < split.length; i++)
    {
      tokens = split[i].trim();
      if (tokens.length() > 0) {
        result.add(tokens);
      }
    }
    return result;
  }
  

  /**
   * Undoes Transfer-Encoding codings from last to first, the reverse of the order in which they
   * were applied. A coding not found in supportedTransfers ends the loop. A coding found there but
   * not in transferCodings raises an IOException.
   */
  private void decodeTransferEncoding(HttpRequest request, String supportedTransfers)
    throws IOException
  {
    HttpHeader teHeader = request.getHeader("Transfer-Encoding");
    if (teHeader != null)
    {
      String teValue = teHeader.getCombinedValues();
      if (teValue != null)
      {
        StringTokenizer teList = new StringTokenizer(teValue, ",");
        ArrayList encodings = new ArrayList();
        while (teList.hasMoreTokens())
        {
          String encoding = teList.nextToken();
          encoding = encoding.trim();
          encodings.add(encoding);
        }
        int te_size = encodings.size();
        if (te_size > 0)
        {
          ListIterator encIter = encodings.listIterator(te_size);
          while (encIter.hasPrevious())
          {
            String encoding = (String)encIter.previous();
            // This is a substring test, so a token such as "chunk" passes here and is then
            // rejected by the default branch of the switch.
            if (supportedTransfers.indexOf(encoding) == -1) {
              break;
            }
            switch (transferCodings.indexOf(encoding))
            {
            // For chunked, the whole body is decoded into a new array, the length is set to the
            // decoded size and the header is dropped. With "gzip, chunked" only chunked is
            // decoded; gzip then fails the supported test and ends the loop.
            case 0: 
              if (request.hasContent())
              {
                ByteArrayInputStream bais = new ByteArrayInputStream(request.getContent());
                DataInputStream dais = new DataInputStream(new ChunkedInputStream(bais));
                int size = dais.available();
                byte[] temp = new byte[size];
                dais.readFully(temp);
                request.setContent(temp);
                request.setContentLength(size);
                request.removeHeader(teHeader);
              }
              break;
            default: 
              throw new IOException(" " + LogHelper.getResource("MDS_DOES_NOT_SUPPORT") + " " + encoding);
            }
          }
        }
      }
    }
  }
  
  /**
   * connect and getDataInput run before the try, so a failure in either reaches the caller without
   * cleanup. Everything after them is caught and ends in cleanup.
   */
  public void run()
    throws IOException
  {
    boolean respond = true;
    // Replaces the 50 ms timeout set in attach with 2000 ms while the request is obtained and
    // relayed.
    connection.setTimeout(2000L);
    connection.connect();
    
    DataInputStream input = connection.getDataInput();
    // Publishing the thread under the lock lets a concurrent stop interrupt it.
    synchronized (this)
    {
      worker = Thread.currentThread();
    }
    try
    {
      HttpRequest request = null;
      // A proxy channel already holds the parsed request; any other connection is parsed from its
      // raw input.
      if ((connection instanceof HttpProxyChannel))
      {
        request = ((HttpProxyChannel)connection).getRequest();
      }
      else
      {
        request = newRequest();
        request.readFromStream(input);
      }
      // An existing device id header is kept; otherwise the channel name is used as the device id.
      if (request.getHeader("x-rim-deviceid") == null) {
        request.setHeader(new HttpHeader("x-rim-deviceid", channel.getName()));
      }
      String contentType = null;
      HttpHeader header = null;
      String contentTranscoder = null;
      String transcodeContent = null;
      // Dechunking happens first, so the log entry and the transcoders work on the decoded body.
      decodeTransferEncoding(request, "chunked");
      HttpLog.log(4, HttpLogAttributes.receivedFromServer, request, channel.getName(), channel.getId());
      if (!skipTranscode)
      {
        // An explicit Content-Transcoder header wins; the content type is consulted only when that
        // header is absent.
        header = request.getHeader("Content-Transcoder");
        if (header != null) {
          contentTranscoder = header.getValue();
        }
        if (contentTranscoder == null)
        {
          header = request.getHeader("Content-Type");
          if (header != null)
          {
            contentType = header.getValue();
            if (contentType != null)
            {
              // Parameters are stripped, so "text/html; charset=utf-8" is matched as "text/html".
              int index = contentType.indexOf(';');
              if (index != -1) {
                contentType = contentType.substring(0, index).trim();
              }
              header = request.getHeader("x-rim-transcode-content");
              if (header != null)
              {
                transcodeContent = header.getValue().trim();
                HashSet keepSet = splitTokens(transcodeContent);
                if ((transcodeContent.equals("*/*")) || (keepSet.contains(contentType))) {
                  contentTranscoder = HttpContentTranscodersList.getContentTranscoder(channel.getName(), contentType);
                }
              }
            }
          }
        }
        // Called even when no transcoder name was found; the chain then starts from
        // getNextTranscoder(null).
        transcodeAll(request, contentTranscoder);
      }
      // respond is always true here, so only an interrupt from stop suppresses the send.
      if ((respond) && (!worker.isInterrupted()))
      {
        int dataSize = 0;
        if (request.getContent() != null) {
          dataSize = request.getContent().length;
        }
        // Content-Length is reset to the actual body size, 0 when there is no body, because
        // dechunking or transcoding may have changed it.
        request.setContentLength(dataSize);
        request.sendTransmission(output);
        HttpLog.log(4, HttpLogAttributes.sentToDevice, request, channel.getName(), channel.getId());
      }
    }
    catch (InterruptedIOException iie) {}catch (Throwable t)
    {
      // An interrupted read ends the request silently. Any other failure is logged and reported to
      // the channel as protocol error 127 carrying the stack trace.
      LogHelper.logStackTraceOfThrowable(4, t);
      try
      {
        ProtocolException pe = new ProtocolException((byte)127, StackTraces.stackTraceToString(t));
        channel.handleError(pe);
      }
      catch (IOException ioe2)
      {
        LogHelper.logStackTraceOfThrowable(4, ioe2);
      }
    }
    // Reached after success and after every caught failure.
    cleanup();
  }
  
  /**
   * Applies a chain of transcoders: each applied name asks getNextTranscoder for the next one. The
   * loop continues while a Content-Type header remains, a next name exists and that name has not
   * been applied yet. For a chain A, B, A it stops after applying A and B. A name whose create
   * call returns null is skipped and not recorded, but the chain still moves on.
   */
  private void transcodeAll(HttpRequest request, String contentTranscoder)
    throws HttpContentTranscoderException
  {
    boolean repeat = false;
    List appliedTranscoders = new ArrayList();
    do
    {
      // After an interrupt no further transcoder is applied, though the loop still advances
      // through the chain.
      if ((contentTranscoder != null) && (!worker.isInterrupted()))
      {
        HttpContentTranscoder transcoder = HttpContentTranscodersList.create(contentTranscoder);
        if (transcoder != null)
        {
          if (HttpLog.isLogging())
          {
            String clientScope = null;
            String userId = null;
            String addr = channel.getName();
            // When the channel has a name, the device pin and user id are looked up for the log
            // entries. If neither is found, the started event logs the raw name as the pin.
            if ((addr != null) && (addr.length() > 0))
            {
              DeviceMappingCache cache = DeviceMappingCache.getInstance();
              clientScope = cache.lookupPin(addr, false);
              userId = cache.lookupUserId(addr, false);
            }
            PaneLogAttribute logAttribute = new PaneLogAttribute();
            logAttribute.append(HttpLogAttributes.transcoder, contentTranscoder);
            logAttribute.append(HttpLogAttributes.eventKey, HttpLogAttributes.startedKey);
            if (clientScope != null) {
              logAttribute.append(HttpLogAttributes.devicePinKey, clientScope);
            }
            if (userId != null) {
              logAttribute.append(HttpLogAttributes.userIdKey, userId);
            }
            if ((clientScope == null) && (userId == null) && (addr != null)) {
              logAttribute.append(HttpLogAttributes.devicePinKey, addr);
            }
            logAttribute.append(HttpLogAttributes.connectionIdKey, channel.getId());
            HttpLog.log(4, logAttribute);
            // The started and stopped events bracket the transcoder run; reset empties the
            // attribute so it can be reused for the stopped event.
            applyTranscoder(request, transcoder);
            logAttribute.reset();
            logAttribute.append(HttpLogAttributes.transcoder, contentTranscoder);
            logAttribute.append(HttpLogAttributes.eventKey, HttpLogAttributes.stoppedKey);
            if (clientScope != null) {
              logAttribute.append(HttpLogAttributes.devicePinKey, clientScope);
            }
            if (userId != null) {
              logAttribute.append(HttpLogAttributes.userIdKey, userId);
            }
            logAttribute.append(HttpLogAttributes.connectionIdKey, channel.getId());
            HttpLog.log(4, logAttribute);
          }
          else
          {
            applyTranscoder(request, transcoder);
          }
          appliedTranscoders.add(contentTranscoder);
        }
      }
      contentTranscoder = HttpContentTranscodersList.getNextTranscoder(contentTranscoder);
      HttpHeader h = request.getHeader("Content-Type");
      repeat = (h != null) && (contentTranscoder != null) && (!appliedTranscoders.contains(contentTranscoder));
    } while (repeat);
  }
  
  /**
   * Runs under the request's lock, so it cannot interleave with other code that locks the same
   * request. The Accept header is removed before transcoding, and the request is marked transcoded
   * afterwards.
   */
  private void applyTranscoder(HttpRequest request, HttpContentTranscoder transcoder)
    throws HttpContentTranscoderException
  {
    synchronized(request)
    {

      request.removeHeader("Accept");
      transcoder.transcodeServer(request, null);
      request.setTranscoded(true);
    }
  }
  
  public HttpRequest newRequest()
  {
    return new HttpRequest();
  }
  
  public HttpResponse newResponse()
  {
    return new HttpResponse();
  }
  
  /**
   * Clears the worker field and the calling thread's interrupt flag, then closes the output and
   * disconnects the connection, nulling each one; any failure is logged, not thrown.
   */
  private void cleanup()
  {
    synchronized (this)
    {
      Thread currentWorker = worker;
      // Clears any interrupt that stop set on this thread, so it does not affect later work on the
      // same thread.
      Thread.interrupted();
      worker = null;
    }
    try
    {
      if (output != null)
      {
        output.close();
        output = null;
      }
      if (connection != null)
      {
        connection.disconnect();
        connection = null;
      }
    }
    catch (Throwable t)
    {
      LogHelper.logStackTraceOfThrowable(4, t);
    }
  }
  
  /**
   * Only interrupts the thread inside run; run's own interrupt checks and interrupted I/O end the
   * work, and cleanup does the closing.
   */
  public synchronized void stop()
    throws IOException
  {
    if (worker != null) {
      worker.interrupt();
    }
  }
}
