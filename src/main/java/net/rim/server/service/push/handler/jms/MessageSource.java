/*
 * Source that worker threads pull messages from; null means nothing arrived.
 */
package net.rim.server.service.push.handler.jms;

import javax.jms.Message;

public interface MessageSource
{
    public Message receive();
}
