/*
 * Callbacks for incoming packets, status changes by id, and data with page parameters.
 */
package torbeto.mirrim.protocol;

public interface MirListener
{
    void onPacket(IncomingMessage message);

	void onStatus(byte status, int id);

    void onData(byte[] data, PageData params);
}
