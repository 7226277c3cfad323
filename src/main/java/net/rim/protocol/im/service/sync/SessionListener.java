package net.rim.protocol.im.service.sync;

/**
 * A received message that hands itself to the matching method of a handler.
 */
public interface SessionListener {
    void accept(BaseHandler handler);
}
