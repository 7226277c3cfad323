/*
 * Declares an empty package-private class with no fields or methods.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

class Placeholder {
}
