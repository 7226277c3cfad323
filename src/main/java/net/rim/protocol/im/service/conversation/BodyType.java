/*
 * Lists the kinds of page message body, of which OFFLINE_IM is the only constant.
 */
package net.rim.protocol.im.service.conversation;

/**
 * The kind of body of a page message.
 */
public enum BodyType
{
    OFFLINE_IM
}
