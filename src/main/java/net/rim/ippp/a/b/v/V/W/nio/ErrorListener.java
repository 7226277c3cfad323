/*
 * Receives exceptions from asynchronous work, such as failed SelectorLoop.registerAsync
 * registrations.
 */
package net.rim.ippp.a.b.v.V.W.nio;

public interface ErrorListener
{
    void onError( Exception e );
}
