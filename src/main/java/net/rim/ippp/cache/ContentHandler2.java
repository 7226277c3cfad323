package net.rim.ippp.cache;

import java.io.IOException;
import java.io.Reader;

/**
 * Receives the events produced while parsing markup.
 */
public interface ContentHandler2 {
    /**
     * handles all chars except ignorable whitespace
     *
     * @param text 
     * @param offset 
     * @param length 
     */
    void characters( char[] text, int offset, int length );
    /**
     * handles ignorable whitespace
     * @param whitespace 
     * @param offset 
     * @param length 
     */
    void ignorableWhitespace( char[] whitespace, int offset, int length );
    /**
     * handles all chars in CDATA and SCRIPT Blocks 
     * @param cdata 
     * @param offset 
     * @param length 
     */
    void cdata( char[] cdata, int offset, int length );
    /**
     * called when there is no more data
     */
    void endDocument() throws IOException;
    /**
     * purpose is to parse the entire page.
     * 
     * @param tokenizer 
     * @param reader 
     */
    void parse( MarkupTokenizer tokenizer, Reader reader )
        throws ParseException2, IOException;

    /** 
     * Return a language-dependent object from this parser. This is 
     * totally dependent on each parser implementation.
     * 
     * @return the parse result
     */
    Object getResult();
    
    /**
     * startTag and endTag get the tag as a bare char array with no offset or length, unlike
     * characters and cdata.
     */
    void startTag( char[] current );
    /**
     * Pairs with endDocument, but unlike it declares no IOException.
     */
    void startDocument();
    void endTag( char[] current );
}
