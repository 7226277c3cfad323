/*
 * A byte-array stream that keeps the TestMessageBuilder it was made for.
 */
package net.rim.protocol.cmimelayer.parser;

import java.io.ByteArrayOutputStream;

class BuilderOutputStream extends ByteArrayOutputStream
{
    private final TestMessageBuilder builder;

    public BuilderOutputStream( TestMessageBuilder testMessageBuilder )
    {
        this.builder = testMessageBuilder;
    }
}
