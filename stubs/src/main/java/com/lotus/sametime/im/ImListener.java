package com.lotus.sametime.im;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the events of one instant
 * message channel.
 */
public interface ImListener {

    void imOpened(ImEvent event);

    void openImFailed(ImEvent event);

    void imClosed(ImEvent event);

    void textReceived(ImEvent event);

    void dataReceived(ImEvent event);
}
