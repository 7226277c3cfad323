package net.rim.ide;

import java.io.IOException;

/**
 * A byte link to the device or simulator the debugger talks to.
 */
interface Transport
{
    void init(IDE ide) throws IDEError;

    void fini();

    void interrupt();

    void writeByte(int i) throws IOException;

    int readByte() throws IOException;

    void flush() throws IOException;
}
