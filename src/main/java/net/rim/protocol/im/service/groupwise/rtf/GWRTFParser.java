package net.rim.protocol.im.service.groupwise.rtf;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.rim.utility.parser.Parser;
import net.rim.utility.text.CodePageCharset;

/*
 * This parser handles the subset of RTF that GroupWise produces when
 * translating HTML into RTF:
 * - font changes, with the font charset mapped to a code page
 * - quoted curly braces and backslashes
 * - hex-escaped bytes, decoded with the code page of the current font
 * - unicode escapes
 */
public class GWRTFParser extends Parser {

  /**
   * Maps an RTF font charset number to a code page; a charset not listed here makes flushRtfBytes
   * fall back to defaultCodePage.
   */
  private static Hashtable     codePageByCharset;
  static {
    codePageByCharset = new Hashtable();
    codePageByCharset.put(new Integer(0), new Integer(1252));
    codePageByCharset.put(new Integer(0x80), new Integer(932));
    codePageByCharset.put(new Integer(0x81), new Integer(949));
    codePageByCharset.put(new Integer(0x86), new Integer(54936));
    codePageByCharset.put(new Integer(0xa1), new Integer(1253));
    codePageByCharset.put(new Integer(0xb1), new Integer(1255));
    codePageByCharset.put(new Integer(0xb2), new Integer(1256));
    codePageByCharset.put(new Integer(0xcc), new Integer(1251));
    codePageByCharset.put(new Integer(0xde), new Integer(874));
  }

  /**
   * These patterns are used with matches(), so the whole control word must be "\f" plus digits;
   * "\fs20" or "\fcharset0" do not match FONT_PATTERN.
   */
  final static Pattern FONT_PATTERN         = Pattern.compile("\\\\f([\\d]+)");
  final static Pattern FONT_CHARSET_PATTERN = Pattern.compile("\\\\fcharset([\\d]+)");
  final static Pattern ANSI_CPG_PATTERN     = Pattern.compile("\\\\ansicpg([\\d]+)");
  final static Pattern DEFF_PATTERN         = Pattern.compile("\\\\deff([\\d]+)");

  /**
   * Set after a unicode escape so that the single fallback character following it is dropped.
   */
  boolean                                  skipNextChar      = false;
  Hashtable                                fontTable         = new Hashtable();
  Vector                                   groupStack        = new Vector();
  /**
   * Collects hex-escaped bytes until a font change, a \par, any other token or the end of the main
   * group, so that multibyte sequences are decoded together.
   */
  ByteArrayOutputStream                    byteBuffer        = null;
  StringBuffer                             text              = new StringBuffer();
  int                                      currentFontNumber = 0;
  int                                      defaultCodePage   = 1252;

  public GWRTFParser(InputStream stream) {
    super(stream, null);
  }

  public String getText() {
    return text.toString();
  }

  /*
   * 
   * Function: onStringToken
   * 
   * Description: Records a control word in the current group and handles
   * paragraph, code page and font changes in the main group
   */
  @Override
  public void onStringToken(String str) {
    str = str.trim();
    ((Vector) groupStack.lastElement()).addElement(str.trim());
    if (((Vector) groupStack.lastElement()).size() == 0) {
      // This means it's the beginning
      System.out.println("Start of group: " + str);
    } else if (((String) ((Vector) groupStack.lastElement()).elementAt(0)).startsWith("\\rtf")) {
      if (str.trim().equals("\\par")) {
        if (byteBuffer != null) {
          flushRtfBytes();
        }
        text.append("\r\n");
      } else {
        Matcher m = ANSI_CPG_PATTERN.matcher(str);
        if (m.matches()) {
          // The \ansicpg value is the code page used when the current font's charset is not in the
          // table.
          defaultCodePage = Integer.parseInt(m.group(1));
        } else {
          m = DEFF_PATTERN.matcher(str);
          if (m.matches()) {
            currentFontNumber = Integer.parseInt(m.group(1));
          } else {
            m = FONT_PATTERN.matcher(str);
            if (m.matches()) {
              int newFont = Integer.parseInt(m.group(1));
              // Flushing before the switch decodes the buffered bytes with the font that was
              // active when they were written.
              if (newFont != currentFontNumber) {
                // if the current font is changing, and we've been writing bytes
                if (byteBuffer != null) {
                  flushRtfBytes();
                }
              }
              currentFontNumber = newFont;
            }
          }
        }
      }
    }
  }

  @Override
  public void beginBlock() {
    groupStack.add(new Vector());
  }

  public void flushRtfBytes() {
    if (byteBuffer != null) {
      // If the current font has no font-table entry, the bytes stay buffered and nothing is
      // appended.
      FontInfo info = (FontInfo) fontTable.get(currentFontNumber);
      if (info != null) {
        Integer codePage = (Integer) codePageByCharset.get(info.getCharset());
        if (codePage == null) {
          codePage = new Integer(defaultCodePage);
        }
        text.append(CodePageCharset.toString(byteBuffer.toByteArray(), codePage.intValue()));
        byteBuffer = null;
      }
    }
  }

  @Override
  public void endBlock() {
    Vector lastCommands = (Vector) groupStack.remove(groupStack.size() - 1);

    // When the outermost group closes, any bytes still buffered are decoded.
    if (groupStack.size() == 0) {
      // This means it's the end of the main group
      flushRtfBytes();
    }

  }

  @Override
  public void onTokenValue(int token, String tokenValue) {
    // Determine if it's a font table
    Matcher fontM = FONT_PATTERN.matcher((String) ((Vector) groupStack.lastElement()).elementAt(0));
    // A group starting with "\fN" inside a "\fonttbl" group is a font entry, and its token value
    // is the font name. For example, "{\f1\fcharset204 Name;}" stores font 1 with charset 204,
    // which is later decoded with code page 1251.
    if (fontM.matches()) {
      if (groupStack.size() > 1) {
        Vector vec = ((Vector) groupStack.elementAt(groupStack.size() - 2));
        if (vec.elementAt(0).equals("\\fonttbl")) {
          int fontNumber = Integer.parseInt(fontM.group(1));
          // With no \fcharset word the charset stays 0; with several, the last one wins.
          int charset = 0;
          // Find charset
          Vector currentGroup = (Vector) groupStack.lastElement();
          for (Iterator i = currentGroup.iterator(); i.hasNext();) {
            String str = (String) i.next();
            Matcher cM = FONT_CHARSET_PATTERN.matcher(str);
            if (cM.matches()) {
              charset = Integer.parseInt(cM.group(1));
            }
          }

          fontTable.put(fontNumber, new FontInfo(tokenValue.trim(), charset));
        }
      }
    } else {
      if (((String) ((Vector) groupStack.lastElement()).elementAt(0)).startsWith("\\rtf")) {

        if (skipNextChar) {
          skipNextChar = false;
          // A one-character token or a hex-escaped byte is the whole fallback and is dropped;
          // otherwise only its first character is removed.
          if (tokenValue.length() == 1 || token == HEX_VALUE) {
            return;
          } else {
            tokenValue = tokenValue.substring(1);
          }
        }

        // We should be an RTF section so what is the token
        if (token == 8) {
          // hex-escaped byte
          if (byteBuffer == null) {
            byteBuffer = new ByteArrayOutputStream();
          }
          // Token 8 has the form "\'hh", and skipping two characters leaves the hex digits, e.g.
          // "\'e9" writes byte 233.
          byteBuffer.write(Integer.parseInt(tokenValue.substring(2), 16));
        } else if (token == 9) {
          // Unicode characters have a value. This is usually preceeded by
          // a general "char" value. We treat the unicode value as authoritative
          // and ignore the "char" value.
          if (byteBuffer != null) {
            flushRtfBytes();
          }

          // RTF writes values above 32767 as negative numbers; the char cast keeps the low 16
          // bits, so -10179 becomes 55357.
          int i = Integer.parseInt("" + tokenValue.substring(2), 10);
          text.append((char) i);
          skipNextChar = true;
        } else {
          if (byteBuffer != null) {
            flushRtfBytes();
          }
          if (tokenValue.indexOf((int) ('\\')) != -1) {
            // replaceAll takes regular expressions, so every backslash is doubled twice. These
            // lines turn "\\", "\{" and "\}" into "\", "{" and "}".
            tokenValue = tokenValue.replaceAll("\\\\\\\\", "\\\\");
            tokenValue = tokenValue.replaceAll("\\\\\\{", "\\{");
            tokenValue = tokenValue.replaceAll("\\\\\\}", "\\}");
          }
          text.append(tokenValue);
        }
      }
    }
  }

  public static void main(String[] args) {

    InputStream is = null;
    try {
      // With no argument the RTF is read from standard input.
      if (args.length == 0) {
        is = System.in;
      } else {
        is = new FileInputStream(args[0]);
      }

      GWRTFParser handler = new GWRTFParser(is);
      handler.parse();
      String text = handler.getText();
      System.out.println(text);
    } catch (Throwable t) {
      t.printStackTrace();

    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException ioe) {
        }
      }
    }
  }
}
