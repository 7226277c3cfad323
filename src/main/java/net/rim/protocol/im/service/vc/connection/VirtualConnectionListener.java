/*
 * Receives the negotiated time to live and reconnect requests.
 */
package net.rim.protocol.im.service.vc.connection;

public interface VirtualConnectionListener {
    public void onTimeToLiveNegotiated(short timeToLive);
    public void reconnectTo(String serverAddress);
}
