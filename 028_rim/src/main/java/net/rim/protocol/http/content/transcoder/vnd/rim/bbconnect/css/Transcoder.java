package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.css;

/**
 * Final and declares no instance members, so instances behave as a.
 */
final public class Transcoder extends a {
     
    /**
     * Entry point; does nothing.
     */
   public static final void main( String[] args ) {
  }
}
