package net.rim.protocol.http.content.transcoder.wmls;

/**
 * Transcodes HTTP response entities from WMLScript to it's Compiled form.
 * 
 * <dl>
 *   <dt>Content-Type</dt>
 *   <dd><code>text/vnd.wap.wmlscript</code> to <code>application/vnd.wap.wmlscriptc</code></dd>
 * </dl>
 * 
 */
public class Transcoder extends WmlscTranscoder 
{
}
