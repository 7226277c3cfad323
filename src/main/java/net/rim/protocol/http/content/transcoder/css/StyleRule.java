/*
 * Holds one recorded CSS property: its selector bitmap and its values, with strings replaced by
 * string table offsets.
 */
package net.rim.protocol.http.content.transcoder.css;

class StyleRule
{
    int ruleType;
    /**
     * Written out value by value as compressed ints when the rule set ends.
     */
    int[] encodedValues;
}
