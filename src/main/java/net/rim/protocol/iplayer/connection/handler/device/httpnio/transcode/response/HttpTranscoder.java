/*
 * Holds the per-response state for transcoding a server response before it goes to the device:
 * request, response, input and output transfers, completion listener and connection. run installs
 * a ResponseBodyHandler as the input's sink and resumes reading. That handler collects the whole
 * body and then calls applyTranscoders, which runs a chain of content transcoders on the response
 * in place. The fields are package-visible because ResponseBodyHandler and ChunkedHeaderListener
 * read them directly, and the handler clears them once the response is sent.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.transcode.response;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderDeviceIOException;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.connection2.errors.IPLayerException;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLogLabels;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpRequestContext;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerResources;
import net.rim.protocol.iplayer.thread.AbstractConnectionThread;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.buffer2.DataTransfer;
import net.rim.utility.buffer2.Stage;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.shared.service.log.LogService;

public class HttpTranscoder
{
    HttpRequest request;
  HttpResponse response;
  DataTransfer inputBuffer;
  DataTransfer outputBuffer;
  /**
   * Receives completion or an error; ResponseBodyHandler nulls it only after the output stream
   * closes.
   */
  CompletionListener listener;
  HttpNioChannel connection;
  final String deviceId;
  private final int deviceNumber;
  /**
   * Name where the transcoder chain starts; ResponseBodyHandler may replace it after sniffing a
   * content type.
   */
  String transcoderName;
  /**
   * Transcoder already used on the request side, or null. When set it is applied on the first
   * pass, and the final media type check is skipped.
   */
  HttpContentTranscoder transcoder;
  /**
   * Per-device capacity used by ResponseBodyHandler.maxSize and StreamSettings.size.
   */
  int bufferSize;

  public HttpTranscoder(HttpNioChannel connection, CompletionListener listener, HttpRequest request, HttpResponse response, DataTransfer inputBuffer, DataTransfer outputBuffer)
  {
    this.connection = connection;
        Connection2 deviceConnection = connection.getDeviceConnection();
    this.deviceId = deviceConnection.getDeviceIdentificationString();
    this.deviceNumber = deviceConnection.getPort();
    HttpRequestContext context = connection.getHttpHandler();
    this.transcoder = context.getTranscoder();
    // A request-side transcoder means the chain is named by the user agent; otherwise the device
    // id names it.
    if (this.transcoder != null) {
      this.transcoderName = context.getUserAgent();
    } else {
      this.transcoderName = context.getDeviceId();
    }
    this.listener = listener;
    this.request = request;
    this.response = response;
    this.inputBuffer = inputBuffer;
    this.outputBuffer = outputBuffer;
    this.bufferSize = AbstractConnectionThread.getBufferSize(deviceConnection.getDeviceIdentificationString(), false);
  }

  public void run() {
    // The sink is set before reading resumes, so the first bytes read already reach the handler,
    // which acts only at end of input.
    this.inputBuffer.setSink((Stage) new ResponseBodyHandler(this));
    this.inputBuffer.resumeRead();
  }

  /**
   * Applies the named transcoder and then each next one in the list. It stops when the list ends,
   * a name already tried comes up again, or the response has no Content-Type. Without a
   * request-side transcoder, a final type matching none of the device media types restores the
   * original body and type.
   */
  final void applyTranscoders(HttpRequest request, HttpResponse response, MediaType UAMediaType, String transcoderName, MediaTypesOrderedList mediaTypesOrByType)
    throws IOException
  {
    // Only the first pass can reuse the request-side transcoder; later passes create one by name.
    HttpContentTranscoder appliedTranscoder = this.transcoder;

    // The body must be non-null here. A copy is kept because transcoders change the response in
    // place, and it is what gets restored if the final type fits no device media type.
    byte[] originalResponseData = response.getContent();
    byte[] originalResponseDatacopy = new byte[originalResponseData.length];
    System.arraycopy(originalResponseData, 0, originalResponseDatacopy, 0, originalResponseDatacopy.length);
    HttpHeader originalContentType = null;
    try
    {
      HttpHeader contentTypeHeader = response.getHeader("Content-Type");
      if (contentTypeHeader != null) {
        // A clone is kept so the saved value stays apart from whatever header object the
        // transcoders set later.
        originalContentType = (HttpHeader)contentTypeHeader.clone();
      }
    } catch (CloneNotSupportedException e2) {
      e2.printStackTrace();
    }
    // Loop flag: 1 runs another pass with the next transcoder name, 0 ends the chain.
    int traRetry = 0;
    // Names already applied; a chain that loops back, such as A to B to A, runs A and B once each
    // and then stops.
    List previousTranscodersApplied = new ArrayList();
    do
    {
      if (appliedTranscoder == null) {
        appliedTranscoder = HttpContentTranscodersList.create(transcoderName);
      }
      // An unknown name fails the whole response with an IOException naming the transcoder and the
      // device media type.
      if (appliedTranscoder == null)
      {
        StringBuilder sb = new StringBuilder();
        sb.append("Transcoder[").append(transcoderName).append("] " + LogHelper.getResource("CANNOT_LOAD") + " [").append(UAMediaType).append(']');
        throw new IOException(sb.toString());
      }
      URL url = request.getURL();
      // When the handler is enabled, the transcoder sees an https URL with the same host, port and
      // file.
      if (this.connection.getHttpHandler().isEnabled()) {
        url = new URL("https", url.getHost(), url.getPort(), url.getFile());
      }
      appliedTranscoder.setURL(url);
      try {
        // keeps the checked catch clause below valid for the compiler
        if (1 == 0) throw (HttpContentTranscoderDeviceIOException) null; if (HttpLog.isLogging()) {
          // Pin and user id are looked up only when logging, to tag the start and stop entries. A
          // device id with no mapping is logged in place of the pin.
          String pin = null;
          String userId = null;
          if ((this.deviceId != null) && (this.deviceId.length() > 0)) {
            DeviceMappings mappings = DeviceMappings.getInstance();
            pin = mappings.lookupPin(this.deviceId, false);
            userId = mappings.lookupUserId(this.deviceId, false);
          }
          PaneLogAttribute attribute = new PaneLogAttribute(ResourceKeys.logPrefix);
          attribute.appendPair(HandlerResources.handlerText, "HTTP");
          attribute.appendPair(HttpLogLabels.transcoderLabel, transcoderName);
          attribute.appendPair(HttpLogLabels.eventKey, HttpLogLabels.startedKey);
          if (pin != null) {
            attribute.appendPair(HttpLogLabels.devicePinKey, pin);
          }
          if (userId != null) {
            attribute.appendPair(HttpLogLabels.userIdKey, userId);
          }
          if ((pin == null) && (userId == null) && (this.deviceId != null)) {
            attribute.appendPair(HttpLogLabels.devicePinKey, this.deviceId);
          }
          attribute.appendInt(HttpLogLabels.connectionIdKey, this.deviceNumber);
          HttpLog.log(LogService.LEVEL_DEBUG, attribute);
          // Transforms the response in place, between the start and stop log entries.
          appliedTranscoder.transcodeServer(request, response);
          attribute = new PaneLogAttribute(ResourceKeys.logPrefix);
          attribute.appendPair(HandlerResources.handlerText, "HTTP");
          attribute.appendPair(HttpLogLabels.transcoderLabel, transcoderName);
          attribute.appendPair(HttpLogLabels.eventKey, HttpLogLabels.stoppedKey);
          if (pin != null) {
            attribute.appendPair(HttpLogLabels.devicePinKey, pin);
          }
          if (userId != null) {
            attribute.appendPair(HttpLogLabels.userIdKey, userId);
          }
          attribute.appendInt(HttpLogLabels.connectionIdKey, this.deviceNumber);
          HttpLog.log(LogService.LEVEL_DEBUG, attribute);
        } else {
          // Same call without logging.
          appliedTranscoder.transcodeServer(request, response);
        }
        // A device IO failure propagates with its code, while any other failure is absorbed and the
        // chain goes on.
        } catch (HttpContentTranscoderDeviceIOException e1) { throw new IPLayerException(e1.getExceptionCode(), e1.getMessage());
      }
      catch (Throwable e)
      {
        // Any other failure leaves the chain running. A redirect or client error status from 301
        // to 499, such as 404, also gets an empty body, a zero length and no Transfer-Encoding. A
        // 200 or 500 keeps whatever the transcoder left.
        int rc = response.getStatusAsInt();
        if ((rc >= 301) && (rc < 500)) {
          response.setContentLength(0);
          response.removeHeader("Transfer-Encoding");
          response.setContent(null);
        }
      }

      previousTranscodersApplied.add(transcoderName);
      // Cleared so that the next pass creates a transcoder from the next name.
      appliedTranscoder = null;
      // The next pass runs only while a Content-Type remains and the next name has not already
      // been tried.
      transcoderName = HttpContentTranscodersList.getNextTranscoder(transcoderName);
      HttpHeader transcoderContentTypeHeader = response.getHeader("Content-Type");
      if ((transcoderContentTypeHeader != null) && (transcoderName != null) && (!previousTranscodersApplied.contains(transcoderName))) {
        traRetry = 1;
      } else {
        traRetry = 0;
      }
    }while (traRetry != 0);

    HttpHeader transcoderContentTypeHeader;
    // The result is checked against the device's accepted media types only when there was no
    // request-side transcoder.
    if (this.transcoder == null)
    {
      transcoderContentTypeHeader = response.getHeader("Content-Type");
      if (transcoderContentTypeHeader != null)
      {
        // The final Content-Type is parsed and matched against the ordered device list; a null
        // match triggers the restore.
        MediaType transcoderWebMediaType = new MediaType(transcoderContentTypeHeader.getValue());
        MediaType matchMediaType = mediaTypesOrByType.getMatchMediaTypeFor(transcoderWebMediaType);
        if (matchMediaType == null)
        {
          if (HttpLog.isLogging()) {
            String pin = null;
            String userId = null;
            if ((this.deviceId != null) && (this.deviceId.length() > 0)) {
              DeviceMappings mappings = DeviceMappings.getInstance();
              pin = mappings.lookupPin(this.deviceId, false);
              userId = mappings.lookupUserId(this.deviceId, false);
            }
            PaneLogAttribute attribute = new PaneLogAttribute(ResourceKeys.logPrefix);
            attribute.appendPair(HandlerResources.handlerText, "HTTP");
            // The entry shows the change being undone, from the final type to the original one, or
            // null if there was none.
            attribute.appendPair(HttpLogLabels.eventKey, HttpLogLabels.contentRestoredLabel + " [" + transcoderContentTypeHeader.getValue() + "->" + (originalContentType != null ? originalContentType.getValue() : null) + "]");
            if (pin != null) {
              attribute.appendPair(HttpLogLabels.devicePinKey, pin);
            }
            if (userId != null) {
              attribute.appendPair(HttpLogLabels.userIdKey, userId);
            }
            if ((pin == null) && (userId == null) && (this.deviceId != null)) {
              attribute.appendPair(HttpLogLabels.devicePinKey, this.deviceId);
            }
            attribute.appendInt(HttpLogLabels.connectionIdKey, this.deviceNumber);
            HttpLog.log(LogService.LEVEL_DEBUG, attribute);
          }
          // The saved copy replaces whatever the chain produced, and the length is reset to match
          // it.
          response.setContent(originalResponseDatacopy);
          response.setContentLength(originalResponseDatacopy.length);
          // If the response had no Content-Type before the chain, the one added by transcoders is
          // removed.
          if (originalContentType != null) {
            response.setHeader(originalContentType);
          } else {
            response.removeHeader("Content-Type");
          }
        }
      }
    }
  }

}
