/*
 * Holds translated labels used as row keys in transcoder log output. Each constant is resolved
 * once, when the class is loaded, by passing a resource key to TranscoderLogger.getResource, which
 * delegates to LogEvent.translate.
 */
package net.rim.protocol.http.content.transcoder.logging;

import net.rim.service.support.ResourceKeys;

public class TranscoderLogConstants extends ResourceKeys
{

  /**
   * Label placed before the transcoder name in the debug-only internallog path; handler takes this
   * role in the level-based path.
   */
  public static final String httpTranscoder = TranscoderLogger.getResource("HTTP_TRANSCODER");

  public static final String handler = TranscoderLogger.getResource("HANDLER");

  public static final String devicePin = TranscoderLogger.getResource("DEVICEPIN");

  public static final String connectionId = TranscoderLogger.getResource("CONNECTIONID");

  public static final String duration = TranscoderLogger.getResource("DURATION");

  public static final String contentLength = TranscoderLogger.getResource("CONTENT_LENGTH");

  public static final String contentType = TranscoderLogger.getResource("CONTENT_TYPE");

  public static final String errorMessage = TranscoderLogger.getResource("ERRORMSG");

  public static final String requestUrl = TranscoderLogger.getResource("URL");

  public static final String responseCode = TranscoderLogger.getResource("RESPONSE_CODE");
}
