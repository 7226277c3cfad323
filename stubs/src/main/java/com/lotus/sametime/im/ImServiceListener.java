package com.lotus.sametime.im;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): told of instant message
 * channels that other users open to this one.
 */
public interface ImServiceListener {

    void imReceived(ImEvent event);
}
