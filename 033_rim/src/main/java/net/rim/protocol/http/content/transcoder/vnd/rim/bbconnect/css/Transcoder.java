/*
 * Concrete subclass that takes all its CSS handling from CssTranscoder; its main method does
 * nothing.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.css;

import net.rim.ippp.css.CssTranscoder;

public final class Transcoder extends CssTranscoder {
    public static final void main(String[] parameters){
    }
}
