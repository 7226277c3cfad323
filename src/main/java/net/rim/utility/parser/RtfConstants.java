package net.rim.utility.parser;

/** Token literal values. */
public interface RtfConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int LBRACE = 1;
  /** RegularExpression Id. */
  int RBRACE = 2;
  /** RegularExpression Id. */
  int SLASH = 3;
  /** RegularExpression Id. */
  int CRLF = 4;
  /** RegularExpression Id. */
  int NEWLINE = 5;
  /** RegularExpression Id. */
  int CARRIAGE_RETURN = 6;
  /** RegularExpression Id. */
  int CONTROL_SYMBOL = 7;
  /** RegularExpression Id. */
  int HEX_VALUE = 8;
  /** RegularExpression Id. */
  int UTF16_VALUE = 9;
  /** RegularExpression Id. */
  int DIGIT = 10;
  /** RegularExpression Id. */
  int HEX_DIGIT = 11;
  /** RegularExpression Id. */
  int ESCAPED_SLASH = 12;
  /** RegularExpression Id. */
  int ESCAPED_LBRACE = 13;
  /** RegularExpression Id. */
  int ESCAPED_RBRACE = 14;
  /** RegularExpression Id. */
  int TEXT = 16;
  /** RegularExpression Id. */
  int SPACE = 18;
  /** RegularExpression Id. */
  int CTRL_WORD_LETTER = 19;
  /** RegularExpression Id. */
  int CTRL_DIGIT_SEQ = 20;
  /** RegularExpression Id. */
  int MINUS = 21;
  /** RegularExpression Id. */
  int CONTROL_WORD_SPACE_DELIMITED = 22;
  /** RegularExpression Id. */
  int CONTROL_WORD = 23;
  /** RegularExpression Id. */
  int DELIMITER = 24;

  /** Lexical state. */
  int DEFAULT = 0;
  /** Lexical state. */
  int IN_TEXT = 1;
  /** Lexical state. */
  int IN_CTRL_WORD = 2;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\"{\"",
    "\"}\"",
    "\"\\\\\"",
    "\"\\r\\n\"",
    "\"\\n\"",
    "\"\\r\"",
    "<CONTROL_SYMBOL>",
    "<HEX_VALUE>",
    "<UTF16_VALUE>",
    "<DIGIT>",
    "<HEX_DIGIT>",
    "<ESCAPED_SLASH>",
    "<ESCAPED_LBRACE>",
    "<ESCAPED_RBRACE>",
    "<token of kind 15>",
    "<TEXT>",
    "<token of kind 17>",
    "\" \"",
    "<CTRL_WORD_LETTER>",
    "<CTRL_DIGIT_SEQ>",
    "\"-\"",
    "<CONTROL_WORD_SPACE_DELIMITED>",
    "<CONTROL_WORD>",
    "<DELIMITER>",
  };

}
