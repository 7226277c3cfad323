/*
 * Mutable package-private pair of a token count and an array of token codes.
 */
package net.rim.protocol.http.content.transcoder.css;

class CssLexerState {
    int tokenCount;
    int[] tokenCodes;
}
