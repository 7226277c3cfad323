/*
 * Collects a device request body, transcodes it on the device side, and pumps the result into the
 * output transfer. Input accumulates across process calls. Once input has ended and is drained,
 * the body goes into the request and TranscodeTask.transcode runs. The listener then hears
 * onContentReady, and the transcoded content is pumped out. IOExceptions go to onError.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.transcode.response;

import java.io.IOException;

import net.rim.utility.buffer.Buffers;
import net.rim.utility.buffer.ExpandableBuffer;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.buffer2.AbstractStage;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;

class StreamingBodyHandler extends AbstractStage {
    private final ExpandableBuffer buffer = new ExpandableBuffer();
    final TranscodeTask task;

    StreamingBodyHandler(TranscodeTask task) {
        this.task = task;
    }

    @Override
    public int maxSize() {
        // Fixed at 4096 bytes, unlike ResponseBodyHandler, which uses the per-device size.
        return 4096;
    }

    @Override
    public void process() {
        Source2 source = requireSource();
        MarkableByteSource input = source.getBuffer();
        int remaining = input.remaining();
        if (remaining > 0) {
            this.buffer.transferFrom(input, remaining);
        }
        if (source.isEndOfInput()) {
            // Acts only when input has ended and nothing is left unread, so the request body is
            // complete.
            if (input.remaining() == 0) {
                this.task.request.setContent(this.buffer.asByteArray());
                try {
                    //do transcode
                    this.task.transcode(this.task.connection, this.task.request, this.task.transcoderName);

                    // Called before the pump, so the listener acts before any body bytes reach the
                    // output.
                    this.task.listener.onContentReady();
                    //pump data after transcode
                    TransferFactory.pump(Buffers.wrap(this.task.request.getContent()), this.task.outputBuffer);
                } catch (IOException e) {
                    this.task.listener.onError(e);
                }
            }
        }
    }
}
