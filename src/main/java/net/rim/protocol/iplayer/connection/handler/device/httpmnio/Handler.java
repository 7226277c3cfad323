/*
 * Plain NIO handler whose constructor switches compression on in its HTTP handler.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpmnio;

public class Handler extends net.rim.protocol.iplayer.connection.handler.device.httpnio.Handler {

    public Handler() {
        this.getHttpHandler().setCompressionEnabled(true);
    }
}
