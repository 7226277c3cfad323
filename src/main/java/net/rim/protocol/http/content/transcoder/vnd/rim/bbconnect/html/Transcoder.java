package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.html;

public final class Transcoder extends AbstractHtmlTranscoder {
  // Entry point that does nothing.
  public static final void main(String[] args) {}
}
