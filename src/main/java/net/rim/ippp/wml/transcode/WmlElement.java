/*
 * Parses one markup construct from a WmlTokenizer into a tag name, flags and an attribute map, or
 * wraps plain text through the String constructor. The token constructor runs a state machine that
 * handles start and end tags with attributes, DOCTYPE declarations, comments and CDATA sections,
 * and it decodes entity references in attribute values with EntityDecoder. Text elements are
 * recognised by reference identity with the TAG_TEXT constant.
 */
package net.rim.ippp.wml.transcode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

public class WmlElement {

  /**
   * Uses the TAG_TEXT object itself, which isText compares by reference.
   */
  public WmlElement(String text) {
    this.cdata         = false;
    this.tagName        = TAG_TEXT;
    this.text          = text;
  }

  public WmlElement(WmlTokenizer tokenizer) throws IOException {

    String name = null;
    String text = "";
    String value;
    // states: 1 start, 2 after '!', 3 doctype, 4 end tag name,
    // 5 attribute name, 6 after attribute name, 7 attribute value, 8 CDATA
    int looking_for = 1;
    cdata           = false;

    while (true) {
      value = tokenizer.nextToken(true);
      // An empty token in state 7 is an empty quoted value such as a="", stored as ""; in any
      // other state it ends parsing.
      if (value.length() <= 0) {
        if (looking_for == 7) {
          // empty attribute value
          attributes.put(name, "");
          looking_for = 5;
          continue;
        }
        break;
      }
      char  ch   = value.charAt(0);

      // A pending bare attribute, as in option selected, gets its own name as value; a name still
      // waiting for its value after '=' is dropped.
      if (ch == '>') {
        if (looking_for == 6) {
          attributes.put(name, name);
        }
        break;
      } else if (looking_for == 1) {
        if (ch == '!') {
          looking_for = 2;
          tokenizer.setLowerCase(false);
        } else if (ch == '/') {
          looking_for = 4;
          endTag      = true;
        } else {
          looking_for = 5;
          this.tagName = value;
        }
      } else if (looking_for == 6) {
        // A token that is neither '/' nor '=' means the previous attribute had no value, so it is
        // stored as name=name and the token becomes the new pending name.
        if (ch == '/') {
          looking_for  = 5;
          emptyTag = true;
          attributes.put(name, name);
        } else if (ch == '=') {
          looking_for = 7;
        } else {
          looking_for = 6;
          attributes.put(name, name);
          name = value;
        }
      } else if (looking_for == 7) {
        // Always true, since empty values are handled above. Each run from '&' to ';' is replaced
        // by EntityDecoder.decode of it.
        if (value.length() > 0) {
          Matcher matcher = ENTITY_PATTERN.matcher(value);
          int i = matcher.replaceAll("").indexOf('&');
          matcher.reset();
          StringBuffer sb = new StringBuffer();
          boolean result = matcher.find();
          while (result) { // grow sb
            String i_decoded = EntityDecoder.decode(matcher.group());
            // appendReplacement treats '$' and '\\' specially, so the decoded text is quoted
            // (a lone "$" becomes "\\$").
            i_decoded = Matcher.quoteReplacement(i_decoded);
            matcher.appendReplacement(sb, i_decoded);
            result = matcher.find();
          }
          matcher.appendTail(sb);
          attributes.put(name, sb.toString());
        }
        looking_for = 5;
      } else if (looking_for == 5) {
        // '/' marks a self-closing tag such as br/; any other token starts an attribute name and
        // creates the map on first use.
        if (ch == '/') {
          looking_for = 5;
          emptyTag    = true;
        } else {
          if (attributes == null) {
            this.attributes = new HashMap(4);
          }
          name = value;
          looking_for = 6;
        }
      } else if (looking_for == 3) {
        // Each DOCTYPE token is stored as both key and value.
        if (attributes == null) {
          this.attributes = new HashMap(4);
        }
        attributes.put(value, value);
      } else if (looking_for == 4) {
        tagName        = value;
        looking_for     = 5;
      } else if (looking_for == 2) {

        if (value.equals(DOCTYPE_KEYWORD)) {
          this.tagName = DOCTYPE_LOWER;
          looking_for   = 3;
        } else if (value.startsWith(COMMENT_DASHES)) {
          this.tagName = COMMENT_OPEN;

          // A single token such as --x-- followed by '>' is a whole comment, and the '>' stays
          // pushed back for the next read; otherwise skipComment consumes through the closing
          // dashes and '>'.
          if (value.length() > 3 &&
              value.endsWith(COMMENT_DASHES) &&
              tokenizer.peekChar() == '>') {
            break;
          } else {
            tokenizer.skipComment();
            break;
          }
        } else if (value.equals(CDATA_OPEN)) {
          tagName             = TAG_TEXT;
          this.text          = "";
          cdata              = true;
          looking_for        = 8;
        } else if (value.regionMatches(0, CDATA_OPEN, 0, CDATA_OPEN.length())) {
          tagName = TAG_TEXT;
          looking_for        = 8;
          cdata = true;
          if (value.endsWith(CDATA_CLOSE)) {
            this.text = value.substring(CDATA_OPEN.length(), value.length() - CDATA_CLOSE.length());
            String next = tokenizer.nextToken(false);
            if (next.length() != 1) {
              this.text = this.text.concat(next);
            } else {
              if (next.equals(">")) {
                break;
              } else {
                this.text = this.text.concat(next);
              }
            }
          } else {
            this.text = value.substring(CDATA_OPEN.length());
          }
        } else {

          throw new IOException(TranscoderLogger.getResource("PARSE_ERROR_IN_ELEMENT") + looking_for);
        }

        if (looking_for == 8) {
          // Whitespace stops acting as a break, so spaces and newlines stay in the CDATA text;
          // both return paths below restore it.
          tokenizer.removeWhitespaceChars(" \t\n\r");
          while (true) {
            String next = tokenizer.nextToken(false);
            if (next.length() < 2) {
              this.text = this.text.concat(next);
            } else if (next.length() == 2) {
              if (next.equals(CDATA_CLOSE)) {
                // The local text, not the field, holds the pending ]] while the next token is
                // checked; if that is not '>' both are kept, so ]] then x gives ]]x.
                text = next;
                next = tokenizer.nextToken(false);
                if (next.equals(">")) {
                  tokenizer.addWhitespaceChars(" \t\n\r");
                  return;
                } else {
                  this.text = this.text.concat(text);
                  this.text = this.text.concat(next);
                }
              } else {
                this.text = this.text.concat(next);
              }
            } else {
              if (next.endsWith(CDATA_CLOSE)) {
                text = next;
                next = tokenizer.nextToken(false);
                if (next.equals(">")) {
                  // A token like abc]] followed by '>' contributes abc and ends the section.
                  next = text.substring(0, text.length() - CDATA_CLOSE.length());
                  this.text = this.text.concat(next);
                  tokenizer.addWhitespaceChars(" \t\n\r");
                  return;
                } else {
                  this.text = this.text.concat(text);
                  this.text = this.text.concat(next);
                }
              } else {
                this.text = this.text.concat(next);
              }
            }
          }
        }
      }
    }
  }


  /**
   * Returns null, not an empty iterator, when no attribute map was ever created.
   */
  public Iterator attributeNames() {
    return attributes == null ? null : attributes.keySet().iterator();
  }

  public String getAttribute(String name) {
    return attributes == null ? null : (String)attributes.get(name);
  }

  public String getTagName() {
    return this.tagName;
  }

  public String getText() {
    return text;
  }

  public boolean hasAttributes() {
    return attributes != null;
  }

  public boolean isEmpty() {
    return emptyTag;
  }

  public boolean isEndTag() {
    return endTag;
  }

  public boolean isCdata() {
    return cdata;
  }

  /**
   * Reference comparison: a parsed tag literally named text is not a text element, because
   * tokenizer tokens are new String objects.
   */
  public boolean isText(){
    return (tagName == TAG_TEXT);
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("tag='");
    buffer.append(tagName);
    buffer.append("', text='");
    buffer.append(text);
    buffer.append("'");

    if (attributes != null) {
      // Attributes appear in HashMap order, not source order.
      for (Iterator it = attributes.keySet().iterator(); it.hasNext();) {
        String name = (String)it.next();
        buffer.append(", ");
        buffer.append(name);
        buffer.append("=");
        buffer.append(attributes.get(name));
      }
    }

    return buffer.toString();
  }

  private boolean          cdata;
  private boolean        endTag;
  private String         text;
  private String      tagName;
  private boolean      emptyTag;
  private HashMap   attributes;

  private static String TAG_TEXT       ="text";
  private static String DOCTYPE_KEYWORD="DOCTYPE";
  private static String DOCTYPE_LOWER  ="!doctype";
  private static String COMMENT_DASHES = "--";
  private static String COMMENT_OPEN   = "!--";
  private static String CDATA_OPEN     = "[CDATA[";
  private static String CDATA_CLOSE    = "]]";

  /**
   * Matches from '&' to the nearest ';', for example &lt; in a&lt;b.
   */
  private static Pattern ENTITY_PATTERN = Pattern.compile("&[^;]+;");

}
