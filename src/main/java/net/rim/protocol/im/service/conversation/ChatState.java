/*
 * Holds the single value for addressing a page message, DEFAULT.
 */
package net.rim.protocol.im.service.conversation;

/**
 * The contact type a page message is addressed with.
 */
public enum ChatState
{
    DEFAULT
}
