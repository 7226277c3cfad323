package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.javascript;

/**
 * Transcoder between x-javascript content and RIM bbconnect+javascript content.
 */
public final class Transcoder extends AbstractJavascriptTranscoder {

	/**
	 * Running this class does nothing; all transcoding behaviour is inherited from
	 * AbstractJavascriptTranscoder.
	 */
	public static final void main(String[] args) {
        return;
	}	// End of main()
}
// End of Javascript Transcoder
