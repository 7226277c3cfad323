/*
 * Reuses the inherited WAP content transcoder unchanged, adding no fields or methods.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

import net.rim.ippp.wap.wbxml.tokens.WapContentTranscoder;

public class Transcoder extends WapContentTranscoder
{

}
