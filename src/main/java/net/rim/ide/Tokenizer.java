/*
 * Turns characters from a CleanupReader into integer-coded tokens for breakpoint syntax, keeping
 * the text of the last token for toString and appendToken. nextToken returns -1 at end of input, 1
 * for a run of digits, 0 for an identifier (which may contain dots), 101 plus the table index for
 * a keyword, and 2 to 10 for single characters. One character of lookahead sits in a putback slot,
 * so the character that ended a number or identifier is the first one read by the next call.
 */
package net.rim.ide;

import java.io.IOException;

/**
 * Tokenizer for use in scanning the Java breakpoint syntax.
 *
 */
class Tokenizer implements Tokens {
  private CleanupReader   _reader;
  private String          _token;
  private int             _tokval;
  /**
   * Order matters: each keyword's code is 101 plus its index, so isModifier covers static through
   * private (101 to 111) and isMethodOnly covers break through while (119 to 135).
   */
  private static final String[] KEYWORDS = {
    "static",
    "abstract",
    "final",
    "native",
    "synchronized",
    "transient",
    "volatile",
    "public",
    "protected",
    "strictfp",
    "private",
    "extends",
    "implements",
    "throws",
    "import",
    "class",
    "interface",
    "package",
    "break",
    "case",
    "catch",
    "continue",
    "default",
    "do",
    "else",
    "finally",
    "for",
    "goto",
    "if",
    "instanceof",
    "return",
    "switch",
    "throw",
    "try",
    "while",
    "new"
  };

  private boolean _havePutback;
  private int     _putback;

  Tokenizer(CleanupReader reader) {
    _reader = reader;
  }

  private void putback(int c) {
    _putback = c;
    _havePutback = true;
  }

  int nextToken() throws IOException {
    StringBuffer result = new StringBuffer();

    while (true) {
      /* Skip whitespace: */
      int val;
      if (_havePutback) {
        val = _putback;
        _havePutback = false;
      } else {
        val = _reader.read();
      }
      if (val == -1) {
        _tokval = -1;
        break;
      }
      char c = (char)val;
      // Only the space character is skipped; a tab or newline becomes a single-character token
      // with code 2.
      if (c == ' ') {
        continue;
      }

      if (Character.isDigit(c)) {
        do {
          result.append(c);
          val = _reader.read();
          // At end of input read returns -1, which casts to a non-digit char and ends the run;
          // that -1 is put back so the next call reports end of input.
          c = (char)val;
        } while (Character.isDigit(c));
        putback(val);
        _token = result.toString();
        _tokval = 1;
      } else if (val != -1 && Character.isJavaIdentifierStart(c)) {
        do {
          result.append(c);
          val = _reader.read();
          c = (char)val;
        } while (val != -1 && (Character.isJavaIdentifierPart(c) || c == '.'));

        putback(val);
        _token = result.toString();
        _tokval = 0;

        /* Check for keywords: */
        for (int i = 0; i < KEYWORDS.length; i++) {
          if (_token.equals(KEYWORDS[i])) {
            _tokval = 101 + i;
          }
        }
        break;
      } else {
        result.append(c);
        _token  = result.toString();

        /* Check for single characters: */
        switch (c) {
          // Any character not listed, such as a dot or a tab, falls to the catch-all code 2.
          case ',': _tokval = 10; break;
          case '=': _tokval = 8; break;
          case '(': _tokval = 4; break;
          case ')': _tokval = 5; break;
          case '{': _tokval = 6; break;
          case '}': _tokval = 7; break;
          case ';': _tokval = 3; break;
          default:  _tokval = 2; break;
        }
      }
      break;
    }
    return _tokval;
  }

  static boolean isModifier(int token) {
    return token >= 101 && token <= 111;
  }

  static boolean isChar(int token) {
    return token >= 2 && token <= 10;
  }

  static boolean isMethodOnly(int token) {
    return token >= 119 && token <= 135;
  }

  public String toString() {
    return _token;
  }

  void appendToken(StringBuffer buffer) {
    // Example: the tokens a, a comma and b build "a, b"; a single-character token gets no leading
    // space, but the token after it does.
    if ((buffer.length() != 0) && !(isChar(_tokval))) {
      buffer.append(" ");
    }
    buffer.append(_token);
  }
  
  int getLine() {
    return _reader.getLine();
  }
  
  /**
   * Maps keyword codes 101 to 111 to modifier values; strictfp and any other token give 0.
   */
  int toModifier(int token) {
    switch (token) {
      case 101: return 4;
      case 102: return 8;
      case 103: return 16;
      case 104: return 32;
      case 105: return 64;
      case 106: return 128;
      case 107: return 256;
      case 108: return 1;
      case 109: return 2;
      case 110: return 0; // strictfp
      case 111: return 3;
      default: return 0;
    }
  }
}
