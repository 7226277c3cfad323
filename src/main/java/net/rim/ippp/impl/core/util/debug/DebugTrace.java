/*
 * Keeps a trace level in a static field, and start switches the transcoder log on only when that
 * level is positive, so setLevel must be called before start to take effect.
 */
package net.rim.ippp.impl.core.util.debug;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

/**
 * Tracing for the command-line transcoder: between start and stop the transcoders' log is on
 * when a level above 0 was set.
 */
public final class DebugTrace {

    private static int level;

    private DebugTrace() {
    }

    public static void setLevel(int traceLevel) {
        level = traceLevel;
    }

    public static void start() {
        TranscoderLogger.setLoging(level > 0);
    }

    public static void stop() {
        TranscoderLogger.setLoging(false);
    }
}
