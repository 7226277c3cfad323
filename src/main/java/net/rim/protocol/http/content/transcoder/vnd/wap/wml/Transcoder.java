package net.rim.protocol.http.content.transcoder.vnd.wap.wml;

/**
 * Driver for transcoding WML.  
 */
public class Transcoder extends WmlTranscoder
{
  /**
   * Entry point.
   *
   * @param   args The array of arugment strings
   */
  public static void main( String[] args )
  {
    // Delegates so both main classes take the same three arguments.
    TranscoderMain.main( args );
  }
}
