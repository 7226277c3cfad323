/*
 * Splits WML input into logical tokens (tags, entity references and text blocks) by configuring
 * and driving a wrapped Tokenizer, and turns entity references into characters. The constructor
 * sets the reader's delimiters, single-character tokens, quote characters and whitespace
 * characters. nextToken then reads one raw token and builds a Tag by its first character: from the
 * reader for '<', from the decoded entity for '&', and from the token text otherwise. Each branch
 * also sets the reader's whitespace ignoring, so how the next token is read depends on the kind
 * just returned.
 */
package net.rim.protocol.http.content.transcoder.vnd.wap.wml;

import java.io.IOException;
import java.util.HashMap;

public final class WmlTokenizer
{
  /**
   * Shared by all instances and filled only by the static initializer below; decodeEntity only
   * reads it.
   */
  private static HashMap entities;

  /**
   * Named entity keys include the leading '&' and trailing ';', so a lookup must pass the whole
   * token text, and it is case-sensitive. "&half;" maps to the same character as "&frac12;".
   */
  static
  {
    entities = new HashMap();

    entities.put("&quot;", "\"");
    entities.put("&amp;", "&");
    entities.put("&apos;", "\'");

    entities.put("&lt;", "<");
    entities.put("&gt;", ">");
    entities.put("&nbsp;", "\u00A0");
    entities.put("&iexcl;", "\u00A1");
    entities.put("&cent;", "\u00A2");
    entities.put("&pound;", "\u00A3");
    entities.put("&curren;", "\u00A4");
    entities.put("&yen;", "\u00A5");
    entities.put("&brvbar;", "\u00A6");
    entities.put("&sect;", "\u00A7");
    entities.put("&uml;", "\u00A8");
    entities.put("&copy;", "\u00A9");
    entities.put("&ordf;", "\u00AA");
    entities.put("&laquo;", "\u00AB");
    entities.put("&not;", "\u00AC");
    entities.put("&shy;", "\u00AD");
    entities.put("&reg;", "\u00AE");
    entities.put("&macr;", "\u00AF");

    entities.put("&deg;", "\u00B0");
    entities.put("&plusmn;", "\u00B1");
    entities.put("&sup2;", "\u00B2");
    entities.put("&sup3;", "\u00B3");
    entities.put("&acute;", "\u00B4");
    entities.put("&micro;", "\u00B5");
    entities.put("&para;", "\u00B6");
    entities.put("&middot;", "\u00B7");
    entities.put("&cedil;", "\u00B8");
    entities.put("&sup1;", "\u00B9");
    entities.put("&ordm;", "\u00BA");
    entities.put("&raquo;", "\u00BB");
    entities.put("&frac14;", "\u00BC");
    entities.put("&frac12;", "\u00BD");
    entities.put("&frac34;", "\u00BE");
    entities.put("&half;", "\u00BD");
    entities.put("&iquest;", "\u00BF");

    entities.put("&Agrave;", "\u00C0");
    entities.put("&Aacute;", "\u00C1");
    entities.put("&Acirc;", "\u00C2");
    entities.put("&Atilde;", "\u00C3");
    entities.put("&Auml;", "\u00C4");
    entities.put("&Aring;", "\u00C5");
    entities.put("&AElig;", "\u00C6");
    entities.put("&Ccedil;", "\u00C7");
    entities.put("&Egrave;", "\u00C8");
    entities.put("&Eacute;", "\u00C9");
    entities.put("&Ecirc;", "\u00CA");
    entities.put("&Euml;", "\u00CB");
    entities.put("&Igrave;", "\u00CC");
    entities.put("&Iacute;", "\u00CD");
    entities.put("&Icirc;", "\u00CE");
    entities.put("&Iuml;", "\u00CF");

    entities.put("&ETH;", "\u00D0");
    entities.put("&Ntilde;", "\u00D1");
    entities.put("&Ograve;", "\u00D2");
    entities.put("&Oacute;", "\u00D3");
    entities.put("&Ocirc;", "\u00D4");
    entities.put("&Otilde;", "\u00D5");
    entities.put("&Ouml;", "\u00D6");
    entities.put("&times;", "\u00D7");
    entities.put("&Oslash;", "\u00D8");
    entities.put("&Ugrave;", "\u00D9");
    entities.put("&Uacute;", "\u00DA");
    entities.put("&Ucirc;", "\u00DB");
    entities.put("&Uuml;", "\u00DC");
    entities.put("&Yacute;", "\u00DD");
    entities.put("&THORN;", "\u00DE");
    entities.put("&szlig;", "\u00DF");

    entities.put("&agrave;", "\u00E0");
    entities.put("&aacute;", "\u00E1");
    entities.put("&acirc;", "\u00E2");
    entities.put("&atilde;", "\u00E3");
    entities.put("&auml;", "\u00E4");
    entities.put("&aring;", "\u00E5");
    entities.put("&aelig;", "\u00E6");
    entities.put("&ccedil;", "\u00E7");

    entities.put("&egrave;", "\u00E8");
    entities.put("&eacute;", "\u00E9");
    entities.put("&ecirc;", "\u00EA");
    entities.put("&euml;", "\u00EB");
    entities.put("&igrave;", "\u00EC");
    entities.put("&iacute;", "\u00ED");
    entities.put("&icirc;", "\u00EE");
    entities.put("&iuml;", "\u00EF");

    entities.put("&eth;", "\u00F0");
    entities.put("&ntilde;", "\u00F1");
    entities.put("&ograve;", "\u00F2");
    entities.put("&oacute;", "\u00F3");
    entities.put("&ocirc;", "\u00F4");
    entities.put("&otilde;", "\u00F5");
    entities.put("&ouml;", "\u00F6");
    entities.put("&divide;", "\u00F7");
    entities.put("&oslash;", "\u00F8");
    entities.put("&ugrave;", "\u00F9");
    entities.put("&uacute;", "\u00FA");
    entities.put("&ucirc;", "\u00FB");
    entities.put("&uuml;", "\u00FC");
    entities.put("&yacute;", "\u00FD");
    entities.put("&thorn;", "\u00FE");
    entities.put("&yuml;", "\u00FF");
  }

  /**
   * The constructor and the setters change this Tokenizer's settings in place, so any other holder
   * of the same object sees those changes.
   */
  private Tokenizer reader;

  public WmlTokenizer(Tokenizer tokenizer)
  {
    reader = tokenizer;

    // The two sets differ: '&' is only a delimiter, and ';' is only a single-character token.
    reader.addDelimiters("<>&=!/");
    reader.addSingles("<>;=!/");
    // Passing false adds both quote characters as quotes and adds space, tab, newline and carriage
    // return as whitespace; passing true removes them.
    setQuoteHandling(false);
    setWhitespaceHandling(false);
  }

  /**
   * Returns null for null input, an unknown name, an unparsable number, or a code outside
   * 1..65535. For example, "&#65;" parses "65" in radix 10, and "&#x41;" parses "41" in radix 16;
   * both give "A".
   */
  public static String decodeEntity(String entityStr)
  {
    String result = null;

    if (entityStr != null)
    {
      int length = entityStr.length();

      // The length check guarantees a digit position after "&#". "&#;" has length 3, so it falls
      // through to the named lookup, which returns null for it.
      if (length > 3 && entityStr.charAt(0) == '&' && entityStr.charAt(1) == '#' && entityStr.charAt(length - 1) == ';')
      {
        int radix = 10;
        int start = 2;
        char c = entityStr.charAt(start);

        // A leading 'x' or 'X' switches to hexadecimal and moves the digits one position later.
        if (c == 'x' || c == 'X')
        {
          ++start;
          radix = 16;
        }

        // Drops the "&#" or "&#x" prefix and the final ';'. For "&#x;" this leaves an empty
        // string, which parseInt rejects, so the result stays null.
        String value = entityStr.substring(start, length - 1);

        try
        {
          int firstLetter = Integer.parseInt(value, radix);

          // Zero, negative numbers such as "&#-5;" and anything above one UTF-16 unit are
          // rejected. For example, "&#x10000;" parses to 65536 and gives null.
          if (firstLetter > 0 && firstLetter <= 65535)
          {
            result = String.valueOf((char)firstLetter);
          }
        } catch (NumberFormatException nfe)
        {
        }
      } else
      {
        // Anything that is not a numeric reference with at least one character after "&#" is
        // looked up whole, for example "&copy;".
        result = (String)entities.get(entityStr);
      }
    }

    return result;
  }

  public Tag nextToken() throws IOException
  {
    Tag tag;
    String token = reader.nextToken(false);

    // The token's first character selects the branch.
    switch (token.charAt(0))
    {
      case '<':
        // Found a tag

        // Parse the tag and assign it to tag

        reader.setLowerCase(false);
        // Turned on before Tag reads the tag's contents from the reader. This branch does not turn
        // it back off.
        reader.setIgnoreWhitespace(true);
        tag = new Tag(reader);
        break;

      case '&':
        // Found an entity

        reader.setIgnoreWhitespace(true);
        // decodeEntity yields null for an unknown or malformed entity, and that null goes straight
        // to the Tag constructor.
        String resolvedStr = decodeEntity(token);

        // Make it a tag
        tag = new Tag(resolvedStr);

        // The next token is read with whitespace ignoring off, whatever it was before this token.
        reader.setIgnoreWhitespace(false);
        break;

      default:
        // Found a block of text

        tag = new Tag(token);
        // As after an entity, whitespace ignoring is off for the next token.
        reader.setIgnoreWhitespace(false);
        break;
    }

    return tag;
  }

  /**
   * true removes the double and single quote characters from the reader's quotes; false adds them
   * back.
   */
  public void setQuoteHandling(boolean processQuotes)
  {
    if (processQuotes)
    {
      reader.removeQuotes("\"");
      reader.removeQuotes("'");
    } else
    {
      reader.addQuotes("\"");
      reader.addQuotes("'");
    }
  }

  /**
   * true removes space, tab, newline and carriage return from the reader's whitespace set; false
   * adds them.
   */
  public void setWhitespaceHandling(boolean ignoreWhitespace)
  {
    if (ignoreWhitespace)
    {
      reader.removeWhitespace(" \t\n\r");
    } else
    {
      reader.addWhitespace(" \t\n\r");
    }
  }

}
