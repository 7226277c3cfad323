/*
 * Single decode contract whose failures reach callers as IOException.
 */
package net.rim.ippp.a.b.v.V.W.nio;

import java.io.IOException;
import java.nio.ByteBuffer;

// Decoders convert the contents of a ByteBuffer to an Object.
public interface Decoder
{
    public Object decode(ByteBuffer buf) throws IOException;
}
