package net.rim.protocol.http.content.transcoder.logging;

import net.rim.ippp.http2.HttpLogResources;

/**
 * This class contains constants for use in logging.
 */
public class TranscoderLogConstants extends HttpLogResources {}
