/*
 * Callback for request transcoding: content is ready to send, or a failure occurred.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.transcode.response;

public interface TranscodeListener {
    void onContentReady();

    void onError(Throwable t);
}
