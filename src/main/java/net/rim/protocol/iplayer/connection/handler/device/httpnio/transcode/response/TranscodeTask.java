/*
 * Runs device-side transcoding of a request body. run makes a StreamingBodyHandler the input's
 * sink and resumes reading, and that handler calls transcode once input ends. The transcoder name
 * is taken from the connection's user agent when the task is built.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.transcode.response;

import java.io.IOException;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.utility.buffer2.DataTransfer;
import net.rim.utility.buffer2.Stage;
import net.rim.web.retrieval.protocol.HttpRequest;

public class TranscodeTask
{
    final HttpRequest request;
    private final DataTransfer inputBuffer;
    final DataTransfer outputBuffer;
    final TranscodeListener listener;
    final HttpNioChannel connection;
    final String transcoderName;

    public TranscodeTask(HttpNioChannel connection, TranscodeListener listener, HttpRequest request, DataTransfer inputBuffer, DataTransfer outputBuffer)
    {
        this.connection = connection;
        // Read once here; transcode receives this value from StreamingBodyHandler.
        this.transcoderName = connection.getHttpHandler().getUserAgent();
        this.listener = listener;
        this.request = request;
        this.inputBuffer = inputBuffer;
        this.outputBuffer = outputBuffer;
    }

    public void run()
    {
        // The sink is set before reading resumes, so all body bytes reach the handler.
        this.inputBuffer.setSink((Stage) new StreamingBodyHandler(this));
        this.inputBuffer.resumeRead();
    }



    /**
     * Transcodes the device request with the named transcoder.
     *
     * @throws IOException if the transcoder does not exist or fails
     */
    final void transcode(HttpNioChannel connection, HttpRequest request, String transcoderName)
            throws IOException
    {
        String transcoderName2 = null;
        // A null name means no transcoding: the request passes through unchanged and no transcoder
        // is stored.
        if (transcoderName != null)
        {
            transcoderName2 = transcoderName;
        }

        if (transcoderName2 != null)
        {
            HttpContentTranscoder transcoder = HttpContentTranscodersList.create(transcoderName2);
            // An unknown name fails with an IOException naming it, which StreamingBodyHandler
            // reports through onError.
            if (transcoder == null)
            {
                throw new IOException(LogHelper.getResource("TRANSCODER_DOES_NOT_EXIST") + "[" + transcoderName2 + "]");
            }
            transcoder.setURL(connection.getHttpHandler().getURL());
            // Rewrites the request in place.
            transcoder.transcodeDevice(request, null);
            // Stored on the handler, where HttpTranscoder later uses it as the request-side
            // transcoder and takes its chain name from the user agent.
            connection.getHttpHandler().setTranscoder(transcoder);
        }
    }


}
