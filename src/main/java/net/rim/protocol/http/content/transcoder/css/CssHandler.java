/*
 * Callback interface driven by a style sheet parser. startDocument and endDocument bracket each
 * parse, and startRule and endRule bracket the property calls of one rule set. An @media block is
 * reported through startMedia, whose answer decides whether its rules are reported, and then
 * endMedia.
 */
package net.rim.protocol.http.content.transcoder.css;

/**
 * Receives what a style sheet parser finds, in document order. Selectors and values are int arrays
 * whose last element is the number of ints in use; strings in them are node indexes of the parser
 * (see CssParserImpl for the encoding).
 */
public interface CssHandler {

    void startDocument(String sourceUrl);

    void endDocument(String sourceUrl);

    /** A rule set begins, with its selectors. */
    void startRule(int[][] selectors, int length);

    /** The rule set begun with these selectors ends. */
    void endRule(int[][] selectors, int length);

    /** One declaration of the current rule set: the property id, its values and !important. */
    void property(int property, int[] values, boolean important);

    void importStyle(String uri, String[] mediaTypes);

    /** Whether the rules of an @media block for these media are wanted. */
    boolean startMedia(String[] mediaTypes);

    /**
     * Paired with the startMedia call for the same block.
     */
    void endMedia(String[] mediaTypes);
}
