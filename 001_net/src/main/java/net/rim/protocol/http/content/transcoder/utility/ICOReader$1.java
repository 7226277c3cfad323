/*
 * Declares an empty public class with no fields or methods.
 */
package net.rim.protocol.http.content.transcoder.utility;

public class ICOReader$1 {}
