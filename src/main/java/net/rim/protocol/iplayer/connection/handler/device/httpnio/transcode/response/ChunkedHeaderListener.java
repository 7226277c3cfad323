/*
 * When a non-negative chunk size was chosen, this listener switches the response to chunked
 * transfer encoding and writes the chunk size to the device stream before the headers go out. Once
 * the headers are written, it detaches itself from the response and logs the response. It then
 * reports completion with headers written and turns on chunking in the output stream.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.transcode.response;

import java.io.IOException;
import java.io.OutputStream;

import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLogLabels;
import net.rim.utility.buffer2.ChunkedOutputStream;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.shared.service.log.LogService;

class ChunkedHeaderListener implements HttpResponse.HttpResponseSerializationListener
{
  /**
   * Negative means no chunking; zero or more is written to the device and enables chunked framing.
   */
  final int chunkSize;
  final OutputStream outputStream;
  final ResponseBodyHandler owner;

  ChunkedHeaderListener(ResponseBodyHandler owner, int chunkSize, OutputStream outputStream) {
    this.owner = owner;
    this.chunkSize = chunkSize;
    this.outputStream = outputStream;
  }

  @Override
  public void beforeWriteHeaders() {
        if (this.chunkSize >= 0) {
      this.owner.transcoder.response.removeHeader("Content-Length");
      this.owner.transcoder.response.addHeader(new HttpHeader("Transfer-Encoding", "chunked"));
      try {
        this.owner.transcoder.response.getDeviceOutputStream().writeInt(this.chunkSize);
      } catch (IOException e) {
      }
    }
  }

  @Override
  public void headersWritten() {
    // Detached first so that any later serialization of this response does not run this setup and
    // completion again.
    this.owner.transcoder.response.setHttpResponseSerializationListener(null);
    HttpLog.logTransmission(LogService.LEVEL_DEBUG, HttpLogLabels.receivedFromTranscoderLabel, this.owner.transcoder.response, this.owner.transcoder.request, this.owner.transcoder.deviceId, this.owner.transcoder.connection.getDeviceConnection().getPort(), this.owner.transcoder.connection.getHttpHandler().isEnabled(), this.owner.transcoder.connection.getStopped());

    // True tells the listener the headers have already reached the stream.
    this.owner.transcoder.listener.complete(true);
        // Chunking starts only after the headers, so they go out unframed. The cast assumes that
        // the stream built for a non-negative chunk size is a ChunkedOutputStream.
        if (this.chunkSize >= 0)
      ((ChunkedOutputStream)this.outputStream).enableChunking();
  }

  @Override
  public void beforeWriteContent()
  {
  }

  @Override
  public void contentWritten()
  {
  }
}
