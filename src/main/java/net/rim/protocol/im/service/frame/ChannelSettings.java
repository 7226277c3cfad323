package net.rim.protocol.im.service.frame;

import net.rim.protocol.im.service.msp30.connection.ResultListener;

/**
 * Defines the channel settings that the frame sender requires for correlating
 * messages and calculating packet size.
 * 
 */
interface ChannelSettings {

    /**
     * Allocates and returns the next message id for the channel.
     * 
     * @return the next id.
     */
    int nextMessageId();

    /**
     * 
     * @return the channel Id from which this message will be allocated.
     */
    int getChannelId();

    /**
     * 
     * @return the window size for the current channel, the maximum allowable data
     *         per frame.
     */
    int getWindow();

    /**
     * 
     * @return a reference to the callback for notifying the owner of error or
     *         result states of individual transmissions.
     */
    ResultListener getErrorHandler();
}
