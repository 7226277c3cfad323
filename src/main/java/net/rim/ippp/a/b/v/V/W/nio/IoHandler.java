/*
 * Handler that SelectorLoop calls when a non-connect key is readable or writable.
 */
package net.rim.ippp.a.b.v.V.W.nio;

public interface IoHandler extends SelectorHandler
{
    void onReadable();
    void onWritable();
}
