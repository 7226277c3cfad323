/*
 * Empty marker type that SelectorLoop stores as each key's attachment.
 */
package net.rim.ippp.a.b.v.V.W.nio;

public interface SelectorHandler
{
}
