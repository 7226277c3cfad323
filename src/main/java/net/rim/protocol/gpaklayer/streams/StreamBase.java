package net.rim.protocol.gpaklayer.streams;

/*
 * Common base for the stream holders.
 */

public class StreamBase
{

}
