/*
 * Splits a character stream into tokens according to per-character flags that callers set for
 * break, single, whitespace and quote characters. nextToken reads with one character of pushback
 * kept in peeked and can lowercase characters below 256. It collapses a whitespace run into one
 * token or skips it, and it returns quoted text without its quotes. skipComment throws away the
 * pushback slot, while peekChar only reports it.
 */
package net.rim.ippp.wml.transcode;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;

public final class WmlTokenizer  {

  private static final int TOKEN_BREAK     =  1;
  private static final int TOKEN_SINGLE    =  2;
  private static final int WHITESPACE      =  4;
  private static final int DOUBLE_QUOTE    =  8;
  private static final int SINGLE_QUOTE    = 16;

  private static int[] identityTable = new int[256];
  private static int[] lowerCaseTable = new int[256];

  static {
    for (int i = 0; i < 256; i++) {
      identityTable[i] = i;
      lowerCaseTable[i] = Character.toLowerCase((char)i);
    }
  }


  public WmlTokenizer(InputStreamReader reader) {
    this.reader    = reader;
    charTable = identityTable;
  }

  public int peekChar() {
    return peeked;
  }


  public void addBreakChars(String str) {
    byte[] bytes = str.getBytes();
    for (int i = 0; i < bytes.length; i++) {
      charFlags[ bytes[i] ] |= TOKEN_BREAK;
    }
  }

  public void addSingleChars(String str) {
    byte[] bytes = str.getBytes();
    for (int i = 0; i < bytes.length; i++) {
      charFlags[ bytes[i] ] |= TOKEN_SINGLE;
    }
  }

  public void addQuoteChars(String str) {
    byte[] bytes = str.getBytes();
    for (int i = 0; i < bytes.length; i++) {
      if (bytes[i] == '\"') {
        charFlags[ bytes[i] ] |= DOUBLE_QUOTE;
      } else {
        charFlags[ bytes[i] ] |= SINGLE_QUOTE;
      }
    }
  }

  public void removeQuoteChars(String str) {
    byte[] bytes = str.getBytes();
    for (int i = 0; i < bytes.length; i++) {
      if (bytes[i] == '\"') {
        charFlags[ bytes[i] ] &= ~DOUBLE_QUOTE;
      } else {
        charFlags[ bytes[i] ] &= ~SINGLE_QUOTE;
      }
    }
  }

  public void addWhitespaceChars(String str) {
    byte[] bytes = str.getBytes();
    for (int i = 0; i < bytes.length; i++) {
      charFlags[ bytes[i] ] |= TOKEN_BREAK | WHITESPACE;
    }
    // A whitespace run is returned as the first character of the last string added, so " \t\n\r"
    // gives a space.
    whitespaceToken = new String(bytes, 0, 1);
  }

  public void removeWhitespaceChars(String str) {
    byte[] bytes = str.getBytes();
    for (int i = 0; i < bytes.length; i++) {
      charFlags[ bytes[i] ] &= ~(TOKEN_BREAK | WHITESPACE);
    }
  }

  public void setSkipTokens(boolean skip_tokens) {
    skipTokens = skip_tokens;
  }


  public void setLowerCase(boolean lowerCase) {
    charTable = (lowerCase ? lowerCaseTable : identityTable);
  }


  /**
   * Reads straight from the reader, ignoring any pushed-back character, until two dashes, any
   * further dashes, then '>'; a-->b stops after '>' with b unread, and EOF first throws
   * EOFException.
   */
  public void skipComment() throws IOException {
    while (true) {
      int i = reader.read();
      if (i == -1) {
        throw new EOFException();
      } else if ((char)i == '-') {
        i = reader.read();
        if (i == -1) {
          throw new EOFException();
        } else if ((char)i == '-') {
          while (true) {
            i = reader.read();
            if (i == -1) {
              throw new EOFException();
            } else if ((char)i != '-') {
              break;
            }
          }
          if ((char)i == '>') {
            peeked = -1;
            break;
          }
        }
      }
    }
  }


  public String nextToken(boolean create_quoted) throws IOException  {

    int i, flags, index = 0;

    while (true) {

      i = (peeked >= 0 ? peeked : reader.read());

      if (i == -1) {
        throw new EOFException();
      } else if (i < 256) {
        i = charTable[i];
      }
      peeked = -1;

      try {
        // When full, the buffer doubles (32 to 64) and keeps the earlier characters.
        buffer[index] = (char)i;
      } catch (ArrayIndexOutOfBoundsException e) {
        char[] new_buffer = new char[buffer.length * 2];
        System.arraycopy(buffer, 0, new_buffer, 0, buffer.length);
        (new_buffer)[index] = (char)i;
        buffer = new_buffer;
      }
      index++;

      // Characters above 255 take the flags of 'a'.
      flags = charFlags['a'];
      if (i < 256) {
        flags = charFlags[i];
      }

      if (flags == 0) {

        continue;

      } else if ((flags & TOKEN_BREAK) != 0 && index > 1) {

        peeked = i;
        index--;

      } else if ((flags & TOKEN_SINGLE) != 0) {

        // Allow token to contain only this character

      } else if ((flags & WHITESPACE) != 0) {

        // The run is consumed and the first character after it, or -1 at end, is pushed back.
        // Whitespace only gets here as a token's first character, because addWhitespaceChars also
        // marks it as a break.
        while ((i = reader.read()) > -1 && i < 256 && (charFlags[i] & WHITESPACE) != 0) {
          // Just read past whitespace
        }

        peeked = i;

        if (skipTokens) {
          index = 0;
          continue;
        } else {
          return whitespaceToken;
        }

      } else if (!create_quoted || (flags & (DOUBLE_QUOTE | SINGLE_QUOTE)) == 0) {

        continue;

      } else {

        int quote_flag = (flags & DOUBLE_QUOTE) != 0 ? DOUBLE_QUOTE : SINGLE_QUOTE;

        // The opening quote is discarded and characters up to the same kind of quote are collected
        // without CR or LF, with index-- removing the closing quote, so "a LF b" gives ab; EOF
        // inside the quotes throws.
        index = 0;
        do {
          if ((i = reader.read()) == -1) {
            throw new EOFException();
          } else if (i != '\n' && i != '\r') {
            try {
              buffer[index] = (char)i;
            } catch (ArrayIndexOutOfBoundsException e) {
              char[] new_buffer = new char[buffer.length * 2];
              System.arraycopy(buffer, 0, new_buffer, 0, buffer.length);
              (new_buffer)[index] = (char)i;
              buffer = new_buffer;
            }
            index++;
          }
        } while (i > 255 || ((charFlags[i] & quote_flag) == 0));
        index--;

      }

      break;
    }
    return new String(buffer, 0, index);
  }

  private InputStreamReader reader;
  /**
   * -1 means empty; any other value is returned before the reader is read again.
   */
  private int                peeked = -1;

  private char[]      buffer = new char[32];
  private int[]      charTable;
  private byte[]   charFlags = new byte[256];

  private boolean  skipTokens;
  private String whitespaceToken = " ";

}
