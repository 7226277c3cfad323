/*
 * Package-private ByteArrayOutputStream that keeps the KeyResolver it receives at construction.
 */
package torbeto.mirrim.gateway;

import java.io.ByteArrayOutputStream;

class LoggingByteStream extends ByteArrayOutputStream
{
    private final KeyResolver keyResolver;

    public LoggingByteStream(KeyResolver keyResolver)
    {
        this.keyResolver = keyResolver;
    }
}
