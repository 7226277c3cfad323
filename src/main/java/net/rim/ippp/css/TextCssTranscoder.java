/*
 * Rebuilds CSS text from a parser's token stream. convertToString builds a parser with this object
 * as its listener, and the listener methods append selectors, braces, declarations and imports to
 * a StringBuffer. Tokens are turned back into text through the parser, CssKeywords and
 * CssPropertyNames. An import that passes the media filter is written as an @import rule or, when
 * inlining is on, fetched and converted by a nested convertToString whose text takes the rule's
 * place. The imported URL list is never cleared, so it spans every call on one instance.
 */
package net.rim.ippp.css;

import java.util.Vector;

import net.rim.ippp.cache.CssKeywords;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;

public class TextCssTranscoder implements CssTranscoder, CssEventListener
{
    /**
     * Parser of the conversion in progress; index operands are resolved through it.
     */
    private CssLookupTable dictionary;
    /**
     * Text of the conversion in progress; the listener methods append here.
     */
    private StringBuffer output;
    /**
     * Media test result used when a media list is null.
     */
    private boolean matchAllByDefault;
    private boolean inlineImports;  // Inline imported stylesheets in resulting file.
    /**
     * Accepted media types, matched ignoring case.
     */
    private String[] mediaTypes;
    private HttpFetcher fetcher; // Used to get full URL of imported stylesheets
    private Vector importedUrls; // Full URLs of the imported stylesheets

    public TextCssTranscoder(boolean matchAllByDefault, boolean inlineImports, String[] mediaTypes, HttpFetcher fetcher)
    {
        this.matchAllByDefault = matchAllByDefault;
        this.inlineImports = inlineImports;
        this.mediaTypes = mediaTypes;
        this.fetcher = fetcher;
        importedUrls = new Vector();
    }

    public String convertToString(String cssData, String baseUrl)
    {
        // Saving and restoring both fields lets importStylesheet call this method in the middle of
        // a parse. The nested call gets its own parser and buffer, and finally puts the outer ones
        // back.
        CssLookupTable previousDictionary = dictionary;
        StringBuffer previousOutput = output;
        dictionary = new CssTextParser(this, baseUrl);
        output = new StringBuffer();

        try
        {
            // Any exception from the parser or a listener method makes the result null.
            dictionary.parse(cssData);
            return output.toString();
        }
        catch(Exception ex)
        {
            return null;
        }
        finally
        {
            dictionary = previousDictionary;
            output = previousOutput;
        }
    }

    public byte[] transcode(byte[] content, String baseUrl)
    {
        // Both directions use the platform default charset.
        String cssString = convertToString(new String(content), baseUrl);
        if(cssString != null)
            return cssString.getBytes();
        return null;
    }

    public String[] getImportedUrls()
    {
        // With inlining on no list is returned, although URLs are still recorded.
        if(!inlineImports)
            return (String[])importedUrls.toArray(new String[importedUrls.size()]);
        else
            return null;
    }

    public String getContentType()
    {
        return "text/css";
    }

    // Methods implementing CssEventListener.

    public void beginMedia(String mediaList)
    {
    }

    public void endMedia(String mediaList)
    {
    }

    /**
     * Writes comma-separated selectors and then '{'; declarations and endRuleSet's '}' follow. The
     * last slot of each selector array is its token length.
     */
    public void beginRuleSet(int[][] selectors, int count)
    {
        for(int i = 0; i < count; i++)
        {
            if(i > 0)
                output.append(',');

            int end = selectors[i][selectors[i].length - 1];
            int ptr = 0;

            while(ptr < end)
            {
                ptr = writeSelector(selectors[i], ptr);
            }
        }

        output.append('{');
    }

    private int writeSelector(int[] selector, int ptr)
    {
        // The tag is consumed here. A tag without a case writes nothing and leaves ptr just past
        // it.
        switch(selector[ptr++])
        {
            case 0x0: // Selector followed by a selector part
            {
                ptr = writeSelectorPart(selector, writeSelector(selector, ptr));
                break;
            }

            case 0x4: // ELEMENT_SELECTOR
            {
                // Flag 1 means a keyword code follows, and code 0 writes nothing; any other flag
                // means a dictionary index follows.
                if(selector[ptr++] == 1)
                {
                    int namespaceCode = selector[ptr++];
                    if(namespaceCode != 0)
                        output.append(CssKeywords.getKeyword(namespaceCode));
                }
                else
                {
                    output.append(dictionary.getEntry(selector[ptr++]));
                }
                break;
            }

            case 0x9: // PSEUDO_SELECTOR
            {
                output.append(':');
                output.append(dictionary.getEntry(selector[ptr++]));
                break;
            }

            case 0xa: // HIERARCHY_SELECTOR
            {
                // Each combinator writes its left selector, then the combinator character, then
                // its right selector.
                int nextPtr = writeSelector(selector, ptr);
                output.append(' ');
                ptr = writeSelector(selector, nextPtr);
                break;
            }

            case 0xb: // CHILD_SELECTOR
            {
                int nextPtr = writeSelector(selector, ptr);
                output.append('>');
                ptr = writeSelector(selector, nextPtr);
                break;
            }

            case 0xc: // PRECEDING_SELECTOR
            {
                int nextPtr = writeSelector(selector, ptr);
                output.append('+');
                ptr = writeSelector(selector, nextPtr);
                break;
            }
        }

        return ptr;
    }

    /**
     * Writes one selector part and returns the index after it. Tags here differ from
     * writeSelector's: 0x9 is a class here but a pseudo selector there.
     */
    private int writeSelectorPart(int[] selector, int ptr)
    {
        switch(selector[ptr++])
        {
            case 0x4 : // [name] or [name="value"]
            {
                output.append('[');
                output.append(dictionary.getEntry(selector[ptr++]));

                // -1 means no value, so only [name] is written.
                int attributeValue = selector[ptr++];

                if(attributeValue != -1)
                {
                    output.append("=\"");
                    output.append(dictionary.getEntry(attributeValue));
                    output.append('"');
                }

                output.append(']');
                break;
            }

            case 0x0 : // SIMPLE_SELECTOR
            {
                ptr = writeSelectorPart(selector, writeSelectorPart(selector, ptr));
                break;
            }

            case 0x5 : // ID_SELECTOR
            {
                output.append('#');
                output.append(dictionary.getEntry(selector[ptr++]));
                break;
            }

            case 0x6 : // LANG_SELECTOR
            {
                output.append(":lang(");
                output.append(dictionary.getEntry(selector[ptr++]));
                output.append(')');
                break;
            }

            case 0x7 : // ATTR_SELECTOR
            {
                output.append('[');
                output.append(dictionary.getEntry(selector[ptr++]));
                output.append("~=\"");
                output.append(dictionary.getEntry(selector[ptr++]));
                output.append("\"]");
                break;
            }

            case 0x8 : // PREFIX_SELECTOR
            {
                output.append('[');
                output.append(dictionary.getEntry(selector[ptr++]));
                output.append("|=\"");
                output.append(dictionary.getEntry(selector[ptr++]));
                output.append("\"]");
                break;
            }

            case 0x9 : // CLASS_SELECTOR
            {
                output.append('.');
                output.append(dictionary.getEntry(selector[ptr++]));
                break;
            }

            case 0xa : // PSEUDO_SELECTOR
            {
                output.append(':');
                output.append(dictionary.getEntry(selector[ptr++]));
                break;
            }
        }

        return ptr;
    }

    public void endRuleSet(int[][] selectors, int count)
    {
        output.append('}');
    }

    /**
     * Writes the name and ':', then the values, then !important if set, then ';'. Values are split
     * by a space unless a ',' or '/' token lies between them, so the tokens a, comma, b, c give
     * a,b c.
     */
    public void addDeclaration(int propertyIndex, int[] declaration, boolean important)
    {
        output.append(CssPropertyNames.getPropertyName(propertyIndex));
        output.append(':');
        int end = declaration[declaration.length - 1];
        int ptr = 0;

        // A ',' or '/' separator is written directly before the value that follows it.
        while(ptr < end)
        {
            if(declaration[ptr] == 46)
            {
                output.append(',');
                ptr++;
            }
            else if(declaration[ptr] == 48)
            {
                output.append('/');
                ptr++;
            }
            else
            {
                if(ptr > 0)
                    output.append(' ');
            }
            ptr = writeValue(declaration, ptr);
        }

        if(important)
            output.append(" !important");
        output.append(';');
    }

    /**
     * Writes the value whose descriptor is at ptr and returns the index after it. The descriptor's
     * low four bits give the type, and for numbers its bits under 0x1f0 give the unit.
     */
    private int writeValue(int[] declaration, int ptr)
    {
        int descriptor = declaration[ptr++];

        switch(descriptor & 0xf)
        {
            case 1: // IDENTIFIER_SEGMENT
            {
                output.append(CssPropertyNames.getValueKeyword(declaration[ptr++]));

                break;
            }

            case 3: // URL_SEGMENT
            {
                output.append("url(\"");
                output.append(dictionary.getUrl(declaration[ptr++]));
                output.append("\")");

                break;
            }

            case 2: // STRING_SEGMENT
            {
                output.append('\"');
                output.append(dictionary.getEntry(declaration[ptr++]));
                output.append('\"');

                break;
            }

            case 4: // FUNCTION_SEGMENT
            {
                // Arguments follow with commas only, up to the closing 43 token, which writes ')';
                // nested values recurse.
                output.append(dictionary.getEntry(declaration[ptr++]));
                output.append('(');

                int end = declaration[declaration.length - 1];
                while(ptr < end)
                {
                    if(declaration[ptr] == 46)
                    {
                        output.append(',');
                        ptr++;
                    }
                    else if(declaration[ptr] == 43)
                    {
                        output.append(')');
                        ptr++;
                        break;
                    }
                    else
                    {
                        ptr = writeValue(declaration, ptr);
                    }
                }
                break;
            }

            case 5: // RGB_SEGMENT
            {
                // The value holds the RGB color.  Pad it to six hexadecimal digits and
                // use the three digit form when each pair of digits repeats.

                output.append('#');
                // Example: 0xff0000 gives ff0000 and then #f00; 0x1234 is padded to 001234 and
                // stays whole because 1 and 2 differ.
                String hex = Integer.toHexString(declaration[ptr++]);
                if(hex.length() < 6)
                {
                    int padding = 6 - hex.length();
                    StringBuffer paddedResult = new StringBuffer();
                    for(int i = 0; i < padding; i++)
                        paddedResult.append('0');
                    paddedResult.append(hex);
                    hex = paddedResult.toString();
                }
                if(hex.charAt(0) == hex.charAt(1) && hex.charAt(2) == hex.charAt(3) && hex.charAt(4) == hex.charAt(5))
                {
                    output.append(hex.charAt(0));
                    output.append(hex.charAt(2));
                    output.append(hex.charAt(4));
                }
                else
                {
                    output.append(hex);
                }
                break;
            }

            case 6: // INTEGER_SEGMENT
            case 7: // NUMBER_SEGMENT
            {
                if((descriptor & 0xf) == 7) // NUMBER_SEGMENT
                {
                    // Insert a '.' before the last three digits of the number and
                    // drop up to two trailing zeros.

                    int value = declaration[ptr++];
                    // Stored as thousandths and worked through the code: 1500 gives 1.5, and 2000
                    // gives 2.0 since one digit always stays. 250 gives .25 with an empty whole
                    // part, and -500 gives -.5.
                    if(value < 0)
                        output.append('-');
                    String number = Integer.toString(Math.abs(value));
                    while(number.length() < 3)
                        number = "0" + number;

                    output.append(number.substring(0, number.length() - 3));
                    output.append('.');

                    int end = number.length();
                    if(number.charAt(end - 1) == '0')
                    {
                        if(number.charAt(--end - 1) == '0')
                            end--;
                    }
                    output.append(number.substring(number.length() - 3, end));
                }
                else
                {
                    output.append(declaration[ptr++]);
                }

                // Now tack on the correct units descriptor.

                switch(descriptor & 0x1f0)
                {
                    // The mask keeps bits 4 to 8, so unit codes 0 to 16 shifted by 4 pick a
                    // suffix. Example: descriptor 0x46 gives 0x40, so integer 12 prints as 12px. A
                    // code with no case adds nothing.
                    case 0 << 4 :
                        break;
                    case 1 << 4:
                    {
                        output.append('%');
                        break;
                    }
                    case 2 << 4:
                    {
                        output.append("em");
                        break;
                    }
                    case 3 << 4:
                    {
                        output.append("ex");
                        break;
                    }
                    case 4 << 4:
                    {
                        output.append("px");
                        break;
                    }
                    case 5 << 4:
                    {
                        output.append("in");
                        break;
                    }
                    case 6 << 4:
                    {
                        output.append("cm");
                        break;
                    }
                    case 7 << 4:
                    {
                        output.append("mm");
                        break;
                    }
                    case 8 << 4:
                    {
                        output.append("pt");
                        break;
                    }
                    case 9 << 4:
                    {
                        output.append("pc");
                        break;
                    }
                    case 10 << 4:
                    {
                        output.append("deg");
                        break;
                    }
                    case 11 << 4:
                    {
                        output.append("grad");
                        break;
                    }
                    case 12 << 4:
                    {
                        output.append("rad");
                        break;
                    }
                    case 13 << 4:
                    {
                        output.append("ms");
                        break;
                    }
                    case 14 << 4:
                    {
                        output.append("s");
                        break;
                    }
                    case 15 << 4:
                    {
                        output.append("Hz");
                        break;
                    }
                    case 16 << 4:
                    {
                        output.append("kHz");
                        break;
                    }
                    default:
                        break;
                }

                break;
            }
        }

        return ptr;
    }

    public void importStylesheet(String url, String[] mediaTypes)
    {
        boolean shouldInclude = true;

        if(mediaTypes.length > 0)
        {
            shouldInclude = false;

            for(int i = 0; i < mediaTypes.length; i++)
            {
                if(matchesMediaType(mediaTypes[i]))
                {
                    shouldInclude = true;
                    break;
                }
            }
        }

        if(shouldInclude)
        {
            if(fetcher != null)
                url = fetcher.getResolvedUrl(url);
            // Because the list persists, a URL inlined once, even in an earlier call, becomes an
            // @import rule every later time. This keeps import cycles from inlining without end.
            boolean alreadyImported = importedUrls.contains(url);
            if(!alreadyImported)
                importedUrls.add(url);
            // Counts every URL ever recorded, so past 100 distinct imports nothing more is
            // inlined.
            boolean tooManyRecursiveImports = importedUrls.size() > 100;
            String importedCssData = null;

            if(inlineImports && !alreadyImported && !tooManyRecursiveImports && fetcher != null)
            {
                // Element 2 of the response is taken as the sheet's text, and the nested
                // conversion uses the imported URL as its base.
                Object[] fetchResponse = fetcher.loadTextualUrl(url);
                if(fetchResponse != null)
                    importedCssData = (String)fetchResponse[2];
                if(importedCssData != null)
                    importedCssData = convertToString(importedCssData, url);
            }
            if(importedCssData != null)
            {
                // Appended after the nested call has restored this conversion's output.
                output.append(importedCssData);
            }
            else
            {
                output.append("@import url(\"");
                output.append(url);
                output.append("\");");
            }
        }
    }

    /**
     * True if any entry matches; an empty array gives false.
     */
    public boolean matchesMedia(String[] mediaTypes)
    {
        for(int i = 0; i < mediaTypes.length; i++)
        {
            if(matchesMediaType(mediaTypes[i]))
                return true;
        }

        return false;
    }

    public void endMediaList(String[] mediaTypes)
    {
    }

    /**
     * A null list gives matchAllByDefault. A non-null list is true only when an entry, cut to its
     * leading word, is all or one of mediaTypes, ignoring case.
     */
    private boolean matchesMediaType(String mediaList)
    {
        boolean shouldInclude = matchAllByDefault;

        if(mediaList != null)
        {
            String[] mediaTypes = mediaList.split(",");
            shouldInclude = false;

            for(int i = 0; i < mediaTypes.length && !shouldInclude; i++)
            {
                // Example: "print, screen" splits into print and " screen", and trimming gives
                // print and screen.
                String mediaType = mediaTypes[i].trim().replaceFirst("[^a-zA-Z0-9-]+", " ");
                int whitespace = mediaType.indexOf(' ');
                if(whitespace != -1)
                    mediaType = mediaType.substring(0, whitespace);

                if(!mediaType.equalsIgnoreCase("all"))
                {
                    for(int j = 0; j < this.mediaTypes.length; j++)
                    {
                        if(mediaType.equalsIgnoreCase(this.mediaTypes[j]))
                        {
                            shouldInclude = true;
                            break;
                        }
                    }
                }
                else
                {
                    shouldInclude = true;
                }
            }
        }

        return shouldInclude;
    }
}
