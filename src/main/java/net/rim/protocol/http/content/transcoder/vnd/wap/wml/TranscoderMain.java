package net.rim.protocol.http.content.transcoder.vnd.wap.wml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Main entry point for WML Transcoder.  This main method allows you to
 * Transcode WML source to WMLC.
 */
public class TranscoderMain
{
  /**
   * Entry point.  To use, you must specify the input and output file names,
   * and the number of iterations.
   *
   * @param   args The array of arugment strings
   */
  public static void main( String[] args )
  {
    // Arguments are the input path, or "-" for standard input, then the output path, then the
    // number of timed runs.
    try
    {
      String in = args[0];

      byte[] buffer;
      // Read input
      if( "-".equals( in ) )
      {
        // Standard input is read in 512-byte chunks until read returns -1 at end of stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream( 1024 );
        byte[] buffer0 = new byte[512];
        int x;
        // read source as byte array
        while( ( x = System.in.read( buffer0, 0, buffer0.length ) ) != -1 )
        {
          out.write( buffer0, 0, x );
        }
        buffer = out.toByteArray();
      }
      else
      {
        FileInputStream in0 = new FileInputStream( in );
        buffer = new byte[in0.available()];
        in0.read( buffer );
        in0.close();
      }

      // The input name is used only in the stats line.
      byte[] buffer2 = transcodeTimed( buffer, Integer.parseInt( args[2] ), false, in );
      // write output
      FileOutputStream out2 = new FileOutputStream( args[1] );
      out2.write( buffer2 );
      out2.close();
    }
    catch( Throwable e )
    {
      // Every failure, including a non-numeric count, prints just the input name and Failed, with
      // no stack trace.
      System.out.println( args[0] + "\tFailed" );
    }
  }
  
  /**
   * Transcode WML source to WMLC without timing
   *
   * @param   buffer The byte array contains the source WML 
   * @throws  IOException if errors occur
   * @return  byte array of WMLC
   */
  public static byte[] transcodeQuietly( byte[] buffer ) throws IOException
  {
    // One untimed pass follows the encoding pass, and no stats line is printed.
    return transcodeTimed(buffer, 1, true, null);
  }
  
  /**
   * Transcode WML source to WMLC.
   *
   * @param   buffer The byte array contains the source WML 
   * @param   count Number of Transcoding iterations for stats
   * @param   brief Indicate if the timing output is suppressed
   * @param   in The name of input file if applicable
   * @throws  IOException if errors occur
   * @return  byte array of WMLC
   */
  private static byte[] transcodeTimed( byte[] buffer, int count, boolean brief, String in ) throws IOException
  {
    ByteArrayOutputStream out = null;
    long millis = 0;
    String encoding = "UTF-8";
    // Some encoding can fail and need to be retried.  retries until a suceessful encoding 
    // is born or we give up.
    for( int retry = 0; retry < 3; retry++ )
    {
      out = new ByteArrayOutputStream( 1024 );
      InputStreamReader in2 = new InputStreamReader( new ByteArrayInputStream( buffer ), encoding );
      DataOutputStream out2 = new DataOutputStream( out );
      URL url = new URL( "http://nohost/" );
      try
      {
        // Only this pass uses true for the last argument, the one WmlTranscoder passes as
        // browserNeedsError.
        new WmlTranscoder2( in2, out2, url, encoding, false, true ).transcode();
      }
      catch( WmlEncodingException e )
      { 
        encoding = e.getEncoding();
        continue;
      }
      finally
      {
        out2.close();
        in2.close();
      }
      // Reached only when transcode returned normally.
      break;
    }

    // The returned bytes come from the last timed run. With count 0 they come from the encoding
    // pass and the printed average is NaN.
    for( int i = 0; i < count; i++ )
    {
      out = new ByteArrayOutputStream( 1024 );
      InputStreamReader in2 = new InputStreamReader( new ByteArrayInputStream( buffer ), encoding );
      DataOutputStream out2 = new DataOutputStream( out );
      URL url = new URL( "http://nohost/" );
      // Collecting first makes a collection inside the measured interval less likely.
      System.gc(); // precondition to measure
      long t0 = System.currentTimeMillis();
      new WmlTranscoder2( in2, out2, url, encoding, false, false ).transcode();
      long t1 = System.currentTimeMillis();
      millis += ( t1 - t0 );
      out2.flush();
      out2.close();
    }
    // stats
    if( !brief )
    {
      // Average per run, e.g. three runs totalling 45 ms print 15.0.
      System.out.println( "  " + in + "\tSucceed\t" + ( (double)millis / (double)count ) );
    }
    return out.toByteArray();
  }
}
