package com.lotus.sametime.places;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): text and data other members of
 * a place send.
 */
public interface MyMsgListener {

    void textReceived(MyselfEvent event);

    void dataReceived(MyselfEvent event);
}
