/*
 * Concrete JavaScript transcoder that inherits all its behaviour, accepted-type mapping and
 * content-size recording, from its base class.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.javascript;

import net.rim.ippp.http.transcoder.base.JavascriptContentTranscoder;

public final class Transcoder extends JavascriptContentTranscoder {
    /**
     * Empty entry point, so running this class directly does nothing.
     */
    public static final void main(final String[] args) {}
}
