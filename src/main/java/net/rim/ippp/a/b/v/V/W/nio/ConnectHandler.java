/*
 * Callback that SelectorLoop invokes when a registered channel becomes connectable.
 */
package net.rim.ippp.a.b.v.V.W.nio;

public interface ConnectHandler extends SelectorHandler
{
    void onConnectable();
}
