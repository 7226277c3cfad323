package net.rim.ippp.html.parser;

import java.io.IOException;
import java.io.Reader;

/*
 * Parser/tokenizer for HTML. This provides all logic for processing HTML
 * streams as well as reusable methods for reading tags. All the details for
 * processing specific HTML tag types are isolated into a derived class.
 */
public abstract class AbstractHtmlTokenizer {
  static final public char DASH_CHAR = '-';

  static final public int NO_STATE = -1;

  // Character class indices used with the rows of the transitions table
  static final public int OTHER_S = 0;

  static final public int WS = 1;

  static final public int LAN = 2;

  static final public int RAN = 3;

  static final public int BANG_S = 4;

  static final public int EQ_S = 5;

  static final public int SQUOTE_S = 6;

  static final public int DQUOTE_S = 7;

  static final public int QMARK_S = 8;

  static final public int DASH_S = 9;

  static final public int SLASH_S = 10;

  static final public int CHAR_CLASS_COUNT = 11;

  /**
   * @param i   the state change, stored in the upper 16 bits
   * @param j   the next state, stored in the lower bits
   *
   * @return    an integer with the argument values packed
   */
  public static int pack(int i, int j) {
    return (i << 16) | j;
  }

  /**
   * Constructor
   *
   * @param transitions    the table used in tokenizing
   * @param defaultStates  the default values of transitions table
   * @param initialState   the start state in parsing HTML
   */
  public AbstractHtmlTokenizer(int[][] transitions, int[] defaultStates, int initialState) {
    this.initialState = initialState;
    this.transitions = transitions;
    this.defaultStates = defaultStates;
  }

  /**
   * Processes the characters provided by a reader.
   *
   * @param reader  the reader from which the tokenizer will obtain characters
   *
   * @throws IOException         if an I/O error occurs
   * @throws TranscodeException  if an error occurs in the specialized
   *                             processing
   */
  public void tokenize(Reader reader) throws IOException, TranscodeException {
    int state = NO_STATE; // state to transition to
    int stateMachineIndex = 0;
    int tmpSMI = 0;
    currentState = initialState;
    bufferPos = 0; // current index into buffer
    bufferLimit = 0; // number of characters actually read into the
    // buffer
    for (;;) {
      if (bufferPos >= bufferLimit) {
        bufferLimit = reader.read(buffer, 0, SIZE);
        bufferPos = 0;
        if (bufferLimit < 0) {
          onStateEnd(currentState, reader);
          return;
        }
      }
      while (bufferPos < bufferLimit) {
        char ch = buffer[bufferPos++];
        int[] arrayRef = transitions[currentState];
        switch (ch) {
          case ' ' :
          case '\t' :
          case '\n' :
          case '\f' :
          case '\r' :
            state = arrayRef[WS];
            break;
          case '<' :
            state = arrayRef[LAN];
            break;
          case '>' :
            state = arrayRef[RAN];
            break;
          case '/' :
            state = arrayRef[SLASH_S];
            break;
          case '"' :
            state = arrayRef[DQUOTE_S];
            break;
          case '\'' :
            state = arrayRef[SQUOTE_S];
            break;
          case '=' :
            state = arrayRef[EQ_S];
            break;
          case '!' :
            state = arrayRef[BANG_S];
            break;
          case '-' :
            state = arrayRef[DASH_S];
            break;
          case '?' :
            state = arrayRef[QMARK_S];
            break;
          default :
            state = -1;
            break;
        }
        if (state == -1) {
          state = defaultStates[currentState];
        }
        currentState =
          nextState(ch, currentState, (state & 0xff), (state >> 16), reader);
      }
    }
  }

  /**
   * Called for every character processed by the tokenizer.
   *
   * @param ch                the character read
   * @param currentState      current state in tokenizing
   * @param nextState         next state in tokenizing
   * @param stateChange       type of state change occurred
   * @param reader            the reader from which the tokenizer will obtain
   *                          characters
   * @return                  the state to continue with
   * @throws IOException      due to IOExceptions
   * @throws TranscodeException  if an error occurs in the specialized
   *                             processing
   */
  abstract public int nextState(
    char ch,
    int currentState,
    int nextState,
    int stateChange,
    Reader reader)
    throws IOException, TranscodeException;

  /*
   * Callback method called when the reader is exhausted, with the state
   * reached at that point.
   *
   * @param state        the current state
   * @param reader       the reader from which the tokenizer will obtain
   *                     characters
   * @throws IOException  due to IOExceptions
   */
  abstract public void onStateEnd(int state, Reader reader) throws IOException;

  /**
   * @return            Object, the result of parse
   */
  abstract public Object getResult();

  /*
   * Skips characters until the provided string is found. Matching is done
   * in a case-insensitive manner.
   * 
   * @param reader       the reader from which the tokenizer will obtain
   *                     characters
   * @param chars        an array of characters
   */
  public void skipUntilChars(Reader reader, char[] chars) throws IOException {
    int length = chars.length;
    int matchCount = 0;
    while (true) {
      if (matchCount >= length) {
        return;
      }
      if (bufferPos >= bufferLimit) {
        bufferLimit = reader.read(buffer, 0, SIZE);
        bufferPos = 0;
        if (bufferLimit < 0) {
          return;
        }
      }
      if (Character.toLowerCase(buffer[bufferPos++]) == chars[matchCount]) {
        matchCount++;
      } else {
        matchCount = 0;
      }
    }
  }

  /*
   * Reads and returns all text up until, but not including, the provided
   * end tag. The end tag is expected to include the delimiting '/' characters.
   *
   * @param reader       the reader from which the tokenizer will obtain
   *                     characters
   * @param tag          String containing the tag to match
   * @param collapseWS   boolean which states whether or not to collapse 
   *                     whitespace
   */
  public char[] readUntilTag(Reader reader, String tag, boolean collapseWS)
    throws IOException {
    char[] tagChars = tag.toCharArray();
    TextBuffer tb = new TextBuffer();
    int tag_i = 0;
    char tagChar = '\u0000';
    char tmp = '\u0000';
    int tb_i_saved = 0;
    char[] tmpBuffer = null;
    int tagLength = tagChars.length;
    while (true) {
      // Have we found tag yet?
      if (tag_i >= tagLength) {
        break;
      }
      // Don't have tag, so try to read more chars...
      if (bufferPos >= bufferLimit) {
        bufferLimit = reader.read(buffer, 0, SIZE);
        bufferPos = 0;
        if (bufferLimit < 0) {
          return null;
        }
      }

      tagChar = buffer[bufferPos++];
      if (collapseWS
        && (tagChar == ' '
          || tagChar == '\n'
          || tagChar == '\u200b'
          || tagChar == '\t'
          || tagChar == '\r'
          || tagChar == '\f')) {
        // For collapsed whitespace, add a single space
        if (tb.getLength() <= 0 || tb.charAt(tb.getLength() - 1) != ' ') {
          tb.append(' ');
        }
      } else {
        tb.append(tagChar);
      }
      tmp = Character.toLowerCase(tagChar);
      if (tmp == tagChars[tag_i]) {
        tag_i++;
      } else if (
        tag_i + 1 == tagLength
          && (tmp == ' '
            || tmp == '\n'
            || tmp == '\u200b'
            || tmp == '\t'
            || tmp == '\r'
            || tmp == '\f')) {
        // Handle something like: </blah </blah>
        // Do nothing
      } else {
        tag_i = 0;
        tb_i_saved = tb.getLength();
      }
    }
    int unformattedCharLength = bufferLimit - bufferPos;
    int totalLength = unformattedCharLength + tagChars.length;
    tmpBuffer = new char[Math.max(totalLength, SIZE)];
    System.arraycopy(tagChars, 0, tmpBuffer, 0, tagChars.length);
    System.arraycopy(
      buffer,
      bufferPos,
      tmpBuffer,
      tagChars.length,
      unformattedCharLength);
    buffer = tmpBuffer;
    bufferPos = 0;
    bufferLimit = totalLength;
    tb.setLength(tb_i_saved);
    tb.trimToSize();
    return tb.getChars();
  }

  /*
   * Reads the contents of a <script></script> tag and returns an array of 
   * characters containing the contents
   *
   * @param reader       the reader from which the tokenizer will obtain
   *                     characters
   */
  public char[] readScriptContent(Reader reader) throws IOException {
    char[] tagChars = "</script>".toCharArray();
    TextBuffer tb = new TextBuffer();
    int tag_i = 0;
    char tagChar = '\u0000';
    char tmp = '\u0000';
    int tb_i_saved = 0;
    char[] tmpBuffer = null;
    int tagLength = tagChars.length;
    int withinCommentStateArrayIndex = 0;

    while (true) {
      // Have we found tag yet?
      if (tag_i >= tagLength) {
        break;
      }
      // Don't have tag, so try to read more chars...
      if (bufferPos >= bufferLimit) {
        bufferLimit = reader.read(buffer, 0, SIZE);
        bufferPos = 0;
        if (bufferLimit < 0) {
          return new char[0];
        }
      }

      tagChar = buffer[bufferPos++];
      tb.append(tagChar);

      tmp = Character.toLowerCase(tagChar);
      switch (withinCommentStateArrayIndex) {
        case 0 : // scan for a less-than character
          switch (tmp) {
            case '<' :
              withinCommentStateArrayIndex = 1;
              break;
            default :
              // No state change.
          }
          break;
        case 1 : // a `<' has been scanned; scan for the exclamation mark of
          // a comment start -- i.e., `<!'.
          switch (tmp) {
            case '!' :
              withinCommentStateArrayIndex = 2;
              break;
            default :
              withinCommentStateArrayIndex = 0;
              break;
          }
          break;
        case 2 : // `<!' has been scanned; scan for the first dash of a
          // comment start -- i.e., `<!-'.
          switch (tmp) {
            case DASH_CHAR :
              withinCommentStateArrayIndex = 3;
              break;
            default :
              withinCommentStateArrayIndex = 0;
              break;
          }
          break;
        case 3 : // `<!-' has been scanned; scan for the second dash of a
          // comment start -- i.e., `<!--'.
          switch (tmp) {
            case DASH_CHAR :
              withinCommentStateArrayIndex = 4;
              break;
            default :
              withinCommentStateArrayIndex = 0;
              break;
          }
          break;
        case 4 : // in the comment; scan for a dash that is possibly the
          // first character of a comment end -- i.e., `-->'.
          switch (tmp) {
            case DASH_CHAR :
              withinCommentStateArrayIndex = 5;
              break;
            default :
              withinCommentStateArrayIndex = 4;
              break;
          }
          break;
        case 5 : // in the comment after one dash; scan for the second dash
          // of a comment end -- i.e., `-->'.
          switch (tmp) {
            case DASH_CHAR :
              withinCommentStateArrayIndex = 6;
              break;
            default :
              withinCommentStateArrayIndex = 4;
              break;
          }
          break;
        case 6 : // in the comment after two dashes; scan for the
          // greater-than character ending the comment -- i.e., `-->'.
          switch (tmp) {
            case DASH_CHAR :
              // No state change.
              break;
            case '>' :
              withinCommentStateArrayIndex = 0;
              break;
            default :
              withinCommentStateArrayIndex = 4;
          }
          break;
      }
      if ((withinCommentStateArrayIndex == 0
        || (tag_i == 0 && withinCommentStateArrayIndex == 1))
        && tmp == tagChars[tag_i]) {
        tag_i++;
      } else {
        tag_i = 0;
        tb_i_saved = tb.getLength();
      }
    }
    int unformattedCharLength = bufferLimit - bufferPos;
    int totalLength = unformattedCharLength + tagChars.length;
    tmpBuffer = new char[Math.max(totalLength, SIZE)];
    System.arraycopy(tagChars, 0, tmpBuffer, 0, tagChars.length);
    System.arraycopy(
      buffer,
      bufferPos,
      tmpBuffer,
      tagChars.length,
      unformattedCharLength);
    buffer = tmpBuffer;
    bufferPos = 0;
    bufferLimit = totalLength;
    tb.setLength(tb_i_saved);
    tb.trimToSize();
    return tb.getChars();
  }

  // Buffer to read in characters. Larger is more efficient, but this takes up
  // memory.
  final private static int SIZE = 100;
  private char[] buffer = new char[SIZE];
  private int bufferPos;
  private int bufferLimit;
  private int currentState;
  private int initialState;
  private int[][] transitions;
  private int[] defaultStates;

}
