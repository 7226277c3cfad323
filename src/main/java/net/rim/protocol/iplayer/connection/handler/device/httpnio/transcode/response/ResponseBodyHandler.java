/*
 * Buffers the whole server response body as it arrives, then at end of input prepares and sends
 * the response to the device. It first handles not-modified cases and checks or sniffs the
 * Content-Type. Then it opens an output stream on the transcoder's output transfer, attaches
 * ChunkedHeaderListener and WriteProgressListener, and runs the transcoder chain while holding a
 * throttle slot for the transcoder name. If nothing has been written yet, it writes the headers
 * and body itself. Finally it drops the transcoder's references and closes the stream;
 * IOExceptions go to the listener's onError.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.transcode.response;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.rim.protocol.file.content.transcoder.ConcurrencyThrottle;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.ContentSniffer;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLogLabels;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2.ContentTranscodingHandler;
import net.rim.utility.buffer.ExpandableBuffer;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.buffer2.AbstractStage;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.shared.service.log.LogService;

class ResponseBodyHandler extends AbstractStage {
    /**
     * Grows to hold the full body, since process may be called many times before input ends.
     */
    private final ExpandableBuffer buffer = new ExpandableBuffer();
    final HttpTranscoder transcoder;

    ResponseBodyHandler(HttpTranscoder transcoder) {
        this.transcoder = transcoder;
    }

    @Override
    public int maxSize() {
        return this.transcoder.bufferSize;
    }

    @Override
    public void process() {
        Source2 source = requireSource();
        MarkableByteSource input = source.getBuffer();
        int remaining = input.remaining();
        // Everything available is moved on each call, so the source is drained.
        if (remaining > 0) {
            this.buffer.transferFrom(input, remaining);
        }
        if (source.isEndOfInput()) {
            // Acts only once the source has ended and is fully drained, so the body is complete.
            if (input.remaining() == 0) {
                this.transcoder.response.setContent(this.buffer.asByteArray());
                // When handleNotModified returns true, completion is reported with headers not
                // written and nothing else runs.
                if (HttpNioChannel.handleNotModified(this.transcoder.response, this.transcoder.request)) {
                    this.transcoder.listener.complete(false);
                    return;
                }
                HttpHeader contentTypeHeader = this.transcoder.response.getHeader("Content-Type");
                String contentType = null;
                if (contentTypeHeader != null) {
                    contentType = contentTypeHeader.getValue();
                }
                // A declared WML type whose body does not look like WML is dropped so the body is
                // sniffed instead; WMLScript types are exempt. For example, text/vnd.wap.wml
                // carrying non-WML content goes on to sniffing.
                if ((contentType != null) && (contentType.toLowerCase().startsWith("text/vnd.wap.wml")) && (!contentType.toLowerCase().startsWith("text/vnd.wap.wmlscript")) && (!ContentSniffer.isWml(this.transcoder.response.getContent()))) {
                    contentType = null;
                }
                if (contentType == null) {
                    String sniffedContentType = ContentSniffer.detectContentType(this.transcoder.response.getContent());
                    // The header is set only when sniffing finds a type. The transcoding check may
                    // then end the response early; otherwise the chain starts from the device id
                    // name.
                    if (sniffedContentType != null) {
                        HttpHeader sniffedContentTypeHeader = new HttpHeader("Content-Type", sniffedContentType);
                        this.transcoder.response.setHeader(sniffedContentTypeHeader);
                        if (!ContentTranscodingHandler.getInstance().check(this.transcoder.response, null, this.transcoder.connection)) {
                            this.transcoder.listener.complete(false);
                            return;
                        }
                        this.transcoder.transcoderName = this.transcoder.connection.getHttpHandler().getDeviceId();
                    }
                }
                MediaType mediaType = this.transcoder.connection.getHttpHandler().getMediaType();
                MediaTypesOrderedList mediaTypes = this.transcoder.connection.getHttpHandler().getMediaTypes();
                try {
                    // A negative child index uses the StreamSettings capacity; zero or more uses a
                    // bufferSize stream and becomes the chunk size handed to
                    // ChunkedHeaderListener.
                    int chunkSize = this.transcoder.connection.getChildIndex();
                    WrittenFlag writtenFlag = new WrittenFlag(this);

                    OutputStream out;
                    if (chunkSize < 0) {
                        out = TransferFactory.openOutputStream(this.transcoder.outputBuffer, new StreamSettings(this));
                    }else{
                        out = TransferFactory.openOutputStream(this.transcoder.outputBuffer, this.transcoder.bufferSize, false);
                    }
                    // Any write request from the output sets writtenFlag, which tells the code
                    // below whether output has already begun during transcoding.
                    this.transcoder.outputBuffer.addListener(new WriteProgressListener(this, writtenFlag));
                    DataOutputStream deviceStream = new DataOutputStream(out);
                    this.transcoder.response.setDeviceOutputStream(deviceStream);
                    // Set before transcoding, so the first header write, whether by a transcoder
                    // or by sendHeaders below, runs the chunked setup and reports completion.
                    this.transcoder.response.setHttpResponseSerializationListener(new ChunkedHeaderListener(this, chunkSize, out));
                    HttpLog.logTransmission(LogService.LEVEL_DEBUG, HttpLogLabels.sentToTranscoderLabel, this.transcoder.response, this.transcoder.request, this.transcoder.deviceId, this.transcoder.connection.getDeviceConnection().getPort(), this.transcoder.connection.getHttpHandler().isEnabled(), this.transcoder.connection.getStopped());
                    // NO-OP skips both the throttle and the transcoder chain.
                    if (!this.transcoder.transcoderName.equals("NO-OP")) {
                        // Waits up to the device connection timeout for a slot for this transcoder
                        // name. The release in finally runs even if the chain throws.
                        boolean acquired = ConcurrencyThrottle.acquire(this.transcoder.transcoderName, HttpNioChannel.deviceConnectionTimeout, this.transcoder.deviceId);
                        if (!acquired) {
                            throw new IOException("Device could not acquire transcoder lock");
                        }
                        try {
                            this.transcoder.applyTranscoders(this.transcoder.request, this.transcoder.response, mediaType, this.transcoder.transcoderName, mediaTypes);
                        } finally {
                            ConcurrencyThrottle.release(this.transcoder.transcoderName, this.transcoder.deviceId);
                        }
                    }
                    // Nothing was written yet, so headers and body are sent here, with
                    // Content-Length taken from the final body or 0 when it is null.
                    if (!writtenFlag.value) {
                        byte[] content = this.transcoder.response.getContent();
                        this.transcoder.response.setContentLength(content == null ? 0 : content.length);
                        this.transcoder.response.sendHeaders();
                        if (content != null) {
                            out.write(content);
                        }
                    }

                    // The body and the other collaborators are released before the stream is
                    // closed. The listener is kept until then, so a failing close is reported.
                    this.transcoder.response.setContent(null);

                    this.transcoder.inputBuffer = null;
                    this.transcoder.outputBuffer = null;
                    this.transcoder.connection = null;
                    this.transcoder.request = null;
                    this.transcoder.response = null;
                    this.transcoder.transcoder = null;
                    out.close();
                    this.transcoder.listener = null;
                } catch (IOException e) {
                    // A failed lock, an unknown transcoder, or a failed write or close ends here.
                    // Because the listener is cleared only after close, it is still set.
                    this.transcoder.listener.onError(e);
                }
            }
        }
    }
}
