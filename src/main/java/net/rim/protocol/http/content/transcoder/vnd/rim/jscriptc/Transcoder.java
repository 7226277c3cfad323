/*
 * Concrete subclass that makes the abstract JScriptTranscoder instantiable, adding nothing.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.jscriptc;

import net.rim.ippp.agent.core.gateway.http.content.transcoding.impl.vendor.jscript.JScriptTranscoder;

public class Transcoder extends JScriptTranscoder
{
}
