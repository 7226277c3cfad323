package net.rim.web.retrieval.protocol;

import java.io.IOException;

/**
 * Signals that the maximum read size was exceeded
 */
public class MaximumReadSizeExceededException extends IOException
{
}
