/*
 * Makes the inherited WmlScriptTranscoder available under this package name, adding no members of
 * its own.
 */
package net.rim.protocol.http.content.transcoder.wmls;

import net.rim.ippp.script.WmlScriptTranscoder;

public class Transcoder extends WmlScriptTranscoder {
}
