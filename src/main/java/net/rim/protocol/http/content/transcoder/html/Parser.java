package net.rim.protocol.http.content.transcoder.html;

import java.io.IOException;
import java.io.Reader;

/**
 * Table-driven parser. Each state table row is indexed by a C_ character class, and characters
 * outside those classes use the current state's entry in the default table. Subclasses handle each
 * step in process and may call the read helpers below, which share one input buffer with parse.
 */
public abstract class Parser {
   public static final int DEFAULT_MAPPING_INDEX = -1;
   public static final char RANGE_SEPARATOR      = '-';

   public static final int C_DEFAULT             = 0;
   public static final int C_WHITE_SPACE         = 1;
   public static final int C_LESS_THAN           = 2;
   public static final int C_GREATER_THAN        = 3;
   public static final int C_EXCLAMATION         = 4;
   public static final int C_EQUALS              = 5;
   public static final int C_SINGLE_QUOTE        = 6;
   public static final int C_DOUBLE_QUOTE        = 7;
   public static final int C_QUESTION_MARK       = 8;
   public static final int C_DASH                = 9;
   public static final int C_FORWARD_SLASH       = 10;

   /**
    * One more than the highest C_ index, so each state table row needs at least this many entries.
    */
   public static final int MAX_STATE_INPUTS      = 11;

   private int[][]         _stateTable;
   private int[]           _defaultStateTable;
   private int             _initialState;

   private int             _currentState;
   /**
    * Shared by parse and the read helpers. It holds 100 characters because every refill reads up
    * to 100.
    */
   private char[]          _characters           = new char[100];
   private int             _offset;
   private int             _length;

   public Parser(int[][] stateTable, int[] defaultStateTable, int initialState) {
      _initialState = initialState;
      _stateTable = stateTable;
      _defaultStateTable = defaultStateTable;
   }

   /**
    * Packs the next state into the upper 16 bits and the action into the lower bits. Parse keeps
    * only the low 8 bits of the action, so actions must stay within 0 to 255. Example: state 3
    * with action 5 gives 0x30005.
    */
   protected static int createActionStateInt(int state, int action) {
      return state << 16 | action;
   }

   /**
    * Resets the state and the buffer, then feeds every character through the tables until the
    * reader returns -1. Finally it calls processEOF with the last state.
    */
   public void parse(Reader in) throws IOException, IncorrectEncodingException {
      _currentState = _initialState;
      _offset = 0;
      _length = 0;

      while (true) {
         if (_offset >= _length) {
            _length = in.read(_characters, 0, 100);
            _offset = 0;
            if (_length < 0) {
               break;
            }
         }

         // The fields are checked again on every pass because process may call a read helper,
         // which moves _offset or swaps in a new buffer.
         while (_offset < _length) {
            char character = _characters[_offset++];
            int[] stateEntry = _stateTable[_currentState];
            int actionState;

            switch (character) {
            // white space characters
            case 9: // '\t'
            case 10: // '\n'
            case 12: // '\f'
            case 13: // '\r'
            case 32: // ' '
               actionState = stateEntry[C_WHITE_SPACE];
               break;
            case '<':
               actionState = stateEntry[C_LESS_THAN];
               break;
            case '>':
               actionState = stateEntry[C_GREATER_THAN];
               break;
            case '!':
               actionState = stateEntry[C_EXCLAMATION];
               break;
            case '=':
               actionState = stateEntry[C_EQUALS];
               break;
            case '\'':
               actionState = stateEntry[C_SINGLE_QUOTE];
               break;
            case '\"':
               actionState = stateEntry[C_DOUBLE_QUOTE];
               break;
            case '?':
               actionState = stateEntry[C_QUESTION_MARK];
               break;
            case '-':
               actionState = stateEntry[C_DASH];
               break;
            case '/':
               actionState = stateEntry[C_FORWARD_SLASH];
               break;
            default:
               // Use the default entry when no mapping entry is found in the table.
               actionState = DEFAULT_MAPPING_INDEX;
               break;
            }

            // A row entry of -1 also falls through to the default table, so a packed table value
            // must never equal -1.
            if (actionState == DEFAULT_MAPPING_INDEX) {
               actionState = _defaultStateTable[_currentState];
            }

            int action = actionState & 0xff;
            int nextState = actionState >> 16;
            // The state returned by process wins over nextState, so a subclass can redirect the
            // machine.
            _currentState = process(character, _currentState, action, nextState, in);
         }
      }

      processEOF(_currentState, in);
   }

   protected abstract int process(char character, int currentState, int action, int nextState, Reader in)
      throws IOException, IncorrectEncodingException;

   /**
    * Performs processing when the End Of Stream has been reached.
    * 
    * @param currentState
    *           the parser state at the end of the stream.
    * @param in
    *           the Reader for the content being read.
    */
   protected abstract void processEOF(int currentState, Reader in) throws IOException;

   /**
    * Returns the result of parsing.
    */
   public abstract Object getResult();

   /**
    * Reads and discards characters until the given lower-case pattern has been consumed or the stream ends.
    */
   public void consumePastPattern(Reader in, char[] pattern) throws IOException {
      // Pattern characters must be lower-case because input is lowered before comparison. If the
      // stream ends first, it returns with _length negative and the pattern unmatched.
      int pointer = 0;
      final int length = pattern.length;
      while (pointer < length) {
         if (_offset >= _length) {
            _length = in.read(_characters, 0, 100);
            _offset = 0;
            if (_length < 0) {
               break;
            }
         }
         char character = _characters[_offset++];
         if (Character.toLowerCase(character) == pattern[pointer]) {
            pointer++;
         } else {
            pointer = restartPointer(pattern, pointer, Character.toLowerCase(character));
         }
      }
   }

   /**
    * Returns the length of the longest pattern prefix that ends with the given character, after
    * the first pointer pattern characters have been matched and the character did not continue them.
    */
   private static int restartPointer(char[] pat, int pointer, char character) {
      for (int k = pointer; k > 0; k--) {
         if (pat[k - 1] != character) {
            continue;
         }
         boolean same = true;
         for (int i = 0; i < k - 1; i++) {
            if (pat[i] != pat[pointer - k + 1 + i]) {
               same = false;
               break;
            }
         }
         if (same) {
            return k;
         }
      }
      return 0;
   }

   /**
    * Reads text up to the given lower-case pattern and returns it trimmed, or null if the stream ends first. The
    * pattern is put back so it is read again.
    */
   public char[] readLiteralTextToPattern(Reader in, String pattern, boolean processWhitespace) throws IOException {
      char[] pat = pattern.toCharArray();

      CharArrayHelper arrayHelper = new CharArrayHelper();

      // lowestlength is the text length up to the last mismatch. Cutting back to it drops the
      // matched pattern and keeps everything before it.
      int pointer = 0, length = pat.length, lowestlength = 0;

      while (pointer < length) {
         if (_offset >= _length) {
            _length = in.read(_characters, 0, 100);
            _offset = 0;
            if (_length < 0) {
               return null;
            }
         }
         char character = _characters[_offset++];

         // With processWhitespace, each run of whitespace is kept as a single space. Pattern
         // matching below still uses the raw character.
         if (processWhitespace && (character == ' ' || character == '\n' || character == '\t' || character == '\r' || character == '\f')) {
            // handle consecutive whitespaces
            if (lowestlength > 0) {
               switch (arrayHelper.charAt(lowestlength - 1)) {
               case ' ':
               case '\n':
               case '\t':
               case '\r':
               case '\f':
                  break;
               default:
                  arrayHelper.append(' ');
               }
            } else {
               arrayHelper.append(' ');
            }
         } else // straight port
         {
            arrayHelper.append(character);
         }
         if (Character.toLowerCase(character) == pat[pointer]) {
            pointer++;
         } else {
            pointer = restartPointer(pat, pointer, Character.toLowerCase(character));
            lowestlength = arrayHelper.getLength() - pointer;
         }
      }

      // fill the extra pattern back into the reader
      int trailingChars = _length - _offset;
      // Builds a buffer holding the pattern followed by the unread characters, so the next read
      // starts at the pattern. The lower-case pattern is what gets put back, not the original
      // casing.
      int totalChars = trailingChars + pat.length;
      // The buffer never drops below 100 because later refills read 100 characters into it.
      // Example: 9 pattern characters plus 40 unread gives 49 in a 100-slot buffer, while 9 plus
      // 95 gives 104.
      char[] newCharacters = new char[Math.max(totalChars, 100)];
      System.arraycopy(pat, 0, newCharacters, 0, pat.length);
      System.arraycopy(_characters, _offset, newCharacters, pat.length, trailingChars);
      _characters = newCharacters;
      _offset = 0;
      _length = totalChars;

      arrayHelper.setLength(lowestlength);
      arrayHelper.trim();
      return arrayHelper.getContents();
   }

   /**
    * Reads and returns script contents up to the script end tag (</script>), skipping end tags that appear inside
    * strings or comments. Returns an empty array if the stream ends before the end tag.
    */
   public char[] readScript(Reader in) throws IOException {
      // Input is lowered before comparison, so the end tag matches in any case.
      final char[] pat = "</script>".toCharArray();

      CharArrayHelper arrayHelper = new CharArrayHelper();

      final int length = pat.length;
      int pointer = 0;
      int lowestlength = 0;

      // the state of the parser as we are trying to find the end tag
      // It is not the same as our parsing state.
      int mode = 0;
      // Tracks script syntax so that an end tag inside a string or a block comment is not taken as
      // the end.
      final int normal = 0;
      final int maybeEndingSlash = 1;
      final int inLineComment = 2;
      final int inComment = 3;
      final int maybeEndingComment = 4;
      final int inSingleQuotedString = 5;
      final int inSingleQuotedStringBackslash = 6;
      final int inDoubleQuotedString = 7;
      final int inDoubleQuotedStringBackslash = 8;
      // These modes follow "<", "<!" and "<!-". A full "<!--" is then treated like a line comment
      // until the next line break.
      final int maybeInternalScript1 = 9;
      final int maybeInternalScript2 = 10;
      final int maybeInternalScript3 = 11;

      charloop: while (pointer < length) {
         if (_offset >= _length) {
            _length = in.read(_characters, 0, 100);
            _offset = 0;
            if (_length < 0) {
               // EOF from the source
               // we've always been eliminating false matches, so
               // we cannot have found a match
               return new char[] {};
            }
         }
         char character = _characters[_offset++];
         arrayHelper.append(character);
         char loweredCharacter = Character.toLowerCase(character);

         switch (mode) {
         case normal:
            switch (loweredCharacter) {
            case '/':
               mode = maybeEndingSlash;
               break;
            case '"':
               mode = inDoubleQuotedString;
               break;
            case '\'':
               mode = inSingleQuotedString;
               break;
            case '<':
               mode = maybeInternalScript1;
               break;
            }
            break;
         case maybeEndingSlash:
            switch (loweredCharacter) {
            case '/':
               mode = inLineComment;
               break;
            case '*':
               mode = inComment;
               break;
            default:
               mode = normal;
            }
            break;
         case inLineComment:
            switch (loweredCharacter) {
            case '\n':
            case '\r':
               mode = normal;
               break;
            }
            break;
         case maybeEndingComment:
            switch (loweredCharacter) {
            case '/':
               mode = normal;
               break;
            case '*':
               break;
            default:
               mode = inComment;
            }
            break;
         case inComment:
            switch (loweredCharacter) {
            case '*':
               mode = maybeEndingComment;
               break;
            }
            break;
         case inDoubleQuotedString:
            switch (loweredCharacter) {
            case '\\':
               mode = inDoubleQuotedStringBackslash;
               break;
            case '"':
               mode = normal;
               break;
            }
            break;
         case inDoubleQuotedStringBackslash:
            mode = inDoubleQuotedString;
            break;
         case inSingleQuotedString:
            switch (loweredCharacter) {
            case '\\':
               mode = inSingleQuotedStringBackslash;
               break;
            case '\'':
               mode = normal;
               break;
            }
            break;
         case inSingleQuotedStringBackslash:
            mode = inSingleQuotedString;
            break;
         case maybeInternalScript1:
            switch (loweredCharacter) {
            case '!':
               mode = maybeInternalScript2;
               break;
            default:
               mode = normal;
               break;
            }
            break;
         case maybeInternalScript2:
            switch (loweredCharacter) {
            case '-':
               mode = maybeInternalScript3;
               break;
            default:
               mode = normal;
               break;
            }
            break;
         case maybeInternalScript3:
            switch (loweredCharacter) {
            case '-':
               mode = inLineComment;
               break;
            default:
               mode = normal;
               break;
            }
            break;
         }

         if (mode == normal || mode == inLineComment || mode == maybeInternalScript1) {
            if (loweredCharacter == pat[pointer]) {
               // a character from the normal part of the script
               pointer++;
               continue charloop;
            }
         }

         // the character isn't in the set of characters which
         // could represent the start of the script

         pointer = 0;
         lowestlength = arrayHelper.getLength();
         if (loweredCharacter == pat[0] && (mode == normal || mode == inLineComment || mode == maybeInternalScript1)) {
            // the character may start the end tag again
            if (mode == normal) {
               mode = maybeInternalScript1;
            }
            pointer = 1;
            lowestlength--;
         }
      }

      // fill the extra pattern back into the reader
      int trailingChars = _length - _offset;
      // Same put-back as in readLiteralTextToPattern, so the end tag is read again by the caller.
      int totalChars = trailingChars + pat.length;
      char[] newCharacters = new char[Math.max(totalChars, 100)];
      System.arraycopy(pat, 0, newCharacters, 0, pat.length);
      System.arraycopy(_characters, _offset, newCharacters, pat.length, trailingChars);
      _characters = newCharacters;
      _offset = 0;
      _length = totalChars;

      // remove the end tag and preceding characters from what we return
      arrayHelper.setLength(lowestlength);
      arrayHelper.trim();

      return arrayHelper.getContents();
   }
}
