package torbeto.mirrim.gateway;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * Adapter that transforms text lines to/from binary streams through a TextCodec. 
 */
public class CodecAdapter {

  private final TextCodec codec;

  /**
   * Create a codec adapter.
   *
   * @param codec  codec that converts text lines to binary data (protocol)
   */
  protected CodecAdapter(TextCodec codec) {
    // Not null-checked; a null codec fails on first use.
    this.codec = codec;
  }

  public void encodeText(String command, OutputStream os)
    throws IOException
  {
    try {
      codec.encode(command, os);
    } catch (IllegalArgumentException e) {
      throw e;
    } catch (NullPointerException e) {
      throw e;
    }
  }

  public void decodeText(InputStream is, StringBuffer sb)
    throws IOException
  {
    try {
      codec.decode(is, sb);
    } catch (IllegalArgumentException e) {
      throw e;
    } catch (NullPointerException e) {
      throw e;
    }
  }

  /**
   * Encode a command line to raw binary. The text after the second
   * token is dropped when it equals the text known for that code.
   *
   * @param command  Command line.
   * @param os OutputStream to write binary data
   * @exception IOException
   */

  public void encodeLine(String command, OutputStream os)
    throws IOException
  {
    StringTokenizer st;
    try {
      st = new StringTokenizer(command, " ");
    } catch (IllegalArgumentException e) {
      throw e;
    } catch (NullPointerException e) {
      throw e;
    }
    try {
      String[] args = new String[3];
      args[0] = st.nextToken();
      args[1] = st.nextToken();
      // Start of the text after the second token, assuming single spaces: "RESP 200 OK" gives
      // 4+3+2 = 9, so args[2] is "OK".
      int idx = args[0].length() + args[1].length() + 2;
      if (idx < command.length()) {
        args[2] = command.substring(idx).trim();
      } else {
        args[2] = "";
      }
      // Fewer than two tokens throws NoSuchElementException; a non-numeric second token throws
      // NumberFormatException.
      String version = StatusText.forCode(Integer.parseInt(args[1]));
      String compact;
      // The line shrinks to its first two tokens only when the known text equals args[2] exactly;
      // otherwise it is sent whole, trimmed.
      if (version == null || !(version.equals(args[2]))) {
        compact = command.trim();
      } else {
        compact = new StringBuffer(args[0]).append(' ').append(args[1]).toString();
      }
      codec.encode(compact, os);
      return;
    } catch (IndexOutOfBoundsException e) {
      throw e;
    }
  }

  /**
   * Decode a binary Message to a text command.
   * If the decoded line has only two tokens, the text known for the
   * code in the second token is appended.
   *
   * @param is InputStream of raw data to parse
   * @param sb StringBuffer to fill with incoming data
   * @exception IOException 
   */
  public void decodeLine(InputStream is, StringBuffer sb)
    throws IOException
  {
    StringTokenizer st;
    try {
      codec.decode(is, sb);
      String compact = sb.toString();
      st = new StringTokenizer(compact, " ");
	} catch (IllegalArgumentException e) {
	  throw e;
	} catch (NullPointerException e) {
	  throw e;
	}
	try {
      String[] args = new String[3];
      // Tokens come from all of sb, including any text it held before decode.
      args[0] = st.nextToken();
      args[1] = st.nextToken();
      if (st.hasMoreTokens()) {
        args[2] = st.nextToken();
      } else {
        // Known text is appended only when a third token is missing; a null from forCode appends
        // the literal "null".
        String version = StatusText.forCode(Integer.parseInt(args[1]));
		sb.append(' ');
		sb.append(version);
      }
    } catch (IndexOutOfBoundsException e) {
      throw e;
    }
  }
}
