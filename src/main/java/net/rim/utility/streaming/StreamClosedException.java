package net.rim.utility.streaming;

import java.io.IOException;

/**
 * Exception thrown when a stream is closed
 */
public class StreamClosedException extends IOException
{

}
