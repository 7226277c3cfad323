/*
 * Reports how response transcoding ended: completion, or an error.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.transcode.response;

public interface CompletionListener {
    /**
     * The flag tells whether the response headers were already sent.
     */
    void complete(boolean headersWritten);

    void onError(Throwable t);
}
