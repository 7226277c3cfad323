/*
 * Concrete, final JavaScript transcoder that takes all its behavior from its abstract parent; its
 * main method does nothing.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.javascript;

import net.rim.ippp.transcoder.javascript.AbstractJavaScriptTranscoder;

public final class Transcoder extends AbstractJavaScriptTranscoder {
    
    
    public static final void main( String[] args ) {

    }
}
