/*
 * Empty marker type that IconDirectoryEntry takes to reach its private constructor.
 */
package net.rim.protocol.http.content.transcoder.utility;

class AccessTag {
}
