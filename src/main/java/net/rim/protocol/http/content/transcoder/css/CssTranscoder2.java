/*
 * Rebuilds CSS text from parser callbacks. transformText binds a new CssParserImpl to this handler
 * and a fresh output buffer; the parser then calls startRule, property, endRule, importStyle and
 * startMedia, and each callback appends text to out. Selectors and property values arrive as
 * int-encoded arrays that recursive helpers walk, getting strings back from the parser by index.
 * An @import whose media match is resolved through the fetcher and, when fetching is on, replaced
 * inline by a nested transformText of the fetched sheet. parser and out are saved and restored
 * around each call so the nesting works.
 */
package net.rim.protocol.http.content.transcoder.css;

import java.util.Vector;

import net.rim.protocol.http.content.transcoder.html.MarkupUtil;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;

public class CssTranscoder2 implements CssHandler, CssTransformer {
   /**
    * parser and out are only set while transformText runs; callbacks outside such a call have no
    * buffer to write to.
    */
   private StyleSheetParser parser;
   private StringBuffer out;
   /**
    * Used only when a media query string is null.
    */
   private boolean mediaMatchesByDefault;
   private boolean fetchImports;
   private String[] mediaTypes;
   private HttpFetcher fetcher;
   /**
    * Resolved import URLs gathered across every transformText call on this instance and never
    * cleared; they dedupe imports and enforce the 100-URL fetch cap.
    */
   private Vector importedUrls;

   public CssTranscoder2(boolean mediaMatchesByDefault, boolean fetchImports, String[] mediaTypes, HttpFetcher fetcher) {
      this.mediaMatchesByDefault = mediaMatchesByDefault;
      this.fetchImports = fetchImports;
      this.mediaTypes = mediaTypes;
      this.fetcher = fetcher;
      this.importedUrls = new Vector();
   }

   @Override
   public String transformText(String sourceCode, String sourceUrl) {
      // Saves the outer state because an inlined @import calls this method again in the middle of
      // a parse; finally restores it even on failure.
      StyleSheetParser parser = this.parser;
      StringBuffer out = this.out;
      this.parser = new CssParserImpl(this, sourceUrl);
      this.out = new StringBuffer();

      String result;
      try {
         this.parser.parseStyleSheet(sourceCode);
         result = this.out.toString();
      } catch (Exception e) {
         return null;
      } finally {
         this.parser = parser;
         this.out = out;
      }

      return result;
   }

   @Override
   public byte[] transformBytes(byte[] sourceBytes, String sourceUrl) {
      // Both the decoding here and the encoding of the result use the platform default charset.
      String sourceCode = new String(sourceBytes);
      sourceCode = this.transformText(sourceCode, sourceUrl);
      return sourceCode != null?sourceCode.getBytes():null;
   }

   @Override
   public String[] getImportedUrls() {
      // Reports URLs only when imports are not fetched; with fetchImports set it returns null,
      // even if some fetches failed.
      return !this.fetchImports?(String[])this.importedUrls.toArray(new String[this.importedUrls.size()]):null;
   }

   @Override
   public String getMimeType() {
      return "text/css";
   }

   @Override
   public void startDocument(String uri) {
   }

   @Override
   public void endDocument(String uri) {
   }

   @Override
   public void startRule(int[][] selectors, int len) {
      // Several selectors are joined by commas. The last element of each selector array is the end
      // of its encoding, and the inner loop calls appendSelectorSequence until it reaches that
      // end.
      for(int i = 0; i < len; ++i) {
         if(i > 0) {
            this.out.append(',');
         }

         int[] selector = selectors[i];
         int end = selector[selector.length - 1];

         for(int j = 0; j < end; j = this.appendSelectorSequence(selector, j, true)) {
            ;
         }
      }

      this.out.append('{');
   }

   /**
    * Reads the opcode at index, writes its text and returns the index just after every entry it
    * used. Example: {0, 4, 1, 0, 9, n} reads opcode 0, then the element part with first=false and
    * tag id 0, which writes nothing, then sub-selector 9, giving "." plus node n. The '*' is
    * written only when the element part opens a selector.
    */
   private int appendSelectorSequence(int[] selector, int index, boolean first) {
      switch(selector[index++]) {
      case 0:
         index = this.appendSelectorSequence(selector, index, false);
         index = this.appendSubSelector(selector, index);
         break;
      case 4:
         // Flag 1 means a tag id looked up through MarkupUtil, where 0 is the universal tag; any
         // other flag means a name taken from a parser node.
         if(selector[index++] == 1) {
            int tagId = selector[index++];
            if(tagId != 0) {
               this.out.append(MarkupUtil.getTagName(tagId));
            } else if(first) {
               this.out.append('*');
            }
         } else {
            this.out.append(this.parser.getNodeAt(selector[index++]));
         }
         break;
      case 9:
         this.out.append(':');
         this.out.append(this.parser.getNodeAt(selector[index++]));
         break;
      // 10, 11 and 12 join two compound selectors with a space, '>' or '+', and each side is
      // treated as a new start.
      case 10:
         index = this.appendSelectorSequence(selector, index, true);
         this.out.append(' ');
         index = this.appendSelectorSequence(selector, index, true);
         break;
      case 11:
         index = this.appendSelectorSequence(selector, index, true);
         this.out.append('>');
         index = this.appendSelectorSequence(selector, index, true);
         break;
      case 12:
         index = this.appendSelectorSequence(selector, index, true);
         this.out.append('+');
         index = this.appendSelectorSequence(selector, index, true);
      }

      return index;
   }

   /**
    * Same contract as appendSelectorSequence: 0 chains two sub-selectors; 4 is an attribute with
    * an optional value, 5 an id, 6 :lang(), 7 and 8 the ~= and |= attribute tests, 9 a class and
    * 10 a pseudo-class.
    */
   private int appendSubSelector(int[] selector, int index) {
      switch(selector[index++]) {
      case 0:
         index = this.appendSubSelector(selector, index);
         index = this.appendSubSelector(selector, index);
         break;
      case 4:
         this.out.append('[');
         this.out.append(this.parser.getNodeAt(selector[index++]));
         int valueIndex = selector[index++];
         // -1 means presence only, written as [name] with no value.
         if(valueIndex != -1) {
            this.out.append("=\"");
            this.out.append(this.parser.getNodeAt(valueIndex));
            this.out.append('\"');
         }

         this.out.append(']');
         break;
      case 5:
         this.out.append('#');
         this.out.append(this.parser.getNodeAt(selector[index++]));
         break;
      case 6:
         this.out.append(":lang(");
         this.out.append(this.parser.getNodeAt(selector[index++]));
         this.out.append(')');
         break;
      case 7:
         this.out.append('[');
         this.out.append(this.parser.getNodeAt(selector[index++]));
         this.out.append("~=\"");
         this.out.append(this.parser.getNodeAt(selector[index++]));
         this.out.append("\"]");
         break;
      case 8:
         this.out.append('[');
         this.out.append(this.parser.getNodeAt(selector[index++]));
         this.out.append("|=\"");
         this.out.append(this.parser.getNodeAt(selector[index++]));
         this.out.append("\"]");
         break;
      case 9:
         this.out.append('.');
         this.out.append(this.parser.getNodeAt(selector[index++]));
         break;
      case 10:
         this.out.append(':');
         this.out.append(this.parser.getNodeAt(selector[index++]));
      }

      return index;
   }

   @Override
   public void endRule(int[][] selectors, int len) {
      this.out.append('}');
   }

   @Override
   public void property(int property, int[] values, boolean important) {
      this.out.append(CssNames.getPropertyName(property));
      this.out.append(':');

      // The last element of values is the end of the encoding; each loop pass consumes any
      // separator and then one value, and appendValue returns the index to resume at.
      int len = values[values.length - 1];

      // each step writes the separator, then one value
      for(int i = 0; i < len; i = this.appendValue(values, i)) {
         int value = values[i];
         switch(value) {
         // 46 and 48 are the COMMA and SLASH token numbers; no space is written around them, so
         // {a, 46, b} prints "a,b" while {a, b} prints "a b".
         case 46:
            this.out.append(',');
            ++i;
            break;
         case 48:
            this.out.append('/');
            ++i;
            break;
         default:
            if(i > 0) {
               this.out.append(' ');
            }
         }
      }

      if(important) {
         this.out.append(" !important");
      }

      this.out.append(';');
   }

   /**
    * The low 4 bits of the header give the value type (1 keyword, 2 string, 3 url, 4 function, 5
    * color, 6 integer, 7 real); for numbers, bits 4–8 give the unit. An unknown type consumes only
    * its header.
    */
   private int appendValue(int[] values, int i) {
      int header = values[i++];
      int type = header & 15;
      switch(type) {
      case 1:
         this.out.append(CssNames.getValueName(values[i++]));
         break;
      case 2:
         this.out.append('\"');
         this.out.append(this.parser.getNodeAt(values[i++]));
         this.out.append('\"');
         break;
      case 3:
         this.out.append("url(\"");
         this.out.append(this.parser.getNodeName(values[i++]));
         this.out.append("\")");
         break;
      case 4:
         this.out.append(this.parser.getNodeAt(values[i++]));
         this.out.append('(');

         // Argument parsing is bounded by the end of the whole values array, not of the function;
         // entry 43 (RIGHT_PARENTHESIS) closes the function and 46 separates arguments.
         int len = values[values.length - 1];
         while(i < len) {
            if(values[i] == 46) {
               this.out.append(',');
               ++i;
            } else if(values[i] == 43) {
               this.out.append(')');
               ++i;
               break;
            } else {
               i = this.appendValue(values, i);
            }
         }
         break;
      case 5:
         this.out.append('#');
         // Example: 0x00ff00 gives "ff00", which is padded to "00ff00"; every pair doubles, so
         // "#0f0" is written, while 0x123456 stays "#123456".
         String hexNumber = Integer.toHexString(values[i++]);
         if(hexNumber.length() < 6) {
            int prefix = 6 - hexNumber.length();
            StringBuffer buf = new StringBuffer();

            for(int j = 0; j < prefix; ++j) {
               buf.append('0');
            }

            buf.append(hexNumber);
            hexNumber = buf.toString();
         }

         if(hexNumber.charAt(0) != hexNumber.charAt(1) || hexNumber.charAt(2) != hexNumber.charAt(3) || hexNumber.charAt(4) != hexNumber.charAt(5)) {
            this.out.append(hexNumber);
         } else {
            this.out.append(hexNumber.charAt(0));
            this.out.append(hexNumber.charAt(2));
            this.out.append(hexNumber.charAt(4));
         }
         break;
      case 6:
      case 7:
         if(type == 7) {
            // real number stored with three decimal digits; trailing zeros are trimmed
            int value = values[i++];
            if(value < 0) {
               this.out.append('-');
            }
            // Examples: 1500 becomes "1.5", 1000 becomes "1.0", 5 is padded to "005" and becomes
            // ".005", and -250 becomes "-.25".
            String number = Integer.toString(Math.abs(value));
            while(number.length() < 3) {
               number = "0" + number;
            }
            this.out.append(number.substring(0, number.length() - 3));
            this.out.append('.');
            int end = number.length();
            // 48 is the char code of '0'; at most two zeros are trimmed, so at least one decimal
            // digit is always kept.
            if(number.charAt(end - 1) == 48) {
               --end;
               if(number.charAt(end - 1) == 48) {
                  --end;
               }
            }

            this.out.append(number.substring(number.length() - 3, end));
         } else {
            this.out.append(values[i++]);
         }

         // Mask 496 isolates the unit bits, whose values step by 16 from '%' up to kHz; 0 or any
         // other value writes no unit.
         switch(header & 496) {
         case 16:
            this.out.append('%');
            break;
         case 32:
            this.out.append("em");
            break;
         case 48:
            this.out.append("ex");
            break;
         case 64:
            this.out.append("px");
            break;
         case 80:
            this.out.append("in");
            break;
         case 96:
            this.out.append("cm");
            break;
         case 112:
            this.out.append("mm");
            break;
         case 128:
            this.out.append("pt");
            break;
         case 144:
            this.out.append("pc");
            break;
         case 160:
            this.out.append("deg");
            break;
         case 176:
            this.out.append("grad");
            break;
         case 192:
            this.out.append("rad");
            break;
         case 208:
            this.out.append("ms");
            break;
         case 224:
            this.out.append("s");
            break;
         case 240:
            this.out.append("Hz");
            break;
         case 256:
            this.out.append("kHz");
         }
         break;
      default:
         break;
      }

      return i;
   }

   @Override
   public void importStyle(String uri, String[] media) {
      boolean mediaMatches = true;
      // An empty media list matches; otherwise any single matching entry is enough.
      if(media.length > 0) {
         mediaMatches = false;

         for(int i = 0; i < media.length; ++i) {
            if(this.mediaMatches(media[i])) {
               mediaMatches = true;
               break;
            }
         }
      }

      if(mediaMatches) {
         if(this.fetcher != null) {
            uri = this.fetcher.getResolvedUrl(uri);
         }

         // Duplicates are kept out of the list; tooManyImports turns true once more than 100
         // distinct URLs are recorded, the same figure as MAX_IMPORTS.
         boolean alreadyImported = this.importedUrls.contains(uri);
         if(!alreadyImported) {
            this.importedUrls.add(uri);
         }

         boolean tooManyImports = this.importedUrls.size() > 100;
         String importedCss = null;
         // A URL already recorded is never fetched again, which stops an import cycle such as
         // A→B→A. Element 2 of the loader result holds the text, which is transformed with the
         // imported URL as its base.
         if(this.fetchImports && !alreadyImported && !tooManyImports && this.fetcher != null) {
            Object[] loaded = this.fetcher.loadTextualUrl(uri, true, null);
            if(loaded != null) {
               importedCss = (String)loaded[2];
            }

            if(importedCss != null) {
               importedCss = this.transformText(importedCss, uri);
            }
         }

         // Without inlined text, an @import of the resolved URL is written instead, and its media
         // list is dropped.
         if(importedCss != null) {
            this.out.append(importedCss);
         } else {
            this.out.append("@import url(\"");
            this.out.append(uri);
            this.out.append("\");");
         }

      }
   }

   @Override
   public boolean startMedia(String[] media) {
      // Unlike importStyle, an empty media array yields false here.
      boolean mediaMatches = false;

      for(int i = 0; i < media.length; ++i) {
         if(this.mediaMatches(media[i])) {
            mediaMatches = true;
            break;
         }
      }

      return mediaMatches;
   }

   @Override
   public void endMedia(String[] media) {
   }

   /**
    * A null query returns mediaMatchesByDefault. Otherwise each comma-separated entry is trimmed,
    * its first run of characters outside [a-zA-Z0-9-] becomes a space, and the entry is cut at the
    * first space (char 32). Example: "screen and (color)" reduces to "screen". The word must be
    * "all" or one of mediaTypes, compared ignoring case.
    */
   private boolean mediaMatches(String mediaQuery) {
      boolean mediaMatches;
      if(mediaQuery != null) {
         mediaMatches = false;
         String[] mediae = mediaQuery.split(",");

         for(int i = 0; i < mediae.length && !mediaMatches; ++i) {
            String media = mediae[i];
            media = media.trim();
            media = media.replaceFirst("[^a-zA-Z0-9-]+", " ");
            int j = media.indexOf(32);
            if(j != -1) {
               media = media.substring(0, j);
            }

            if(media.equalsIgnoreCase("all")) {
               mediaMatches = true;
            } else {
               for(int k = 0; k < this.mediaTypes.length; ++k) {
                  if(media.equalsIgnoreCase(this.mediaTypes[k])) {
                     mediaMatches = true;
                     break;
                  }
               }
            }
         }
      } else {
         mediaMatches = this.mediaMatchesByDefault;
      }

      return mediaMatches;
   }
}
