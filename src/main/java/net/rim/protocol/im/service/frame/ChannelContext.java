package net.rim.protocol.im.service.frame;

import net.rim.protocol.im.service.binding.SoapParser;
import net.rim.protocol.im.service.msp30.connection.ResultListener;

/**
 * Defines the minimum functionality required to support the binding layer that
 * a binding channel provides.
 * 
 */
public interface ChannelContext {

    /**
     * 
     * @return the parser to use for parsing inbound documents on the
     *         transmission channel.
     */
    SoapParser getTransport();

    /**
     * 
     * @return reference the error handler.
     */
    ResultListener getErrorHandler();

    /**
     * For simple flow control, the read control allows the channel to pause and
     * resume reading on the underlying transport layer.
     * 
     * @return reference to a read control.
     */
    ReadControl getReadControl();
}
