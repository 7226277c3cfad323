/*
 * Concrete image transcoder that takes all its behaviour from ImageTranscoderBase.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.image;

import net.rim.ippp.imagetranscode.ImageTranscoderBase;

public class Transcoder extends ImageTranscoderBase {
}
