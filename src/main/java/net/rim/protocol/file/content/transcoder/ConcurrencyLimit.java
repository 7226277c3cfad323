package net.rim.protocol.file.content.transcoder;

/**
 * Concurrency limit registered for a particular transcoder
 */

class ConcurrencyLimit
{
    /**
     * Values below 1 turn throttling off.
     */
    int maxConcurrent;
    /**
     * Null skips statistics logging.
     */
    String statName;
}
