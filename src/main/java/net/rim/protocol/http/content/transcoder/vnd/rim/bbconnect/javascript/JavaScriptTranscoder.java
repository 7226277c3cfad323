/*
 * Abstract base whose constructor maps the vendor JavaScript content type to a comma-separated
 * list of standard script media types.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.javascript;

import net.rim.protocol.http.content.transcoder.BBCHttpContentTranscoder;

abstract class JavaScriptTranscoder extends BBCHttpContentTranscoder
{
    private static String contentType = "application/vnd.rim.bbconnect.javascript";
    private static String acceptTypes = "application/x-javascript, text/javascript, text/ecmascript";
    
    public JavaScriptTranscoder()
    {
        // Runs for every subclass instance, storing all three script types as one string value
        // under the vendor key.
        _acceptMapping.put(contentType, acceptTypes);
    }
}
